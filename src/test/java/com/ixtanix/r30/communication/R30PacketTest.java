/*
 * Tests of R30Packet framing: make and the append methods build a frame for a command. parse
 * checks a frame and throws R30Exception with a code for a bad check value, a malformed frame or a
 * non-zero result code. codeOf turns a parse into that code and fails the test when parse
 * succeeds.
 */
package com.ixtanix.r30.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ixtanix.nfc.HexUtil;

import org.junit.Test;

public class R30PacketTest {

    private static int codeOf(byte[] frame) {
        try {
            R30Packet.parse(frame);
        } catch (R30Exception e) {
            return e.getExceptionCode();
        }
        fail("no R30Exception");
        return 0;
    }

    @Test
    public void pollRequestFrame() {
        // The poll request's exact bytes are fixed here, so any change to the field layout or the
        // check bytes breaks this test.
        R30Packet packet = R30Packet.make(R30Nfc.NFC_ISO14443_POLL);
        packet.appendInt(2);
        packet.appendNull();
        packet.appendNull();
        packet.appendNull();
        assertEquals("0216000E04010204000200000002010000030100000401000049A003",
                HexUtil.encodeHexStr(packet.toByteArray()));
    }

    @Test
    public void replyIsReadInOrderAndANonZeroCodeThrowsWithItsResult() {
        R30Packet reply = R30Packet.make(R30Nfc.NFC_ISO14443_TCL_APDU)
                .appendInt(0).appendData(new byte[]{2}).appendData(HexUtil.decodeHex("9000"));
        // Fields are numbered in append order: 0 is the result code, 1 the one-byte data and 2 the
        // status word.
        assertEquals("9000", HexUtil.encodeHexStr(R30Packet.parse(reply.toByteArray()).getData(2)));

        reply = R30Packet.make(R30Nfc.NFC_ISO14443_TCL_APDU)
                .appendInt(R30Exception.NFC_ERR_SW).appendData(new byte[]{2}).appendData(HexUtil.decodeHex("6A82"));
        try {
            // A non-zero code still has its fields parsed, and the exception carries them through
            // getResult.
            R30Packet.parse(reply.toByteArray());
            fail("no R30Exception");
        } catch (R30Exception e) {
            assertEquals(R30Exception.NFC_ERR_SW, e.getExceptionCode());
            assertEquals("6A82", HexUtil.encodeHexStr(e.getResult().getData(2)));
        }
    }

    @Test
    public void wrongCheckBytesAndBrokenFramesAreRefused() {
        byte[] frame = R30Packet.make((short) 21).appendInt(0).appendData(new byte[]{'A', 0}).toByteArray();
        // Flipping one bit of the second-to-last byte must be caught as a check error.
        frame[frame.length - 2] ^= 1;
        assertEquals(R30Exception.CHECK_CRC_ERROR, codeOf(frame));
        // A short hand-made frame and a frame built without the leading appendInt are both format
        // errors.
        assertEquals(R30Exception.RETURN_DATA_FORMAT_ERROR, codeOf(new byte[]{2, 9, 0, 21, 0, 0, 0, 3}));
        assertEquals(R30Exception.RETURN_DATA_FORMAT_ERROR,
                codeOf(R30Packet.make((short) 21).appendData(new byte[]{1}).toByteArray()));
    }
}
