/*
 * Reads the terminal serial number through the R30 client and hands it to the React callback via
 * the inherited invoke. Any I/O or R30 error goes to the caller instead.
 */
package com.fenrerel.ebusiness.r30.impl;

import com.ixtanix.r30.communication.R30Client;
import com.ixtanix.r30.communication.R30Exception;
import com.facebook.react.bridge.Callback;

import java.io.IOException;

public class GetDevIdCommand extends ReactR30Command {

	public GetDevIdCommand(Callback callback) {
		super(callback);
	}

	@Override
	public void execute(R30Client client) throws IOException, R30Exception {
		invoke(client.getSystem().getTerminalSerial());
	}

}
