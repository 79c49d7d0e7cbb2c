package stub.r30;

import com.ixtanix.nfc.HexUtil;

import java.util.Arrays;

/**
 * Stand-in for the reader's SAM (stubs/): selects answer 9000; 80FC derives an M1 sector's key A
 * from the Data_A it is given and, as a T=0 card does, answers 61xx for GET RESPONSE to fetch.
 */
class Sam {
    static final byte[] ATR = HexUtil.decodeHex("3B6900008031FE");
    private byte[] pending;

    byte[] apdu(byte[] apdu) {
        int ins = apdu[1] & 0xFF;
        if (ins == 0xA4) {
            return HexUtil.decodeHex("9000");
        } else if (apdu[0] == (byte) 0x80 && ins == 0xFC) {
            pending = Keys.keyA(Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF)));
            return new byte[]{0x61, (byte) pending.length};
        } else if (ins == 0xC0 && pending != null) {
            byte[] reply = Arrays.copyOf(pending, pending.length + 2);
            reply[reply.length - 2] = (byte) 0x90;
            pending = null;
            return reply;
        }
        return HexUtil.decodeHex("6D00");
    }
}
