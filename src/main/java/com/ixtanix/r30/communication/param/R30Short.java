/*
 * Value parameter that carries a short: its header declares a data length of 2, and writeBody
 * writes it with writeShort. The constructor is package-private.
 */
package com.ixtanix.r30.communication.param;

import com.ixtanix.r30.communication.R30Buffer;

public class R30Short extends R30Param{
    short data;
     R30Short( byte order,short data) {
        super(order);
        this.type = PARA_VALUE;
        this.data = data;
    }

    @Override
    public short getDataLen() {
        return 2;
    }

    @Override
    public void writeBody(R30Buffer target) {
        target.writeShort(data);
    }
}
