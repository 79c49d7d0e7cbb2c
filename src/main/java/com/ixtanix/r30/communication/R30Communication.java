/*
 * Single send step: one R30Packet goes out and one parsed R30Result comes back.
 */
package com.ixtanix.r30.communication;

import com.ixtanix.r30.communication.result.R30Result;

import java.io.IOException;

public interface R30Communication {
    R30Result send(R30Packet packet) throws IOException, R30Exception;
}
