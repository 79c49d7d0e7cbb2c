/*
 * Value parameter that carries an int: its header declares a data length of 4, and the body is
 * written with R30Buffer.writeInt.
 */
package com.ixtanix.r30.communication.param;

import com.ixtanix.r30.communication.R30Buffer;

public class R30Int extends R30Param{
    int data;
    public R30Int(byte order,int data) {
        super(order);
        this.type = PARA_VALUE;
        this.data = data;
    }

    @Override
    public short getDataLen() {
        return 4;
    }

    @Override
    public void writeBody(R30Buffer target) {
        target.writeInt(data);
    }
}
