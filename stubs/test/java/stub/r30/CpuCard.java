package stub.r30;

import com.ixtanix.nfc.HexUtil;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Stand-in for a CPU (ISO 14443-4) card (stubs/): MF 3F00 with file 0005; the purse application
 * 3F01 with file 0015 and a balance; optionally the transport application A000000632010105 with
 * its own. It answers SELECT by file id and by name, READ and UPDATE BINARY by SFI, 805C balance,
 * 0084 random, 8050 initialize for load and 8052 credit for load (which adds the prepared amount).
 * A locked application answers 6283; a READ BINARY without Le 6700; anything else 6D00 or 6A82.
 */
public class CpuCard {
    static final byte[] ATS = HexUtil.decodeHex("0578807002");
    private static final String TRANSPORT = "A000000632010105";

    /** One application: its file 0015, its purse and its load counter. */
    private static class App {
        final byte[] file0015;
        int balance;
        int counter;
        boolean locked;

        App(String file0015, int balance) {
            this.file0015 = HexUtil.decodeHex(file0015);
            this.balance = balance;
        }
    }

    final byte[] uid;
    private final byte[] file0005;
    private final App purse;
    private App transport;
    private App selected;
    private Integer prepared;
    private final SecureRandom random = new SecureRandom();

    /** file0005 holds the card id at bytes 20 to 27. */
    public CpuCard(String uid, String file0005, String file0015, int balance) {
        this.uid = HexUtil.decodeHex(uid);
        this.file0005 = HexUtil.decodeHex(file0005);
        this.purse = new App(file0015, balance);
    }

    public CpuCard withTransport(String file0015, int balance) {
        transport = new App(file0015, balance);
        return this;
    }

    public CpuCard lock() {
        purse.locked = true;
        if (transport != null) {
            transport.locked = true;
        }
        return this;
    }

    private static byte[] reply(byte[] data, String sw) {
        byte[] reply = Arrays.copyOf(data, data.length + 2);
        System.arraycopy(HexUtil.decodeHex(sw), 0, reply, data.length, 2);
        return reply;
    }

    private static byte[] number(int value, int length) {
        return HexUtil.decodeHex(HexUtil.padLeftZero(Integer.toHexString(value), length * 2));
    }

    byte[] apdu(byte[] apdu) {
        String head = HexUtil.encodeHexStr(apdu, 0, 4);
        byte[] none = new byte[0];
        if (head.startsWith("00A4")) {
            String name = HexUtil.encodeHexStr(apdu, 5, apdu[4]);
            App app = head.equals("00A40400") && name.equals(TRANSPORT) ? transport
                    : name.equals("3F01") ? purse : null;
            if (name.equals("3F00")) {
                selected = null;
                return reply(none, "9000");
            } else if (app == null) {
                return reply(none, "6A82");
            }
            selected = app;
            return reply(none, app.locked ? "6283" : "9000");
        } else if (selected != null && selected.locked) {
            return reply(none, "6283");
        } else if (head.startsWith("00B0") && apdu.length < 5) {
            return reply(none, "6700");
        } else if (head.startsWith("00B0") || head.startsWith("00D6")) {
            int sfi = apdu[2] & 0x1F;
            byte[] file = selected == null && sfi == 5 ? file0005 : selected != null && sfi == 0x15 ? selected.file0015 : null;
            if (file == null) {
                return reply(none, "6A82");
            }
            int offset = apdu[3] & 0xFF;
            if (head.startsWith("00D6")) {
                System.arraycopy(apdu, 5, file, offset, apdu[4] & 0xFF);
                return reply(none, "9000");
            }
            // READ BINARY here gives every byte from the offset to the file's end whatever Le asks
            // for, whereas under ISO/IEC 7816-4 a card returns Le bytes, or up to 256 when Le is
            // 00.
            return reply(Arrays.copyOfRange(file, offset, file.length), "9000");
        } else if (head.equals("00840000")) {
            byte[] challenge = new byte[4];
            random.nextBytes(challenge);
            return reply(challenge, "9000");
        } else if (selected == null) {
            return reply(none, "6D00");
        } else if (head.equals("805C0002")) {
            return reply(number(selected.balance, 4), "9000");
        } else if (head.equals("80500002")) {
            prepared = HexUtil.toInt(new byte[]{apdu[9], apdu[8], apdu[7], apdu[6]}, 0);
            byte[] challenge = new byte[8];
            random.nextBytes(challenge);
            return reply(HexUtil.decodeHex(HexUtil.encodeHexStr(number(selected.balance, 4))
                    + HexUtil.encodeHexStr(number(selected.counter, 2)) + "0100"
                    + HexUtil.encodeHexStr(challenge)), "9000");
        } else if (head.equals("80520000") && prepared != null) {
            // Credit for load here checks no MAC2 and adds the prepared amount at once, and its
            // four reply bytes are random; a PBOC purse card refuses a wrong MAC2 and answers a
            // computed TAC.
            selected.balance += prepared;
            selected.counter++;
            prepared = null;
            return reply(number(random.nextInt(), 4), "9000");
        }
        return reply(none, "6D00");
    }
}
