/*
 * Integer codes for payment channels; the value 0x04 is not assigned to any channel here.
 */
package com.fenrerel.ebusiness;

public class PayTypes {
	public static final int PayType_Alipay  = 0x01;
	public static final int PayType_Weixin = 0x02;
	public static final int PayType_ECard = 0x03;
	public static final int PayType_CMB = 0x05;
	public static final int PayType_UMA = 0x06;
}
