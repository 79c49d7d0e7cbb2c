/*
 * Sends a caller-built APDU to the card, ignores its reply, then reads the balance and stores that
 * int as data.
 */
package com.ixtanix.r30.command;

import com.ixtanix.nfc.NfcException;
import com.ixtanix.nfc.utils.CpuCard16;
import com.ixtanix.r30.communication.R30Exception;
import com.ixtanix.r30.communication.R30Nfc;

import java.io.IOException;

/**
 * 充值
 */
public class RechargeRequest extends R30Adpu {


    private String apdu;

    public RechargeRequest(String apdu) {
        this.apdu = apdu;
    }

    @Override
    public void execute(R30Nfc nfc) throws IOException, R30Exception, NfcException {
        nfc.send(apdu);
        // The balance is read after the APDU, so it shows the card once that command has been
        // sent.
        int left = CpuCard16.getBalance(nfc);
        setData(left);
    }
}
