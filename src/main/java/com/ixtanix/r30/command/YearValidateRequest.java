/*
 * Sends the APDU given at construction to the card as is, discards the reply and sets no data; any
 * failure reaches the caller as an exception.
 */
package com.ixtanix.r30.command;

import com.ixtanix.nfc.NfcException;
import com.ixtanix.r30.communication.R30Exception;
import com.ixtanix.r30.communication.R30Nfc;

import java.io.IOException;

/**
 * 年审
 */
public class YearValidateRequest extends R30Adpu {
    private String apdu;

    public YearValidateRequest(String apdu) {
        this.apdu = apdu;
    }

    @Override
    public void execute(R30Nfc nfc) throws IOException, R30Exception, NfcException {
        nfc.send(apdu);
    }

}
