/*
 * Pointer-typed parameter that carries an optional byte array. Without an array, the header
 * declares length 0 and no body bytes follow.
 */
package com.ixtanix.r30.communication.param;

import com.ixtanix.r30.communication.R30Buffer;

/**
 * 数据指针参数
 */
public class R30Data extends R30Param{
    byte data[];

    /**
     * 不指定数据
     */
    public R30Data(byte order){
        // Delegates with null, so only the four-byte header is sent, carrying a zero data length.
        this(order,null);
    }

    /**
     * 指定数据
     * @param data
     */
    public R30Data(byte order,byte[] data){
        super(order);
        this.type = PARA_POINTER;
        this.data = data;
    }
    @Override
    public short getDataLen() {
        //如果未分配数据，则数据长度为0
        return data==null ? 0 : (short)data.length;
    }

    @Override
    public void writeBody(R30Buffer target) {
        //如果分配了数据则填充，未分配则不填充
        if(data!=null){
            target.writeData(data);
        }
    }
}
