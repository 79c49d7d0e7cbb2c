/*
 * Reads a transport CPU card: it sends a balance command and stores the raw reply, then reads file
 * 0015 and takes the card ID and logic card number from fixed character ranges of its hex string.
 * The status -31902 is reported as a locked application; other NFC errors propagate.
 */
package com.fenrerel.ebusiness.r30.impl;

import com.ixtanix.nfc.NfcException;
import com.ixtanix.nfc.NfcResponse;
import com.ixtanix.nfc.utils.CardTypeEnum;
import com.ixtanix.r30.communication.R30Client;
import com.ixtanix.r30.communication.R30Exception;

import java.io.IOException;

public class R30TransportCard extends R30CpuCard {

	public R30TransportCard(byte[] uid, R30Client r30Client) {
		super(uid, CardTypeEnum.Tranport, r30Client);
	}

	@Override
	public void readCardInfo(R30Client r30Client) throws IOException,
			R30Exception, NfcException {
		 try{
		// 余额
		NfcResponse balance = r30Client.getNfc().send("805C000204");
		
		setRawBalance(balance.getStr());
		// 读0015文件
		NfcResponse response15 = r30Client.getNfc().send("00b0950000");
		String file15 = response15.getStr();
		setCardId(file15.substring(21, 40).trim());
		setLogicCard(file15.substring(24, 40));
		setFile15(file15);
		}catch(NfcException e){
			if(e.getSw() == -31902){
				// 应用被锁
				setError("应用被锁");
				return ;
			}else{
				throw e;
			}
		}
	}
}
