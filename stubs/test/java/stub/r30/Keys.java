package stub.r30;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Stand-in for the card issuer's key scheme (stubs/), shared by the SAM, the key server and the
 * card issuer: an M1 sector's key A is derived from that sector's Data_A, which is the city
 * number (sector 0 block 2, bytes 0-1), the UID, the serial number (block 2, bytes 6-7), the
 * auth code (block 2, bytes 8-11) and the sector's number byte in sector 0 block 1.
 */
public class Keys {
    private static final byte[] MASTER = "R30 stand-in issuer master key".getBytes();

    public static byte[] dataA(byte[] s0b1, byte[] s0b2, byte[] uid, int sector) {
        byte[] data = new byte[9 + uid.length];
        System.arraycopy(s0b2, 0, data, 0, 2);
        System.arraycopy(uid, 0, data, 2, uid.length);
        System.arraycopy(s0b2, 6, data, 2 + uid.length, 6);
        data[data.length - 1] = s0b1[sector];
        return data;
    }

    public static byte[] keyA(byte[] dataA) {
        return derive(dataA);
    }

    /** Six bytes of SHA-256 over the master key and the input. */
    static byte[] derive(byte[] input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(MASTER);
            return Arrays.copyOf(digest.digest(input), 6);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
