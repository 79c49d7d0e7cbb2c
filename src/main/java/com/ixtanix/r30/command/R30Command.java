/*
 * Base for requests run against the whole client, typed MESSAGE_COMMAND, with success, exception
 * and two post callbacks that each subclass must supply.
 */
package com.ixtanix.r30.command;

import com.ixtanix.nfc.NfcException;
import com.ixtanix.r30.R30Context;
import com.ixtanix.r30.R30Request;
import com.ixtanix.r30.communication.R30Client;
import com.ixtanix.r30.communication.R30Exception;

import java.io.IOException;

public abstract class R30Command extends R30Request {

    public R30Command() {
        super(R30Context.MESSAGE_COMMAND);
    }

    public abstract void execute(R30Client client) throws Exception;

    public abstract void onSuccess();

    public abstract void onException(Exception e);

    public abstract void onPostSuccess();

    public abstract void onPostException();

    /**
     * The checks run in order, so an exception that is both an IOException and another listed type
     * maps to io. Anything none of the three types matches maps to other.
     */
    public static String parseException(Exception e) {
        return e instanceof IOException ? "io" : (e instanceof R30Exception ? "r30" : (e instanceof NfcException ? "nfc" : "other"));
    }
}
