package com.ixtanix.r30.command;

import com.ixtanix.nfc.NfcException;
import com.ixtanix.r30.R30Request;
import com.ixtanix.r30.communication.R30Exception;
import com.ixtanix.r30.communication.R30Nfc;

import java.io.IOException;

/**
 * Card-level request run over R30Nfc; it passes 20 to R30Request, where R30Command passes 21.
 */
public abstract class R30Adpu extends R30Request {
    public R30Adpu() {
        super(20);
    }

    public abstract void execute(R30Nfc nfc) throws IOException, R30Exception, NfcException;
}
