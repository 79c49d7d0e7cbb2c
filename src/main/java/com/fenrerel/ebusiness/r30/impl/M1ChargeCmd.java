/*
 * Holds the inputs for an M1 card charge, which are set once in the constructor and never changed.
 * The his value is kept as a hex string.
 */
package com.fenrerel.ebusiness.r30.impl;

import com.ixtanix.nfc.HexUtil;

public class M1ChargeCmd {
	private String keyb;
	private int fee;
	private String his;
	private String charge;
	private String validateDate;

	public M1ChargeCmd(String keyb, int fee, String his, String charge, String validateDate) {
		this.keyb = keyb;
		this.fee = fee;
		this.his = his;
		this.charge = charge;
		this.validateDate = validateDate;
	}

	public int getFee() {
		return fee;
	}

	public String getKeyb() {
		return keyb;
	}

	public byte[] getHis() {

		// Decodes the stored hex text on every call, so each call yields a byte array built from
		// the same string.
		return HexUtil.decodeHex(his);
	}

	public String getCharge() {
		return charge;
	}

	public String getValidateDate() {
		return validateDate;
	}

}
