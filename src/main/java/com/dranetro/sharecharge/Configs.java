/*
 * Holds the server address that the app's code reads as a constant.
 */
package com.dranetro.sharecharge;

public class Configs {
    public static  final String  KEYA_SERVER = "https://203.0.113.17:28049";
}
