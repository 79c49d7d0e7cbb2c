/*
 * Drives the contact-card and SAM slots by sending one R30Packet per command through the shared
 * R30Communication: setVoltage sends a one-byte voltage selector, while reset and apdu send a slot
 * plus arguments and return reply item 2.
 */
package com.ixtanix.r30.communication;

import com.ixtanix.r30.communication.result.R30Result;

import java.io.IOException;

public class R30Sam {
    /**
     * The default equals SAM_VOLTAGE_5V (both are 0x00), so setVoltage() with no argument selects
     * 5V.
     */
    public static final int SAM_VOLTAGE_DEFAULT = 0x00;
    public static final int SAM_VOLTAGE_5V = 0x00;
    public static final int SAM_VOLTAGE_3V = 0x01;
    public static final int SAM_VOLTAGE_18V = 0x02;
    public static final int EMV_MODE = 0x00;
    public static final int ISO_MODE = 0x01;
    public static final int ISO_19200 = 0x02;
    public static final int ISO_38400 = 0x03;
    public static final int SAM1_SLOT = 0x00;
    public static final int SAM2_SLOT = 0x01;
    public static final short ICCARD_SET_VOLTAGE = 0x0300;
    public static final short ICCARD_RESET = 0x0301;
    public static final short ICCARD_APDU = 0x0302;
    public static final short ICCARD_RELEASE = 0x303;
    public static final short ICCARD_COLD_RESET = 0x304;
    public static final short ICCARD_WARM_RESET = 0x305;
    private R30Communication communication;

    public R30Sam(R30Communication communication) {
        this.communication = communication;
    }

    public void setVoltage() throws IOException {
        setVoltage(SAM_VOLTAGE_DEFAULT);
    }

    /**
     * The voltage is cast to byte, so only its low 8 bits are sent; the reply is discarded.
     */
    public void setVoltage(int voltage) throws IOException {
        R30Packet packet = R30Packet.make(ICCARD_SET_VOLTAGE);
        packet.appendByte((byte) voltage);

        communication.send(packet);
    }

    /**
     * slot takes SAM1_SLOT or SAM2_SLOT and mode one of the EMV or ISO constants; the two
     * appendNull entries make index 2, the item returned, the first null's position.
     */
    public byte[] reset(int slot, int mode) throws IOException {
        R30Packet packet = R30Packet.make(ICCARD_RESET);
        packet.appendInt(slot);
        packet.appendInt(mode);
        packet.appendNull();
        packet.appendNull();
        R30Result result = communication.send(packet);
        return result.getData(2);
    }

    /**
     * senddata must not be null; its length is sent before the bytes, and as in reset the item
     * returned is index 2.
     */
    public byte[] apdu(int slot, byte[] senddata) throws IOException {
        R30Packet packet = R30Packet.make(ICCARD_APDU);
        packet.appendInt(slot);
        packet.appendInt(senddata.length);
        packet.appendData(senddata);
        packet.appendNull();
        packet.appendNull();
        R30Result result = communication.send(packet);
        return result.getData(2);
    }
}
