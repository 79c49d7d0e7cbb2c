/*
 * Implements NfcTagAdapter over an Android IsoDep tag. Both send overloads transceive raw bytes
 * and wrap the reply in an NfcResponse, which is validated before it is returned. connect, close
 * and isConnected pass straight through to IsoDep.
 */
package com.ixtanix.nfc.impl;

import android.nfc.tech.IsoDep;

import com.ixtanix.nfc.HexUtil;
import com.ixtanix.nfc.NfcException;
import com.ixtanix.nfc.NfcResponse;
import com.ixtanix.nfc.NfcTagAdapter;

import java.io.IOException;

public class IsoDepTagAdapter implements NfcTagAdapter {

	private IsoDep isoDep;

	public IsoDepTagAdapter(IsoDep isoDep) {
		this.isoDep = isoDep;
	}

	@Override
	public NfcResponse send(String piccMsg) throws IOException,
			NfcException {
		// The hex text is decoded before transceive; validate may throw NfcException.
		byte[] response = isoDep.transceive(HexUtil.decodeHex(piccMsg));
		return new NfcResponse(response).validate();
	}

	@Override
	public NfcResponse send(byte[] piccMsg) throws IOException, NfcException {
		byte[] response = isoDep.transceive(piccMsg);
		return new NfcResponse(response).validate();
	}

	@Override
	public void connect() throws IOException {
		isoDep.connect();
	}

	/**
	 * close and isConnected swallow any Throwable, so isConnected reports false when the query
	 * itself fails.
	 */
	@Override
	public void close() {
		try {
			isoDep.close();
		} catch (Throwable ig) {
		}
	}

	@Override
	public boolean isConnected() {
		boolean result = false;
		try {
			result = isoDep.isConnected();
		} catch (Throwable ig) {
		}
		return result;
	}

}
