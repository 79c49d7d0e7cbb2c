package stub.r30;

import com.ixtanix.nfc.HexUtil;
import com.ixtanix.r30.communication.R30Exception;
import com.ixtanix.r30.communication.R30Nfc;
import com.ixtanix.r30.communication.R30Packet;
import com.ixtanix.r30.communication.R30Sam;
import com.ixtanix.r30.communication.param.R30Param;

import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the R30 card reader, a device (stubs/). It serves the phone's Bluetooth socket on
 * its own thread: reads each request frame and answers it with the command, the return code and
 * one output for each empty parameter of the request. Its field holds at most one card (a CpuCard
 * or an M1Card), placed and taken away by the caller; a reader built with a SAM answers the SAM
 * commands, one without answers them with ICCARD_TIMEOUT.
 */
public class R30Reader {
    /** The reader the phone's socket reaches. */
    public static volatile R30Reader current;

    private final String serial;
    private final Sam sam;
    private volatile Object card;
    private volatile OutputStream toPhone;
    /** How many links the phone has opened. */
    public volatile int links;
    /** Stray bytes sent after the next reply, in the same write. */
    public volatile byte[] trailer;

    public R30Reader(String serial, boolean withSam) {
        this.serial = serial;
        this.sam = withSam ? new Sam() : null;
        current = this;
    }

    public void place(Object card) {
        this.card = card;
    }

    public void take() {
        card = null;
    }

    /** Drops the link, as a reader switched off or out of range does. */
    public void drop() throws IOException {
        toPhone.close();
    }

    void serve(ShadowBluetoothSocket socket) throws IOException {
        final PipedInputStream fromPhone = new PipedInputStream();
        socket.setOutputStream(new PipedOutputStream(fromPhone) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                super.write(b, off, len);
                flush();
            }
        });
        final OutputStream out = socket.getInputStreamFeeder();
        toPhone = out;
        links++;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (byte[] request; (request = readFrame(fromPhone)) != null; ) {
                        byte[] reply = answer(request), extra = trailer;
                        if (extra != null) {
                            trailer = null;
                            reply = Arrays.copyOf(reply, reply.length + extra.length);
                            System.arraycopy(extra, 0, reply, reply.length - extra.length, extra.length);
                        }
                        out.write(reply);
                        out.flush();
                    }
                } catch (IOException e) {
                    // the link is gone
                }
            }
        }, "R30 reader");
        thread.setDaemon(true);
        thread.start();
    }

    private static byte[] readFrame(InputStream in) throws IOException {
        byte[] head = in.readNBytes(3);
        if (head.length < 3) {
            return null;
        }
        byte[] rest = in.readNBytes((HexUtil.toShort(head, 1) & 0xFFFF) + 3);
        byte[] frame = Arrays.copyOf(head, 3 + rest.length);
        System.arraycopy(rest, 0, frame, 3, rest.length);
        return frame;
    }

    byte[] answer(byte[] frame) {
        short command = HexUtil.toShort(frame, 3);
        List<byte[]> in = new ArrayList<>();
        int outputs = 0;
        for (int p = 5, end = frame.length - 3; p < end; ) {
            int len = HexUtil.toShort(frame, p + 2) & 0xFFFF;
            if (frame[p + 1] == R30Param.PARA_POINTER && len == 0) {
                outputs++;
            } else {
                in.add(Arrays.copyOfRange(frame, p + R30Param.BASE_LEN, p + R30Param.BASE_LEN + len));
            }
            p += R30Param.BASE_LEN + len;
        }
        byte[][] out = new byte[outputs][];
        int code = 0;
        try {
            execute(command, in, out);
        } catch (R30Exception e) {
            code = e.getExceptionCode();
        }
        R30Packet reply = R30Packet.make(command).appendInt(code);
        for (byte[] output : out) {
            reply.appendData(output);
        }
        return reply.toByteArray();
    }

    private void execute(short command, List<byte[]> in, byte[][] out) {
        Object card = this.card;
        switch (command) {
            case 21: // terminal serial
                byte[] text = serial.getBytes(StandardCharsets.UTF_8);
                out[0] = Arrays.copyOf(text, text.length + 1);
                return;
            case R30Nfc.NFC_OPEN:
            case R30Nfc.NFC_ISO14443_HALTA:
            case R30Nfc.NFC_ISO14443_DEACTIVATE:
            case R30Nfc.NFC_M1_RELEASE:
                return;
            case R30Sam.ICCARD_SET_VOLTAGE:
            case R30Sam.ICCARD_RESET:
            case R30Sam.ICCARD_APDU:
                if (sam == null) {
                    throw new R30Exception(R30Exception.ICCARD_TIMEOUT, null);
                }
                if (command == R30Sam.ICCARD_RESET) {
                    out[1] = Sam.ATR;
                } else if (command == R30Sam.ICCARD_APDU) {
                    out[1] = sam.apdu(in.get(2));
                }
                return;
            case R30Nfc.NFC_ISO14443_POLL:
                if (card == null) {
                    throw new R30Exception(R30Exception.NFC_ERR_TIMEOUT, null);
                }
                out[0] = HexUtil.decodeHex("0400");
                if (card instanceof M1Card) {
                    ((M1Card) card).poll();
                    out[1] = ((M1Card) card).uid;
                    out[2] = new byte[]{R30Nfc.NFC_S50};
                } else {
                    out[1] = ((CpuCard) card).uid;
                    out[2] = new byte[]{R30Nfc.NFC_PRO};
                }
                return;
            case R30Nfc.NFC_ISO14443_ACTIVATE:
                if (card == null) {
                    throw new R30Exception(R30Exception.NFC_ERR_TIMEOUT, null);
                }
                out[1] = card instanceof CpuCard ? CpuCard.ATS : new byte[0];
                out[0] = new byte[]{(byte) out[1].length};
                return;
            case R30Nfc.NFC_ISO14443_TCL_APDU:
                if (card == null) {
                    throw new R30Exception(R30Exception.NFC_ERR_TIMEOUT, null);
                } else if (!(card instanceof CpuCard)) {
                    throw new R30Exception(R30Exception.NFC_ERR_TCL, null);
                }
                out[1] = ((CpuCard) card).apdu(in.get(1));
                out[0] = new byte[]{(byte) out[1].length};
                int sw1 = out[1][out[1].length - 2] & 0xFF;
                if (!(sw1 == 0x61 || sw1 == 0x90 && out[1][out[1].length - 1] == 0)) {
                    throw new R30Exception(R30Exception.NFC_ERR_SW, null);
                }
                return;
            default:
                if (command >= R30Nfc.NFC_M1_AUTHENTICATE && command <= R30Nfc.NFC_M1_TRANSFER && command != R30Nfc.NFC_M1_SET_VALUE) {
                    if (!(card instanceof M1Card)) {
                        throw new R30Exception(card == null ? R30Exception.NFC_ERR_TIMEOUT : R30Exception.NFC_ERR_M1, null);
                    }
                    byte[] block = ((M1Card) card).execute(command, in);
                    if (out.length > 0) {
                        out[0] = block;
                    }
                    return;
                }
                throw new R30Exception(R30Exception.R30_ERR_PARA, null);
        }
    }
}
