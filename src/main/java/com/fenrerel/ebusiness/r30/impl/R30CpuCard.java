/*
 * Reads a CPU card over the R30's NFC link and exposes what it read as a React map. readCardInfo
 * reads file 05 first and takes the card ID from it. It then selects the application and reads the
 * balance and file 15. toMap reports whichever of these fields were filled in.
 */
package com.fenrerel.ebusiness.r30.impl;

import com.ixtanix.nfc.HexUtil;
import com.ixtanix.nfc.NfcException;
import com.ixtanix.nfc.NfcResponse;
import com.ixtanix.nfc.utils.CardTypeEnum;
import com.ixtanix.r30.communication.R30Client;
import com.ixtanix.r30.communication.R30Exception;
import com.ixtanix.r30.communication.R30Nfc;
import com.ixtanix.r30.communication.result.R30Card;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.io.IOException;

public class R30CpuCard extends R30Card<String> {
	private R30Client client;

	// 05文件内容
	private String file05;
	// 15文件内容
	private String file15;
	

	public R30CpuCard(byte[] uid, CardTypeEnum cardType, R30Client client) {
		super(uid, cardType);
		
	}

	@Override
	public void readCardInfo(R30Client client) throws IOException, R30Exception, NfcException {
		R30Nfc nfc = client.getNfc();
		
		NfcResponse response = nfc.send("00b0850000");
		setFile05(response.getStr());
		// The card ID is the 16 hex characters at offsets 40 to 55, so file 05 must return at
		// least 56 characters.
		setCardId(getFile05().substring(40, 56));
		try {
			nfc.send("00a40000023f01");
			
			// 查余额
			String balance = nfc.send("805C000204").getStr();
			setRawBalance(balance);
			//读15文件
			setFile15(nfc.send("00b0950000").getStr());
		} catch (NfcException e) {
			// Only this status is caught, so the card ID is kept and any field not yet read stays
			// null. All other NFC errors are rethrown.
			if(e.getSw() == -31902){
				setError("应用被锁");
			}else{
				throw e;
			}
		}		
	}
	
	@Override
	public void charge(String info) throws IOException {
	}

	public String getFile05() {
		return file05;
	}

	public void setFile05(String file05) {
		this.file05 = file05;
	}

	public String getFile15() {
		return file15;
	}

	public void setFile15(String file15) {
		this.file15 = file15;
	}

	@Override
	public Object toMap() {
		WritableMap map = Arguments.createMap();
		map.putInt("type", getCardType());
		map.putString("error", getError());
		
		map.putString("file05",getFile05());
		map.putString("file15",getFile15());
		
		map.putString("rawBalance",getRawBalance());
		map.putString("uid",HexUtil.encodeHexStr(getUid()));
		map.putString("cardId",getCardId());
		map.putInt("balance",getBalance());
		return map;
	}

}
