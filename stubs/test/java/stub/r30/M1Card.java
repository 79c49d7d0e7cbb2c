package stub.r30;

import com.ixtanix.nfc.HexUtil;
import com.ixtanix.r30.communication.R30Exception;
import com.ixtanix.r30.communication.R30Nfc;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for a Mifare One (S50) card (stubs/): 16 sectors of 4 blocks, keys A and B in each
 * sector's trailer. Block operations act within the last authenticated sector; increment,
 * decrement and restore load the transfer buffer from a value block, transfer writes it.
 */
public class M1Card {
    final byte[] uid;
    /** The card's 64 blocks, for a test to read or tear. */
    public final byte[][] blocks = new byte[64][16];
    private int authSector = -1;
    private int transferValue;
    private byte transferAddr;

    private M1Card(byte[] uid) {
        this.uid = uid;
    }

    /**
     * An in-use card: keys A of sectors 2 and 6 from the issuer's scheme, key B of sectors 1, 2,
     * 3 to 5 and 6 as keyB() gives them, the balance in sector 2's value blocks.
     */
    public static M1Card issue(String uid, String cityCode, String authCode, int balance) {
        M1Card card = new M1Card(HexUtil.decodeHex(uid));
        byte[][] b = card.blocks;
        System.arraycopy(card.uid, 0, b[0], 0, 4);
        for (int i = 0; i < 16; i++) {
            b[1][i] = (byte) (0x10 + i);
        }
        b[2] = HexUtil.decodeHex(cityCode + authCode + "00000000");
        b[4][12] = 2;
        b[4][13] = 1;
        HexUtil.str2bcd(b[5], 4, "20291231", HexUtil.BCD_PAD_0_BEFORE);
        b[9] = value(balance, (byte) 0);
        b[10] = value(balance, (byte) 0);
        b[24][3] = 2;
        b[24][7] = 0x10;
        checksum(b[4]);
        checksum(b[5]);
        checksum(b[24]);
        b[25] = b[24].clone();
        byte[] keyB = HexUtil.decodeHex(card.keyB());
        for (int sector = 0; sector < 16; sector++) {
            byte[] keyA = HexUtil.decodeHex("FFFFFFFFFFFF");
            if (sector == 0) {
                keyA = HexUtil.decodeHex("A0A1A2A3A4A5");
            } else if (sector == 1) {
                keyA = new byte[]{card.uid[0], card.uid[1], card.uid[2], card.uid[3], card.uid[0], card.uid[1]};
            } else if (sector == 2 || sector == 6) {
                keyA = Keys.keyA(Keys.dataA(b[1], b[2], card.uid, sector));
            }
            int keyBIndex = sector == 0 || sector > 6 ? -1 : sector == 6 ? 3 : Math.min(sector, 3) - 1;
            byte[] trailer = b[sector * 4 + 3];
            System.arraycopy(keyA, 0, trailer, 0, 6);
            System.arraycopy(HexUtil.decodeHex("FF078069"), 0, trailer, 6, 4);
            System.arraycopy(keyBIndex < 0 ? HexUtil.decodeHex("FFFFFFFFFFFF") : keyB, keyBIndex < 0 ? 0 : keyBIndex * 6, trailer, 10, 6);
        }
        return card;
    }

    /** The four key B values (sector 1, sector 2, sectors 3 to 5, sector 6) as 48 hex digits. */
    public String keyB() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(HexUtil.encodeHexStr(Keys.derive(Arrays.copyOf(uid, uid.length + 1 + i))));
        }
        return sb.toString();
    }

    /** The XOR check byte that R30M1Card keeps at the end of sector 1 and sector 6 blocks. */
    public static void checksum(byte[] block) {
        block[15] = HexUtil.xorsum(block, 15);
    }

    /** A value block: value, its inverse, value, then the address byte, inverse, address, inverse. */
    public static byte[] value(int value, byte addr) {
        byte[] block = new byte[16];
        for (int i = 0; i < 4; i++) {
            block[i] = block[i + 8] = (byte) (value >> (8 * i));
            block[i + 4] = (byte) ~block[i];
        }
        block[12] = block[14] = addr;
        block[13] = block[15] = (byte) ~addr;
        return block;
    }

    void poll() {
        authSector = -1;
    }

    private int valueOf(int block) {
        byte[] b = blocks[block];
        if (!Arrays.equals(Arrays.copyOf(b, 4), Arrays.copyOfRange(b, 8, 12)) || (HexUtil.toInt(b, 0) ^ HexUtil.toInt(b, 4)) != -1) {
            throw new R30Exception(R30Exception.NFC_ERR_M1_VALUE, null);
        }
        transferAddr = b[12];
        return HexUtil.toInt(b, 0);
    }

    /** Runs an M1 command (NFC_M1_AUTHENTICATE to NFC_M1_TRANSFER) and gives its output, if any. */
    byte[] execute(short command, List<byte[]> in) {
        int block = in.get(0)[0] & 0xFF;
        if (command == R30Nfc.NFC_M1_AUTHENTICATE) {
            byte[] trailer = blocks[block / 4 * 4 + 3];
            int from = in.get(1)[0] == R30Nfc.NFC_KEYA ? 0 : 10;
            authSector = Arrays.equals(in.get(2), Arrays.copyOfRange(trailer, from, from + 6)) ? block / 4 : -1;
        }
        if (block / 4 != authSector) {
            throw new R30Exception(R30Exception.NFC_ERR_AUTH, null);
        }
        switch (command) {
            case R30Nfc.NFC_M1_READ_BLOCK:
                // Trailers read back in full here, keys included; a MIFARE Classic card always
                // reads key A as zeros.
                return blocks[block].clone();
            case R30Nfc.NFC_M1_WRITE_BLOCK:
                // Writes here check no access bits and reach block 0 too, whereas on a real S50
                // block 0 is read-only and each block's rights follow its sector's access bits.
                blocks[block] = in.get(1).clone();
                break;
            case R30Nfc.NFC_M1_INCREMENT:
                transferValue = valueOf(block) + HexUtil.toInt(in.get(1), 0);
                break;
            case R30Nfc.NFC_M1_DECREMENT:
                transferValue = valueOf(block) - HexUtil.toInt(in.get(1), 0);
                break;
            case R30Nfc.NFC_M1_RESTORE:
                transferValue = valueOf(block);
                break;
            case R30Nfc.NFC_M1_TRANSFER:
                blocks[block] = value(transferValue, transferAddr);
                break;
        }
        return null;
    }
}
