/*
 * Reads the terminal serial from the client's R30System and stores it as this command's data; all
 * four callbacks are left empty, so nothing more happens after execute.
 */
package com.ixtanix.r30.command.impl;

import com.ixtanix.r30.command.R30Command;
import com.ixtanix.r30.communication.R30Client;
import com.ixtanix.r30.communication.R30Exception;

import java.io.IOException;

public class GetDevIdCommand extends R30Command {

    @Override
    public void execute(R30Client client) throws IOException, R30Exception {

        setData(client.getSystem().getTerminalSerial());
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onException(Exception e) {

    }

    @Override
    public void onPostSuccess() {

    }

    @Override
    public void onPostException() {

    }
}
