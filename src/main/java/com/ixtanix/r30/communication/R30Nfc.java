/*
 * Drives the reader's contactless module by building one R30Packet per command from a 16-bit code
 * and appended arguments, sending it through the shared R30Communication and picking reply items
 * out of the R30Result. It also serves as an NfcTagAdapter: both send overloads funnel into
 * iso14443TclApdu, which turns the reply into a validated NfcResponse. connect and close do
 * nothing and isConnected always returns true, so this class keeps no connection state of its own.
 */
package com.ixtanix.r30.communication;

import com.ixtanix.nfc.HexUtil;
import com.ixtanix.nfc.NfcException;
import com.ixtanix.nfc.NfcResponse;
import com.ixtanix.nfc.NfcTagAdapter;
import com.ixtanix.r30.communication.result.R30Result;

import java.io.IOException;

public class R30Nfc implements NfcTagAdapter {
    /**
     * NFC command codes occupy 0x0400 to 0x0423, as 16-bit packet commands.
     */
    public static final short NFC_OPEN                = 0x0400;	//开启感应模块
    public static final short NFC_CLOSE               = 0x0401;	//关闭感应模块

    public static final short NFC_ISO14443_REQA       = 0x0402;	//发送RQA寻卡
    public static final short NFC_ISO14443_WUPA       = 0x0403;	//发送WUPA寻卡
    public static final short NFC_ISO14443_ANTICOLLISION = 0x0404;	//TypeA防碰撞
    public static final short NFC_ISO14443_SELECT     = 0x0405;	//TypeA选卡
    public static final short NFC_ISO14443_HALTA      = 0x0406;	//TypeA使卡进入Halt状态
    public static final short NFC_ISO14443_RATS       = 0x0407;	//激活CPU卡
    public static final short NFC_ISO14443_PPPS       = 0x0408;	//TypeA CPU卡设定通信参数
    public static final short NFC_ISO14443_REQB       = 0x0409;	//请求符合TypeB卡
    public static final short NFC_ISO14443_WUPB       = 0x040A;	//唤醒符合TypeB进入工作状态
    public static final short NFC_ISO14443_ATTRIB     = 0x040B;	//s选定一张TypeB卡
    public static final short NFC_ISO14443_GET_UIDB   = 0x040C;	//获取TypeB卡的UID
    public static final short NFC_ISO14443_HALTB      = 0x040D;	//终止TypeB卡的操作
    public static final short NFC_ISO14443_POLL       = 0x040E;	//非接触卡POLL
    public static final short NFC_ISO14443_ACTIVATE   = 0x040F;	//非接触CPU卡激活(激活RATS、ATTRIB)
    public static final short NFC_ISO14443_EXCHANGE   = 0x0410;	//TypeA CPU卡APDU通信
    public static final short NFC_ISO14443_TCL_EXCHANGE = 0x0411;	//TypeB卡信息交换与APDU通信
    public static final short NFC_ISO14443_TCL_APDU   = 0x0412;	//TCL自动APDU通信
    public static final short NFC_ISO14443_DEACTIVATE = 0x0413;	//TCL去激活过程
    public static final short NFC_ISO14443_CHECK_CARD_EXIT = 0x0414;
    public static final short NFC_M1_POLL             = 0x0415;	//MIFARE_S50/S70 POLL过程
    public static final short NFC_M1_RELEASE          = 0x0416;	//MIFARE_S50/S70 Release过程
    public static final short NFC_M1_AUTHENTICATE     = 0x0417;	//MIFARE_S50/S70 卡认证
    public static final short NFC_M1_READ_BLOCK       = 0x0418;	//MIFARE_S50/S70 卡读块
    public static final short NFC_M1_WRITE_BLOCK      = 0x0419;	//MIFARE_S50/S70 卡写块
    public static final short NFC_M1_SET_VALUE        = 0x041A;	//MIFARE_S50/S70 卡设置数值块
    public static final short NFC_M1_INCREMENT        = 0x041B;	//MIFARE_S50/S70 卡数值块增值
    public static final short NFC_M1_DECREMENT        = 0x041C;	//MIFARE_S50/S70 卡数值块减值
    public static final short NFC_M1_RESTORE          = 0x041D;	//MIFARE_S50/S70 卡恢复数值
    public static final short NFC_M1_TRANSFER         = 0x041E;	//MIFARE_S50/S70 卡数值块传送
    public static final short NFC_M1_GET_VALUE        = 0x041F;	//MIFARE_S50/S70 卡查询数值块
    public static final short NFC_UL_POLL             = 0x0420;	//MIFARE_UL POLL过程
    public static final short NFC_UL_RELEASE          = 0x0421;	//MIFARE_UL Release过程
    public static final short NFC_UL_READ_PAGE        = 0x0422;	//MIFARE_UL 读页
    public static final short NFC_UL_WRITE_PAGE       = 0x0423;	//MIFARE_UL　写页

    /**
     * Card-type values are distinct and cover 0 through 9 without gaps, though they are declared
     * out of order.
     */
    public static final int NFC_TYPEA_CARD    = 9;
    public static final int NFC_ULTRALIGHT    = 7;
    public static final int NFC_DESFIRE       = 8;
    public static final int NFC_TYPEB_CARD    = 5;
    public static final int NFC_TYPEB_TCL     = 6;
    public static final int NFC_S70           = 0x01;
    public static final int NFC_S50           = 0x00;
    public static final int NFC_PRO           = 0x02;
    public static final int NFC_PRO_S70       = 4;
    public static final int NFC_PRO_S50       = 3;
    /**
     * Values 0 and 1, fitting the single byte that mifareOneAuthenticate sends as its key type.
     */
    public static final int NFC_KEYA          = 0x00;
    public static final int NFC_KEYB          = 0x01;
    /**
     * Select codes for cascade levels 1 to 3 of ISO/IEC 14443-3 anticollision.
     */
    public static final int PICC_ANTICOLL1  = 0x93;
    public static final int PICC_ANTICOLL2  = 0x95;
    public static final int PICC_ANTICOLL3  = 0x97;

    /**
     * Set only in the constructor; every command method sends through it.
     */
    private R30Communication communication;

    public R30Nfc(R30Communication communication) {
        this.communication = communication;
    }

    public R30Result openNfc() throws IOException, R30Exception {
        // The packet carries only the command code, with no arguments.
        R30Packet packet = R30Packet.make(NFC_OPEN);
        return communication.send(packet);
    }

    /**
     * Sends mode followed by three appendNull entries and returns the whole R30Result, leaving the
     * caller to pick reply items from it.
     */
    public R30Result iso14443Poll(int mode) throws IOException, R30Exception {
        R30Packet packet = R30Packet.make(NFC_ISO14443_POLL);
        packet.appendInt(mode);
        packet.appendNull();
        packet.appendNull();
        packet.appendNull();
        return communication.send(packet);
    }

    public R30Result iso14443Deactivate() throws IOException, R30Exception {
        R30Packet packet = R30Packet.make(NFC_ISO14443_DEACTIVATE);
        packet.appendNull();
        return communication.send(packet);
    }

    /**
     * The request always has four items: cid, fsdi, then either the info length and info or two
     * appendNull entries. The length is cast to byte, so info must be at most 255 bytes for it to
     * be exact; 300 would be sent as 44. The returned item is index 2, the position the length or
     * first null takes in the request.
     */
    public byte[] iso14443Activate(byte cid, byte fsdi, byte[] info) throws IOException, R30Exception {
        R30Packet packet = R30Packet.make(NFC_ISO14443_ACTIVATE);
        packet.appendByte(cid);
        packet.appendByte(fsdi);
        if (info != null) {
            packet.appendByte((byte) (info.length));
            packet.appendData(info);
        } else {
            packet.appendNull();
            packet.appendNull();
        }
        R30Result result = communication.send(packet);
        return result.getData(2);
    }

    /**
     * Expects a hex string; HexUtil.decodeHex turns it into bytes, which then take the same path
     * as the byte[] overload.
     */
    @Override
    public NfcResponse send(String senddata) throws IOException, NfcException {
        byte[] bytes = HexUtil.decodeHex(senddata);
        return this.iso14443TclApdu(bytes);
    }

    @Override
    public NfcResponse send(byte[] senddata) throws IOException, NfcException {
        return this.iso14443TclApdu(senddata);
    }

    @Override
    public void connect() throws IOException {

    }

    /**
     * Does nothing; neither the module nor the communication link is closed by it.
     */
    @Override
    public void close() {

    }

    /**
     * senddata must not be null, since its length is read first. The request is length, data and
     * two appendNull entries; reply item 2, the position of the first null, becomes an NfcResponse
     * that must pass validate(), which runs on both the normal and the NFC_ERR_SW path.
     */
    public NfcResponse iso14443TclApdu(byte[] senddata) throws IOException, R30Exception, NfcException {
        R30Packet packet = R30Packet.make(NFC_ISO14443_TCL_APDU);
        packet.appendInt(senddata.length);
        packet.appendData(senddata);
        packet.appendNull();
        packet.appendNull();
        byte[] recvdata;
        try {
            R30Result result = communication.send(packet);
            recvdata = result.getData(2);
            return new NfcResponse(recvdata).validate();
        } catch (R30Exception e) {
            R30Result result = e.getResult();
            // the card's response is still carried when only its status word is rejected
            if (e.getExceptionCode() != R30Exception.NFC_ERR_SW) {
                // Every other code is rethrown unchanged, including timeouts and parity or CRC
                // errors.
                throw e;
            }
            // Relies on the exception carrying a result; the data is read at the same index as on
            // the normal path.
            recvdata = result.getData(2);
            return new NfcResponse(recvdata).validate();
        }
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    /**
     * Returns nothing, so any failure can only reach the caller as an exception from
     * communication.send.
     */
    public void iso14443Halta() throws R30Exception, IOException {
        R30Packet packet = R30Packet.make(NFC_ISO14443_HALTA);
        communication.send(packet);
    }

    /**
     * Declares only IOException, but R30Exception is unchecked and can still pass through from
     * communication.send.
     */
    public void mifareOneRelease() throws IOException {
        R30Packet packet = R30Packet.make(NFC_M1_RELEASE);
        communication.send(packet);
    }

    /**
     * blockno and keytype are cut to one byte each, then key and uid are appended with no length
     * item, so nothing in the packet states their sizes. Block numbers up to 255 keep their bit
     * pattern: 200 becomes the byte -56, which is 0xC8.
     */
    public void mifareOneAuthenticate(int blockno, int keytype, byte[] key, byte[] uid) throws IOException {
        R30Packet packet = R30Packet.make(NFC_M1_AUTHENTICATE);
        packet.appendByte((byte) blockno);
        packet.appendByte((byte) keytype);
        packet.appendData(key);
        packet.appendData(uid);
        communication.send(packet);
    }

    /**
     * Sends the block number and one appendNull entry; the data returned is reply item 1, the
     * position of that null.
     */
    public byte[] mifareOneReadBlock(int blockno) throws IOException, R30Exception {
        R30Packet packet = R30Packet.make(NFC_M1_READ_BLOCK);
        packet.appendByte((byte) blockno);
        packet.appendNull();
        R30Result result = communication.send(packet);
        return result.getData(1);
    }

    /**
     * blockdata is appended without a length item, unlike the APDU commands, which send a length
     * first.
     */
    public void mifareOneWriteBlock(int blockno, byte[] blockdata) throws IOException, R30Exception {
        R30Packet packet = R30Packet.make(NFC_M1_WRITE_BLOCK);
        packet.appendByte((byte) blockno);
        packet.appendData(blockdata);
        communication.send(packet);
    }

    /**
     * A long outside the int range loses its high bits in the cast: 0x100000005 is sent as 5.
     */
    public void mifareOneSetValue(int blockno, long value) throws IOException {
        R30Packet packet = R30Packet.make(NFC_M1_SET_VALUE);
        packet.appendByte((byte) blockno);
        // The value block holds a 32-bit value, so all 32 bits of value are sent, as they are by
        // mifareOneIncrement and mifareOneDecrement.
        packet.appendInt((int) value);
        communication.send(packet);
    }

    public void mifareOneIncrement(int blockno, long value) throws IOException {
        R30Packet packet = R30Packet.make(NFC_M1_INCREMENT);
        packet.appendByte((byte) blockno);
        packet.appendInt((int) value);
        communication.send(packet);
    }

    /**
     * Sends only the block number and, like the other value operations, returns nothing.
     */
    public void mifareOneTransfer(int blockno) throws IOException {
        R30Packet packet = R30Packet.make(NFC_M1_TRANSFER);
        packet.appendByte((byte) blockno);
        communication.send(packet);
    }

    public void mifareOneDecrement(int blockno, long value) throws IOException {
        R30Packet packet = R30Packet.make(NFC_M1_DECREMENT);
        packet.appendByte((byte) blockno);
        packet.appendInt((int) value);
        communication.send(packet);
    }

    /**
     * Same shape as mifareOneTransfer: one byte of block number and no reply data returned.
     */
    public void mifareOneRestore(int blockno) throws IOException {
        R30Packet packet = R30Packet.make(NFC_M1_RESTORE);
        packet.appendByte((byte) blockno);
        communication.send(packet);
    }
}
