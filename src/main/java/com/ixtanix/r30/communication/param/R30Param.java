/*
 * Base of the parameters written into R30 packets. Each one writes a header made of its order
 * byte, its type byte and its data length as a short, and the subclass's writeBody then appends
 * the data.
 */
package com.ixtanix.r30.communication.param;

import com.ixtanix.r30.communication.R30Buffer;

/**
 * R30算法库参数
 */
public abstract class R30Param {
    /** 净荷参数基础长度,包括参数标签(带类型)和数据长度 */
    public static final short BASE_LEN = 4;


    /** 空参数 */
    public static final byte PARA_NULL = 0;

    /** 数据指针 */
    public static final byte PARA_POINTER = 1;

    /** 值参数 */
    public static final byte PARA_VALUE	= 2;

    byte order;
    byte type;

    public R30Param(byte order){
        this.order = order;
    }

    /**
     * 获取数据长度(不包括标签)
     * @return
     */
    public abstract short getDataLen();

    /**
     * 获取总长度
     * @return
     */
    public short getLen(){
        // Total length is body plus header. For example, an R30Int gives 4 + 4 = 8 and an empty
        // R30Data gives 0 + 4 = 4.
        return (short) (getDataLen() + BASE_LEN);
    }

    public void writeHeader(R30Buffer target){
        target.writeByte(this.order);
        target.writeByte(this.type);
        target.writeShort(this.getDataLen());
    }


    /**
     * 写数据实体
     * @param target
     */
    public abstract void writeBody(R30Buffer target);
}
