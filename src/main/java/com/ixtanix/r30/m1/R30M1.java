/*
 * Drives a MIFARE Classic-style card of 16 sectors with four blocks each through R30Nfc,
 * addressing block sector*4+block. Keys are set per sector before use. Block operations first
 * authenticate their sector unless the tracked sector already matches: writes and value operations
 * use key B, and reads use key B when it is set, otherwise key A. Blocks read are cached in
 * blockData; writes update the cache, and value operations clear it.
 */
package com.ixtanix.r30.m1;

import com.ixtanix.nfc.HexUtil;
import com.ixtanix.r30.communication.R30Exception;
import com.ixtanix.r30.communication.R30Nfc;

import java.io.IOException;

public class R30M1 {
    /**
     * Cache indexed by absolute block number, with 64 slots. A null slot is read from the card on
     * the next readBlock.
     */
    private byte[][] blockData;
    public static final int MAX_SECTOR = 16;
    private byte[][] keyA;
    private byte[][] keyB;
    /**
     * Last sector authenticated with key B, or -1. currentKeyASector records the last sector
     * authenticated with either key. Both start at -1, so the first operation always
     * authenticates.
     */
    private int currentKeyBSector = -1;
    private int currentKeyASector = -1;
    private byte[] uid;
    private R30Nfc nfc;

    public R30M1(byte[] uid,R30Nfc nfc){
        this.uid = uid;
        blockData = new byte[MAX_SECTOR*4][];
        keyA = new byte[MAX_SECTOR][];
        keyB = new byte[MAX_SECTOR][];
        this.nfc = nfc;
    }

    public void setKeyA(int sector,byte[] data){
        keyA[sector] = data;
    }

    public void setKeyB(int sector,byte[] data){
        keyB[sector] = data;
    }
    private int getRealBlock(int sector,int block){
        // Absolute block number: sector 2, block 1 gives 9. No range check is made, so block 4 of
        // sector 0 lands on sector 1, block 0.
        return sector * 4 + block;
    }

    private boolean isAuthKeyA(int sector){
        return sector == currentKeyASector;
    }
    private boolean isAuthKeyB(int sector){
        return sector == currentKeyBSector;
    }
    /**
     * 写入块
     */
    public void writeBlock(int sector,int block,byte[] data) throws IOException, R30Exception {
        int realBlock = getRealBlock(sector,block);
        this.authWrite(sector);
        nfc.mifareOneWriteBlock(realBlock,data);
        // The cache is updated only after the card write returns, so a failed write keeps the old
        // entry.
        blockData[realBlock] = data;

    }

    /**
     * 手动恢复块 仅仅用于操作非数值块时进行恢复
     */
    public void restore(int sector,int block,byte[] data) throws IOException {
        int realBlock = getRealBlock(sector,block);
        //这里一定是读
        this.authRead(sector);
        nfc.mifareOneWriteBlock(realBlock,data);
        blockData[realBlock] =data;
    }
    /**
     * 在扇区6内把源块的数据复制到目标块
     */
    public void copy(int srcBlock,int dstBlock) throws IOException {
        // Block arguments are within sector 6: copy(1,2) reads block 25 from the card, not from
        // the cache, and writes it to block 26.
        int sector =6;
        this.authRead(sector);
        //读取源数据
        byte[] data = nfc.mifareOneReadBlock(getRealBlock(sector,srcBlock));
        nfc.mifareOneWriteBlock(getRealBlock(sector,dstBlock),data);
        blockData[getRealBlock(sector,dstBlock)] = data;
    }
    /**
     * 手动恢复数值块
     * 源块执行restore，目标块执行transfer
     */
    public void restore(int srcBlock,int dstBlock) throws IOException {
        //源块和目标块都在扇区2
        int sector = 2;
        // Block arguments are within sector 2: restore(0,1) restores block 8 and transfers the
        // result to block 9.
        this.authRead(sector);

        nfc.mifareOneRestore(getRealBlock(sector,srcBlock));

        nfc.mifareOneTransfer(getRealBlock(sector,dstBlock));

        //数值块操作后缓存的块数据不再可靠，清除
        blockData[getRealBlock(sector,dstBlock)] = null;
    }

    public void incValue(int sector,int block,long value) throws IOException {
        int realBlock = getRealBlock(sector,block);
        //需要检查数值块对应的扇区的验证情况
        this.authWrite(sector);
        nfc.mifareOneIncrement(realBlock,value);
        // The transfer stores the result of the increment in the same block; decValue follows the
        // same steps.
        nfc.mifareOneTransfer(realBlock);
        //数值块操作后缓存的块数据不再可靠，清除
        blockData[realBlock] = null;
    }
    public void decValue(int sector,int block,long value) throws IOException {
        int realBlock = getRealBlock(sector,block);
        //需要检查数值块对应的扇区的验证情况
        this.authWrite(sector);
        nfc.mifareOneDecrement(realBlock,value);
        nfc.mifareOneTransfer(realBlock);
        //数值块操作后缓存的块数据不再可靠，清除
        blockData[realBlock] = null;
    }

    public byte[] readBlock(int sector,int block) throws IOException, R30Exception {
        int realBlock = getRealBlock(sector,block);
        // A cached block is returned without touching the card or authenticating.
        byte[] d = blockData[realBlock];
        if(d==null){
            //需要检测验证情况 KEY_B > KEY_A
            authRead(sector);
            d = nfc.mifareOneReadBlock(realBlock);
            blockData[realBlock] = d;
        }
        return d;
    }

    private void authWrite(int sector) throws IOException {
        //如果本扇区都符合条件则返回
        // 暂时任何数据都密钥B
        if(!isAuthKeyB(sector)){
            // NFC_KEYB is used with key B and NFC_KEYA with key A. Key B authentication marks both
            // trackers, so a following read on this sector skips authentication.
            nfc.mifareOneAuthenticate(getRealBlock(sector,0),R30Nfc.NFC_KEYB,keyB[sector],uid);
            currentKeyBSector = sector;
            currentKeyASector = sector ;
        }//else 当前扇区已经验证过了
    }

    private void authRead(int sector) throws IOException {
        //如果本扇区都符合条件则返回
        //任何数据优先验证B，如果没B则验证A
        if(!isAuthKeyB(sector) && !isAuthKeyA(sector)){
            // Key B is preferred when set. Authenticating with key A leaves no sector authenticated
            // with key B, so a later authWrite authenticates again with key B.
            if(keyB[sector]!=null){
                nfc.mifareOneAuthenticate(getRealBlock(sector,0),R30Nfc.NFC_KEYB,keyB[sector],uid);
                currentKeyBSector = sector;
            }else {
                nfc.mifareOneAuthenticate(getRealBlock(sector,0),R30Nfc.NFC_KEYA,keyA[sector],uid);
                currentKeyBSector = -1;
            }
            currentKeyASector = sector  ;
        }
    }

    public String getKeyAStr(int sector){
        return HexUtil.encodeHexStr(keyA[sector]);
    }
}
