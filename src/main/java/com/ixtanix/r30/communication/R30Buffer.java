/*
 * Write side of a byte buffer: appends a short, a byte, an int or a whole array.
 */
package com.ixtanix.r30.communication;

public interface R30Buffer {

    void writeShort(short value);

    void writeByte(byte value);

    void writeInt(int value);

    void writeData(byte[] data);

}
