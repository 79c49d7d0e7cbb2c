/*
 * Splits a raw reply into its data and the last two bytes, the status word. validate throws
 * NfcException for any status but 90 00 and otherwise returns the same response for chaining.
 */
package com.ixtanix.nfc;

import java.util.Arrays;

/**
 * A card's reply to an APDU: the data, then SW1 SW2.
 */
public class NfcResponse {
    private final byte[] data;
    private final byte[] sw;

    public NfcResponse(byte[] response) {
        // A reply shorter than two bytes makes copyOf throw.
        data = Arrays.copyOf(response, response.length - 2);
        sw = Arrays.copyOfRange(response, response.length - 2, response.length);
    }

    public NfcResponse validate() throws NfcException {
        if (sw[0] != (byte) 0x90 || sw[1] != 0x00) {
            throw new NfcException(sw);
        }
        return this;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * The data as hex, without the status word.
     */
    public String getStr() {
        return HexUtil.encodeHexStr(data);
    }
}
