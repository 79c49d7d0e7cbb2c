package com.ixtanix.r30.command;

import com.ixtanix.nfc.NfcException;
import com.ixtanix.r30.R30Context;
import com.ixtanix.r30.R30Request;
import com.ixtanix.r30.communication.R30Exception;
import com.ixtanix.r30.communication.R30Nfc;

import java.io.IOException;

/**
 * Card-level request run over R30Nfc; its type is R30Context.MESSAGE_ADPU, where R30Command's is
 * MESSAGE_COMMAND.
 */
public abstract class R30Adpu extends R30Request {
    public R30Adpu() {
        super(R30Context.MESSAGE_ADPU);
    }

    public abstract void execute(R30Nfc nfc) throws IOException, R30Exception, NfcException;
}
