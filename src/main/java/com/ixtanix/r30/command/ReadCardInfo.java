/*
 * Activates the card and reads its id and balance through CpuCard16, keeping them in fields read
 * by the getters rather than passing them to setData.
 */
package com.ixtanix.r30.command;

import com.ixtanix.nfc.NfcException;
import com.ixtanix.nfc.utils.CpuCard16;
import com.ixtanix.r30.communication.R30Exception;
import com.ixtanix.r30.communication.R30Nfc;

import java.io.IOException;

public class ReadCardInfo extends R30Adpu {

    /**
     * Null and zero until execute has run.
     */
    private String cardId;
    private int balance;

    @Override
    public void execute(R30Nfc nfc) throws IOException, R30Exception, NfcException {

        nfc.iso14443Activate((byte) 0x00, (byte) 0x08, null);
        cardId = CpuCard16.getCardId(nfc);
        balance = CpuCard16.getBalance(nfc);

    }

    public String getCardId() {
        return cardId;
    }

    public int getBalance() {
        return balance;
    }
}
