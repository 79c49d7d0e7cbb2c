/*
 * Builds R30 request frames and reads reply frames. A packet starts with its command in the body,
 * and each append adds a numbered parameter that writes its header and body back through this
 * object's R30Buffer methods. toByteArray wraps the body in the start byte, length, CRC and end
 * byte. parse checks a reply's framing, length and CRC, then walks its parameters into an
 * R30Result and validates it.
 */
package com.ixtanix.r30.communication;

import com.ixtanix.nfc.HexUtil;
import com.ixtanix.r30.communication.param.R30Byte;
import com.ixtanix.r30.communication.param.R30Data;
import com.ixtanix.r30.communication.param.R30Int;
import com.ixtanix.r30.communication.param.R30Param;
import com.ixtanix.r30.communication.result.R30Result;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * One R30 frame: 0x02, the body's length (2 bytes), the body, a CRC-16 over the body (2 bytes),
 * 0x03. Numbers are little-endian. A request's body is the command and then each parameter; a
 * reply's body is the command, the return code and then one parameter for each empty parameter of
 * the request.
 */
public class R30Packet implements R30Buffer {
    private static final byte STX = 0x02;
    private static final byte ETX = 0x03;

    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    /**
     * Numbers the parameters in the order they are appended; the pre-increment makes the first one
     * 1.
     */
    private byte order;

    private R30Packet(short command) {
        writeShort(command);
    }

    public static R30Packet make(short command) {
        return new R30Packet(command);
    }

    private R30Packet append(R30Param param) {
        param.writeHeader(this);
        param.writeBody(this);
        return this;
    }

    public R30Packet appendByte(byte value) {
        return append(new R30Byte(++order, value));
    }

    public R30Packet appendInt(int value) {
        return append(new R30Int(++order, value));
    }

    public R30Packet appendData(byte[] data) {
        return append(new R30Data(++order, data));
    }

    /**
     * An empty parameter: an output the reader fills in its reply.
     */
    public R30Packet appendNull() {
        return append(new R30Data(++order));
    }

    @Override
    public void writeShort(short value) {
        // write(int) keeps only the low 8 bits, so the low byte goes first: 0x1234 is written 34
        // 12.
        body.write(value);
        body.write(value >> 8);
    }

    @Override
    public void writeByte(byte value) {
        body.write(value);
    }

    @Override
    public void writeInt(int value) {
        // Low half first, so 0x11223344 is written 44 33 22 11.
        writeShort((short) value);
        writeShort((short) (value >> 16));
    }

    @Override
    public void writeData(byte[] data) {
        body.write(data, 0, data.length);
    }

    public byte[] toByteArray() {
        byte[] data = body.toByteArray();
        int crc = crc16(data, 0, data.length);
        ByteArrayOutputStream frame = new ByteArrayOutputStream(data.length + 6);
        frame.write(STX);
        // The length counts only the body; a whole frame is that plus 6 bytes.
        frame.write(data.length);
        frame.write(data.length >> 8);
        frame.write(data, 0, data.length);
        frame.write(crc);
        frame.write(crc >> 8);
        frame.write(ETX);
        return frame.toByteArray();
    }

    /**
     * Reads a reply frame into [Integer return code, the bytes of each following parameter] and
     * validates it, so a non-zero return code throws R30Exception with the result.
     */
    public static R30Result parse(byte[] frame) throws R30Exception {
        // A frame shorter than 6 bytes gets -1, so the check below rejects it before any read past
        // its end.
        int length = frame.length < 6 ? -1 : HexUtil.toShort(frame, 1) & 0xFFFF;
        if (length < 2 || frame.length != length + 6 || frame[0] != STX || frame[frame.length - 1] != ETX) {
            throw new R30Exception(R30Exception.RETURN_DATA_FORMAT_ERROR, null);
        }
        // Compares the CRC of frame[3, length + 3), the body, with the two bytes after it.
        if (crc16(frame, 3, length + 3) != (HexUtil.toShort(frame, length + 3) & 0xFFFF)) {
            throw new R30Exception(R30Exception.CHECK_CRC_ERROR, null);
        }
        R30Result result = new R30Result();
        // end is the index just past the body; the body's first two bytes are the command, so
        // parameters begin at 5.
        int end = length + 3;
        boolean returnCode = true;
        // returnCode is true only for the first parameter, which must be the 4-byte return code;
        // the loop's update clears it after each pass.
        for (int p = 5; p < end; returnCode = false) {
            // A header that would run past end gives -1, which the check below rejects.
            int dataLen = p + R30Param.BASE_LEN > end ? -1 : HexUtil.toShort(frame, p + 2) & 0xFFFF;
            p += R30Param.BASE_LEN;
            if (dataLen < 0 || p + dataLen > end || (returnCode && dataLen != 4)) {
                throw new R30Exception(R30Exception.RETURN_DATA_FORMAT_ERROR, null);
            }
            byte[] data = Arrays.copyOfRange(frame, p, p + dataLen);
            result.append(returnCode ? (Object) HexUtil.toInt(data, 0) : data);
            p += dataLen;
        }
        // Still true here means the body held only the command and no return code.
        if (returnCode) {
            throw new R30Exception(R30Exception.RETURN_DATA_FORMAT_ERROR, null);
        }
        return result.validate();
    }

    /**
     * CRC-16/CCITT (polynomial 0x1021, initial value 0xFFFF) over data[from, to).
     */
    private static int crc16(byte[] data, int from, int to) {
        int crc = 0xFFFF;
        for (int i = from; i < to; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
