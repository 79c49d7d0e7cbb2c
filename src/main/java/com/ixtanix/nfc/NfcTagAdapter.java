package com.ixtanix.nfc;

import java.io.IOException;

/**
 * Card access interface. Both send forms carry the same APDU, either as hex text or as raw bytes.
 */
public interface NfcTagAdapter {

	/**
	 * 发送APDU指令
	 * 
	 * @param piccMsg
	 *            APDU指令字符串，例如: 00A40000021001
	 */
	public NfcResponse send(String piccMsg) throws IOException, NfcException;

	/**
	 * 发送APDU指令
	 * 
	 * @param piccMsg
	 *            APDU指令字节数组
	 */
	public NfcResponse send(byte[] piccMsg) throws IOException, NfcException;

	/**
	 * 连接卡
	 */
	public void connect() throws IOException;

	/**
	 * 关闭卡
	 */
	public void close();

	/**
	 * 判断是否是连接状态
	 */
	public boolean isConnected();

}
