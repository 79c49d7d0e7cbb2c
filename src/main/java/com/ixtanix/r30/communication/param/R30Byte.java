/*
 * Value parameter that carries one byte: its header declares a data length of 1, and writeBody
 * writes that single byte.
 */
package com.ixtanix.r30.communication.param;

import com.ixtanix.r30.communication.R30Buffer;

/**
 * 字节参数
 */
public class R30Byte extends R30Param{
    byte data;
    public R30Byte( byte order,byte data) {
        super(order);
        this.type = PARA_VALUE;
        this.data = data;
    }

    @Override
    public short getDataLen() {
        return 1;
    }

    @Override
    public void writeBody(R30Buffer target) {
        target.writeByte(data);
    }
}
