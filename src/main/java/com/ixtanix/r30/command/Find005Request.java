/*
 * Activates the card, sends a fixed SELECT of file 3F00, then stores the whole reply object of a
 * fixed READ BINARY as data, not its string.
 */
package com.ixtanix.r30.command;

import com.ixtanix.nfc.NfcException;
import com.ixtanix.r30.communication.R30Exception;
import com.ixtanix.r30.communication.R30Nfc;

import java.io.IOException;

public class Find005Request extends R30Adpu {
    @Override
    public void execute(R30Nfc nfc) throws IOException, R30Exception, NfcException {
        nfc.iso14443Activate((byte) 0x00, (byte) 0x08, null);
        nfc.send("00A40000023F00");
        setData(nfc.send("00b0850000"));
    }

}
