/*
 * Sends commands to the terminal through an R30Communication. getTerminalSerial sends a packet
 * made from 21 and decodes the second result item as UTF-8 text, stopping at the first zero byte.
 */
package com.ixtanix.r30.communication;

import com.ixtanix.r30.communication.result.R30Result;

import java.io.IOException;

public class R30System {
    private R30Communication communication;

    public R30System(R30Communication communication) {
        this.communication = communication;
    }

    /**
     * 读取序列号
     */
    public String getTerminalSerial() throws IOException {
        R30Packet packet = R30Packet.make((short) 21);
        packet.appendNull();
        R30Result result = communication.send(packet);
        byte[] dat = result.getData(1);
        // The loop stops at the first zero byte, or at dat.length if there is none. For example,
        // bytes 'A','B',0,'C' decode as "AB".
        int i=0, c = dat.length;
        for(;i<c;i++){
            if(dat[i] == 0) break;
        }
        return new String(dat,0,i,"utf-8");
    }

    /**
     * 设置设备ID
     */
    public void setDevId(String devId){

    }
}
