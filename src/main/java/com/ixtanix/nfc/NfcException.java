/*
 * Holds the two status bytes a card answered with, and its message shows them as hex after SW=.
 */
package com.ixtanix.nfc;

/**
 * A card answered with a status word other than 9000.
 */
public class NfcException extends Exception {
    private final byte[] sw;

    public NfcException(byte[] sw) {
        super("SW=" + HexUtil.encodeHexStr(sw));
        this.sw = sw;
    }

    /**
     * The status word's two bytes read little-endian, so 6283 gives -31902.
     */
    public short getSw() {
        return HexUtil.toShort(sw, 0);
    }
}
