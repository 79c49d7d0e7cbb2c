package com.ixtanix.nfc;

/**
 * Callback for a detected card, handed over as an NfcTagAdapter.
 */
public interface NfcListener {

    /**
     * 处理NFC卡事件
     *
     * @param adapter 操作nfc卡片的对象
     * @return 如果不再交给后面的程序处理，返回true
     */
    public boolean onNfcEvent(NfcTagAdapter adapter);

}
