/*
 * Converts between bytes and uppercase hex text, packs decimal digits as BCD, computes an XOR
 * checksum and reads little-endian shorts and ints out of byte arrays. The NFC and R30 frame
 * classes use these helpers for status words, lengths and payloads.
 */
package com.ixtanix.nfc;

/**
 * Hex text, BCD and little-endian number helpers for reader frames and card data.
 */
public class HexUtil {
    /** str2bcd: an odd count of digits gets a 0 digit before the first one. */
    public static final int BCD_PAD_0_BEFORE = 0;

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static byte[] decodeHex(String hex) {
        // length / 2 rounds down, so an odd last digit is dropped: "0A1" gives the one byte 0A. A
        // pair that is not hex throws NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    public static String encodeHexStr(byte[] data) {
        return encodeHexStr(data, 0, data.length);
    }

    public static String encodeHexStr(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder(length * 2);
        for (int i = offset; i < offset + length; i++) {
            // The masks keep one nibble each, since shifting a negative byte extends its sign:
            // byte A5 gives "A5".
            sb.append(DIGITS[(data[i] >> 4) & 0x0F]).append(DIGITS[data[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Puts a space between each pair of hex digits, for logs.
     */
    public static String formatHex(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            if (i > 0) {
                sb.append(' ');
            }
            // Math.min keeps an odd last digit on its own: "ABC" gives "AB C".
            sb.append(hex, i, Math.min(i + 2, hex.length()));
        }
        return sb.toString();
    }

    public static String padLeftZero(String str, int length) {
        StringBuilder sb = new StringBuilder();
        // A string already length long or longer is returned unchanged, never cut.
        for (int i = str.length(); i < length; i++) {
            sb.append('0');
        }
        return sb.append(str).toString();
    }

    /**
     * value as hex digits, padded to at least length digits.
     */
    public static String int2HexStr(int value, int length) {
        // Negative values give eight digits: -1 gives FFFFFFFF, and 255 with length 4 gives 00FF.
        return padLeftZero(Integer.toHexString(value).toUpperCase(), length);
    }

    /**
     * Writes digits as packed BCD into dest from offset, two digits a byte.
     */
    public static void str2bcd(byte[] dest, int offset, String digits, int mode) {
        if (digits.length() % 2 != 0 && mode == BCD_PAD_0_BEFORE) {
            digits = "0" + digits;
        }
        // With any other mode an odd digit count keeps its length, and the halving drops the last
        // digit.
        for (int i = 0; i < digits.length() / 2; i++) {
            // Each char minus '0' gives its digit, so only 0 to 9 pack properly: "1234" gives
            // bytes 12 34.
            dest[offset + i] = (byte) (((digits.charAt(i * 2) - '0') << 4) | (digits.charAt(i * 2 + 1) - '0'));
        }
    }

    public static byte xorsum(byte[] data, int length) {
        byte sum = 0;
        for (int i = 0; i < length; i++) {
            sum ^= data[i];
        }
        return sum;
    }

    public static short toShort(byte[] data, int offset) {
        // Low byte first: bytes 34 12 give 0x1234; toInt reads four bytes the same way.
        return (short) ((data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8);
    }

    public static int toInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8
                | (data[offset + 2] & 0xFF) << 16 | (data[offset + 3] & 0xFF) << 24;
    }
}
