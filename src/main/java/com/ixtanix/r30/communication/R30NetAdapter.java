/*
 * Declares a byte-array transport: startup, send returning reply bytes, shutdown, cleanup, and a
 * nested connection listener.
 */
package com.ixtanix.r30.communication;

import java.io.IOException;

public interface R30NetAdapter {
    void startup() throws Exception;

    byte[] send(byte[] senddata) throws IOException;

    void shutdown();

    void cleanup();

    interface R30NetAdapterListener {
        void onConnected();

        void onDisconnected();

    }
}
