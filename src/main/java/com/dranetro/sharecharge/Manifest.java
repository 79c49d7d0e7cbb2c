/*
 * Declares the app's custom push-message permission name as a string constant.
 */
package com.dranetro.sharecharge;

public final class Manifest {

  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.dranetro.sharecharge.permission.JPUSH_MESSAGE";
  }

}
