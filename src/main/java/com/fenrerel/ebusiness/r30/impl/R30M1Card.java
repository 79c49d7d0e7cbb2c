/*
 * Reads and charges an M1 card through an R30 reader. The constructor loads the A keys for sectors
 * 0 and 1. readCardInfo must run before charge, because it fetches the sector 2 and 6 A keys from
 * the SAM or a key server, checks the status flags, and has R30State repair or reject mismatched
 * pairs of sector 2 and sector 6 blocks. charge then writes B keys, the balance increment, a
 * history record and backup copies in a fixed order, with step recording how far it got.
 */
package com.fenrerel.ebusiness.r30.impl;

import com.dranetro.sharecharge.Configs;
import com.fenrerel.utils.HttpUtil;
import com.fenrerel.utils.MapUtil;
import com.ixtanix.error.ApiError;
import com.ixtanix.nfc.HexUtil;
import com.ixtanix.nfc.NfcException;
import com.ixtanix.nfc.NfcResponse;
import com.ixtanix.nfc.utils.CardTypeEnum;
import com.ixtanix.r30.communication.R30Client;
import com.ixtanix.r30.communication.R30Exception;
import com.ixtanix.r30.communication.R30Sam;
import com.ixtanix.r30.communication.result.R30Card;
import com.ixtanix.r30.m1.R30M1;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class R30M1Card  extends R30Card<M1ChargeCmd>{

	/**
	 * These map the four keys decoded in charge to sectors 1 to 6; sectors 3, 4 and 5 all take
	 * index 2.
	 */
	private static final int KEYB_INDEX1 = 0;
	private static final int KEYB_INDEX2 = 1;
	private static final int KEYB_INDEX3 = 2;
	private static final int KEYB_INDEX4 = 2;
	private static final int KEYB_INDEX5 = 2;
	private static final int KEYB_INDEX6 = 3;
	private static final byte[] keyA0 = HexUtil.decodeHex("A0A1A2A3A4A5");
	private R30M1 m1;
	/**
	 * Set by readCardInfo when sector 1 block 1 fails its XOR check; charge then recomputes that
	 * block's checksum if no new validity date is given.
	 */
	private boolean error05;
	private String[] Data_A;
	private String file;
	private String authCode;
	private String sector0Block2Hex;
	private final boolean CHECK_BLACK = true;
	private byte[] sector2Block2;
	private byte[][] keybs;
	

	/**
	 * Sector 1's A key is the first four UID bytes followed by the first two again, so UID 11 22
	 * 33 44 gives 11 22 33 44 11 22; the UID needs at least four bytes.
	 */
	public R30M1Card(byte[] uid, R30Client r30Client) {
		super(uid, CardTypeEnum.M1);
		byte[] Key1 = new byte[6];
		System.arraycopy(uid, 0, Key1, 0, 4);
		System.arraycopy(uid, 0, Key1, 4, 2);
		m1 = new R30M1(getUid(), r30Client.getNfc());
		m1.setKeyA(0, keyA0);
		m1.setKeyA(1, Key1);
		setCardId(convertCardId(uid));
	}

	/**
	 * file stays null when readCardInfo stops on an error before building it.
	 */
	@Override
	public Object toMap() {
		WritableMap map = Arguments.createMap();
		map.putInt("type", getCardType() );
		map.putString("cardId",  getCardId());
		map.putInt("balance",  getBalance()); 
		map.putString("file",  file );
		map.putString("error",  getError());
		return map;
	}

	static void switchArray(int[] arr, int n0, int n1) {
		int tmp = arr[n0];
		arr[n0] = arr[n1];
		arr[n1] = tmp;
	}

	/**
	 * Swaps the digit values n0 and n1 wherever they occur in the ten entries; the else-if keeps a
	 * digit just changed from being changed back in the same pass.
	 */
	static void replaceArray(int[] args, int n0, int n1) {
		for (int i = 0; i < 10; i++) {
			if (args[i] == n0) {
				args[i] = n1;
			} else if (args[i] == n1) {
				args[i] = n0;
			}
		}
	}

	/**
	 * The UID is read as an unsigned number, written in decimal, padded to ten digits, and
	 * scrambled by swapping positions and then digit values. For example, UID 00 00 00 01 gives
	 * 0000000001, the swap of positions 5 and 9 gives 0000010000, and the value swaps (1↔2, 9↔0)
	 * give 9999929999. A 4-byte UID is at most 4294967295, ten digits, and only the first ten
	 * characters are read.
	 */
	static String convertCardId(byte[] uid) {
		BigInteger srch = new BigInteger(HexUtil.encodeHexStr(uid), 16);
		String str = srch.toString();
		str = HexUtil.padLeftZero(str, 10);
		int[] args = new int[10];
		int i;
		for (i = 0; i < 10; i++) {
			args[i] = Integer.parseInt(str.substring(i, i + 1));
		}
		switchArray(args, 0, 4);
		switchArray(args, 1, 3);
		switchArray(args, 2, 7);
		switchArray(args, 5, 9);
		switchArray(args, 6, 8);

		replaceArray(args, 1, 2);
		replaceArray(args, 3, 4);
		replaceArray(args, 5, 6);
		replaceArray(args, 7, 8);
		replaceArray(args, 9, 0);
		StringBuilder result = new StringBuilder(10);
		for (i = 0; i < 10; i++) {
			result.append(args[i]);
		}
		return result.toString();
	}

	@Override
	public void charge(M1ChargeCmd value) throws IOException {
		// step3_0
		String keyb = value.getKeyb();
		// keyb must hold at least 48 hex digits, four 6-byte keys back to back; a shorter string
		// throws from substring.
		keybs = new byte[4][];
		for (int i = 0; i < 4; i++) {
			keybs[i] = HexUtil.decodeHex(keyb.substring(i * 12,
					i * 12 + 12));
		}
		m1.setKeyB(1, keybs[KEYB_INDEX1]);
		m1.setKeyB(2, keybs[KEYB_INDEX2]);
		m1.setKeyB(3, keybs[KEYB_INDEX3]);
		m1.setKeyB(4, keybs[KEYB_INDEX4]);
		m1.setKeyB(5, keybs[KEYB_INDEX5]);
		m1.setKeyB(6, keybs[KEYB_INDEX6]);
		// step4_0
		setUseFlag(4);
		// Status flag 4, set just above, is what readCardInfo rejects as a black card. It returns
		// to 2 only near the end, so a charge cut short leaves the card refused on its next read.
		// Meanwhile writeS6b0 puts 1 in byte 3 of sector 6 block 0, and block 1 is only mirrored
		// after that byte becomes 2, which is the pattern R30State.check tests.
		step = 1;
		// step8_1
		int transPointer = writeS6b0();
		// step9_1
		m1.incValue(2, 1, value.getFee());
		// step10_1 & step11_1
		writeHis(transPointer, value.getHis());
		// step12_1
		m1.writeBlock(1, 2,
				HexUtil.decodeHex(value.getCharge()));
		// step13_1
		chargeTransFlag02();
		// step14_1
		m1.writeBlock(2, 2, m1.readBlock(2, 1));
		// step15_1
		m1.writeBlock(6, 1, m1.readBlock(6, 0));
		// step16_1
		step = 2;
		// step17_1
		if (value.getValidateDate() != null) {
			// A new date is written into sector 1 block 1 with a fresh checksum.
			this.changeValidate(value.getValidateDate());
		} else if (error05) {
			// No new date, but readCardInfo found a bad checksum here, so only the last byte is
			// rebuilt.
			byte[] s1b1 = m1.readBlock(1, 1);
			calcHexSum(s1b1);
			m1.writeBlock(1, 1, s1b1);
		}
		// step18_1
		setUseFlag(2);
		// step19_1
		step = 3;
	}

	/**
	 * Writes the date as BCD from byte 4 of sector 1 block 1 and recomputes the trailing XOR byte.
	 */
	private void changeValidate(String validateDate) throws IOException {
		byte[] s1b1 = m1.readBlock(1, 1);
		HexUtil.str2bcd(s1b1, 4, validateDate, HexUtil.BCD_PAD_0_BEFORE);
		calcHexSum(s1b1);
		m1.writeBlock(1, 1, s1b1);
	}

	/**
	 * Byte 3 moves from the 1 set in writeS6b0 to 2 once the value and charge record are written.
	 */
	private void chargeTransFlag02() throws IOException {
		byte[] s6b0 = m1.readBlock(6, 0);
		s6b0[3] = 2;
		calcHexSum(s6b0);
		m1.writeBlock(6, 0, s6b0);
	}

	/**
	 * Pointers 1 to 9 fill sectors 3, 4 and 5, three blocks each; pointer 5 gives index 4, sector
	 * 4, block 1.
	 */
	private void writeHis(int transPointer, byte[] his) throws IOException {
		int index = transPointer - 1;
		int sector = 3 + index / 3;
		int block = index % 3;
		m1.writeBlock(sector, block, his);
	}

	/**
	 * Byte 0 advances within 1 to 9: 0xff gives 1, 3 gives 4, and 9 wraps to 1.
	 */
	private int getPointer(byte[] bytes) {
		int transPointer = (bytes[0] & 0xff);
		if (transPointer == 0xff) {
			transPointer = 1;
		} else if (++transPointer >= 10) {
			transPointer = 1;
		}
		return transPointer;
	}

	/**
	 * Bytes 1 and 2 form a 16-bit counter that goes up by one; ffff restarts at 0000, so 0009
	 * becomes 10 in hex.
	 */
	private String getAddedCounter(byte[] bytes) {
		String counter = HexUtil.encodeHexStr(bytes).substring(2, 6);
		if (counter.equalsIgnoreCase("ffff")) {
			counter = "0000";
		} else {
			int nCounter = Integer.parseInt(counter, 16);
			counter = HexUtil.int2HexStr(++nCounter, 4);
			counter = HexUtil.padLeftZero(counter, 4);
		}
		return counter;
	}

	/**
	 * Advances the history pointer and counter, sets the charge flag in byte 3 to 1 and byte 7 to
	 * 0x10, and returns the pointer for writeHis.
	 */
	private int writeS6b0() throws IOException {
		byte[] block_s6b0 = m1.readBlock(6, 0);
		int transPointer = getPointer(block_s6b0);
		block_s6b0[0] = (byte) transPointer;
		String counter = getAddedCounter(block_s6b0);
		byte[] hex = HexUtil.decodeHex(counter);
		block_s6b0[1] = hex[0];
		block_s6b0[2] = hex[1];
		block_s6b0[3] = 1;
		block_s6b0[7] = 0x10;
		calcHexSum(block_s6b0);
		m1.writeBlock(6, 0, block_s6b0);
		return transPointer;
	}

	/**
	 * Byte 12 of sector 1 block 0 is the status that readCardInfo checks: only 2 lets a read
	 * continue.
	 */
	private void setUseFlag(int i) throws IOException {
		byte[] s1b0 = m1.readBlock(1, 0);
		s1b0[12] = (byte) i;
		calcHexSum(s1b0);
		m1.writeBlock(1, 0, s1b0);
	}

	/**
	 * Blocks edited here keep the XOR of all earlier bytes in their last byte, and isValidS6 tests
	 * exactly that, so every edit must pass through here before it is written.
	 */
	private void calcHexSum(byte[] data) {
		data[data.length - 1] = HexUtil.xorsum(data, data.length - 1);
	}

	@Override
	public void readCardInfo(R30Client r30Client) throws IOException,
			R30Exception, NfcException {
		r30Client.getNfc().iso14443Activate((byte) 0x00, (byte) 0x08, null);
		// The first 16 hex digits of sector 0 block 2 become the logic card number and the next 8
		// the auth code; getDataA and the server request in calcKeyA both need them, so they are
		// read first.
		sector0Block2Hex = HexUtil.encodeHexStr(m1.readBlock(0, 2));
		String cityCode = sector0Block2Hex.substring(0, 16);
		setLogicCard(cityCode);
		setAuthCode(sector0Block2Hex.substring(16, 24));
		try {
			calcKeyA(r30Client);
		} catch (ApiError apiError) {
			setError(apiError.getMessage());
			return;
		}

		// Sector 1 opens with the A key from the constructor, while sectors 2 and 6 need the keys
		// from calcKeyA, which must succeed first.
		byte[] s1b0 = m1.readBlock(1, 0);
		int useFlag = s1b0[12];
		if (useFlag == 1) {
			setError("本卡未启用");
		} else if (useFlag == 3) {
			setError("本卡已经停用");
		} else if (useFlag == 4) {
			setError("本卡为黑卡");
		} else if (useFlag != 2) {
			setError("未知卡状态");
		} else {
			// Only status 2 continues: this block's checksum must hold before the sector 2 and 6
			// pairs are checked and possibly rewritten.
			if (!isValidS6(s1b0)) {
				setError("卡数据错误");
				return;
			}
			try {
				if (CHECK_BLACK) {
					new R30State().check();
				}
			} catch (CardStatusException e) {
				setError("卡片信息非法");
				return;
			} catch (IOException e) {
				setError("io");
				return;
			}
			// A byte 13 of 128 or more marks a non-user card.
			if ((s1b0[13]&0xFF) >= 128) {
				setError("非用户卡");
				return;
			} else {
				byte[] s1b1 = m1.readBlock(1, 1);
				if (!isValidS6(s1b1)) {
					error05 = true;
				} else {
					error05 = false;
				}
			}
			// Sector 6 block 0 is read again because R30State.check may have rewritten it; a byte
			// 6 of 4 marks a blacklisted card.
			byte[] blackCard = m1.readBlock(6, 0);
			// 判断黑名单
			if (blackCard[6] == 0x04) {
				setError("本卡为黑卡");
				return;
			} else {
				int balance = HexUtil.toInt(m1.readBlock(2, 1), 0);
				setBalance(balance);
				String addCounter = HexUtil.encodeHexStr(m1.readBlock(6, 0))
						.substring(2, 6);
				// Concatenates the UID hex padded to 8, the 16-digit logic card number, the
				// 8-digit auth code, the 4-digit counter, the balance as 8 decimal digits (1500
				// gives 00001500), and the hex of sector 1 block 1 from encodeHexStr(…, 4, 4).
				file=HexUtil.padLeftZero(HexUtil.encodeHexStr(getUid()), 8)
						+ getLogicCard()
						+ getAuthCode()
						+ addCounter
						+ HexUtil.padLeftZero(String.valueOf(balance), 8)
						+ HexUtil.encodeHexStr(m1.readBlock(1, 1), 4, 4);
			}
		}
	}

	/**
	 * With a SAM the keys are derived locally from getDataA. Without one, the sector 0 blocks and
	 * UID are posted to a key server, so sector0Block2Hex must already be set.
	 */
	private void calcKeyA(R30Client r30Client) throws IOException,
			NfcException, ApiError {
		if (r30Client.getHasSam()) {
			m1.setKeyA(2, getKeyALocal(2, r30Client));
			m1.setKeyA(6, getKeyALocal(6, r30Client));
		} else {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("s0b1", HexUtil.encodeHexStr(m1.readBlock(0, 1)));
			data.put("s0b2", sector0Block2Hex);
			data.put("uid", HexUtil.encodeHexStr(getUid()));
			try {
				// The server base comes from the keya.server system property, falling back to
				// Configs.KEYA_SERVER.
				String url=System.getProperty("keya.server", Configs.KEYA_SERVER)+"/business/keya/keya";
				
				String content=HttpUtil.rawPost(url, MapUtil.toQueryString(data));
				JSONObject json = new JSONObject(content);
				int flag = json.getInt("flag");
				// A positive flag gives a fixed server-error message, a negative flag shows the
				// server's own result text, and 0 is success.
				if (flag != 0) {
					if (flag > 0) {
						throw new ApiError("读卡发生后台错误，请联系客服");
					} else {
						throw new ApiError(json.getString("result"));
					}
				} else {
					// The result holds the sector 2 key and then the sector 6 key, as hex
					// separated by a comma.
					String[] args = json.getString("result").split(",");
					m1.setKeyA(2, HexUtil.decodeHex(args[0]));
					m1.setKeyA(6, HexUtil.decodeHex(args[1]));
					return;
				}
			} catch (IOException e) {
				throw new ApiError("读卡发生错误，请检查网络设置");
			} catch (JSONException e) {
				throw new ApiError("读卡发生异常，请稍后重试");
			}
		}
	}

	/**
	 * step is 0 until charge runs and 3 once it has finished.
	 */
	public int getStep() {
		return step;
	}

	private int step;

	public void setStep(int step) {
		this.step = step;
	}

	/**
	 * Signals sector 2 or 6 blocks that cannot be reconciled; readCardInfo reports it as 卡片信息非法.
	 */
	private static class CardStatusException extends Exception {
	}

	/**
	 * Matching value blocks pass only if valid; differing blocks with neither valid fail;
	 * otherwise restore decides from sector 6.
	 */
	private void checkBadCardS2() throws IOException, CardStatusException {
		byte[] s2b1 = m1.readBlock(2, 1);
		byte[] s2b2 = m1.readBlock(2, 2);
		if (equals(s2b1, s2b2)) {
			if (!isValidS2(s2b1)) {
				throw new CardStatusException();
			}
		} else if (!isValidS2(s2b1) && !isValidS2(s2b2)) {
			throw new CardStatusException();
		} else {
			restore();
		}
	}

	private void checkBadCardS6() throws IOException, CardStatusException {
		byte[] s6b0 = this.m1.readBlock(6, 0);
		byte[] s6b1 = this.m1.readBlock(6, 1);
		if (equals(s6b0, s6b1)) {
			if (!isValidS6(s6b0)) {
				throw new CardStatusException();
			}
		} else if (!isValidS6(s6b0) && !isValidS6(s6b1)) {
			throw new CardStatusException();
		} else {
			restore();
		}
	}

	/**
	 * With both sector 6 blocks valid but different, an even byte 3 in block 0 selects restoreA1
	 * and an odd one restoreA2; with only one valid, restoreA0 handles it.
	 */
	private void restore() throws IOException, CardStatusException {
		byte[] s6b0 = this.m1.readBlock(6, 0);
		byte[] s6b1 = this.m1.readBlock(6, 1);
		if (equals(s6b0, s6b1)) {
			if (!isValidS6(s6b0)) {
				throw new CardStatusException();
			}
		} else {
			boolean b0 = isValidS6(s6b0);
			boolean b1 = isValidS6(s6b1);
			if (b0 && b1) {
				if (s6b0[3] % 2 == 0) {
					restoreA1();
				} else {
					restoreA2();
				}
			} else if (b0 || b1) {
				restoreA0(s6b0, s6b1);
			} else {
				throw new CardStatusException();
			}
		}
	}

	private void restoreA1() throws IOException {
		byte[] s2b1 = this.m1.readBlock(2, 1);
		byte[] s2b2 = this.m1.readBlock(2, 2);
		if (equals(s2b1, s2b2)) {
			this.m1.copy(0, 1);
		} else {
			this.m1.restore(1, 2);
			this.m1.copy(0, 1);
		}
	}

	/**
	 * When both value blocks are valid but differ, the branch depends on which balance is larger;
	 * in the branch where block 2's is larger, byte 3 of s6b0 is stepped by one and
	 * re-checksummed.
	 */
	private void restoreA2() throws IOException, CardStatusException {
		byte[] s2b1 = this.m1.readBlock(2, 1);
		byte[] s2b2 = this.m1.readBlock(2, 2);
		if (equals(s2b1, s2b2)) {
			this.m1.copy(1, 0);
		} else {
			boolean valid_s2b1 = isValidS2(s2b1);
			boolean valid_s2b2 = isValidS2(s2b2);
			if (valid_s2b1 && valid_s2b2) {
				int balance1 = HexUtil.toInt(s2b1, 0);
				int balance2 = HexUtil.toInt(s2b2, 0);
				if (balance1 < balance2) {
					this.m1.restore(1, 2);
					byte[] s6b0 = this.m1.readBlock(6, 0);
					s6b0[3] += 1;
					calcHexSum(s6b0);
					this.m1.restore(6, 0, s6b0);
					this.m1.copy(0, 1);
				} else {
					this.m1.restore(2, 1);
					this.m1.copy(1, 0);
				}
			} else if (!(valid_s2b1 || valid_s2b2)) {
				throw new CardStatusException();
			}
		}
	}

	private void restoreA0(byte[] s6b0, byte[] s6b1) throws IOException {
		if (isValidS6(s6b0)) {
			this.m1.copy(0, 1);
		} else {
			byte[] s2b1 = this.m1.readBlock(2, 1);
			byte[] s2b2 = this.m1.readBlock(2, 2);
			if (equals(s2b1, s2b2)) {
				this.m1.copy(1, 0);
			} else {
				this.m1.restore(1, 2);
			}
		}
	}

	/**
	 * Unlike Arrays.equals, this returns false when either array is null, even if both are.
	 */
	private boolean equals(byte[] b1, byte[] b2) {
		boolean result = false;
		if (b1 != null && b2 != null && b1.length == b2.length) {
			int i = 0;
			int len = b1.length;
			while (true) {
				if (i >= len) {
					result = true;
					break;
				}
				if (b1[i] != b2[i]) {
					break;
				}
				i++;
			}
		}
		return result;
	}

	/**
	 * Used for sector 1 and sector 6 blocks alike.
	 */
	private boolean isValidS6(byte[] buffer) {
		byte sum = HexUtil.xorsum(buffer, buffer.length - 1);
		return sum == buffer[buffer.length - 1];
	}

	/**
	 * Accepts the value-block layout: bytes 0–3, their complement in 4–7 (each pair wraps to 0xff,
	 * so 01 pairs with FE), a copy in 8–11, and 00 FF 00 FF at the end.
	 */
	private boolean isValidS2(byte[] buffer) {
		boolean result = false;
		if (buffer[buffer.length - 4] == 0x00
				&& buffer[buffer.length - 3] == (byte) 0xff
				&& buffer[buffer.length - 2] == 0x00
				&& buffer[buffer.length - 1] == (byte) 0xff) {
			int i;
			for (i = 0; i < 4; i++) {
				if ((byte) (buffer[i] + buffer[i + 4]) != (byte) 0xff) {
					return result;
				}
			}
			for (i = 0; i < 4; i++) {
				if (buffer[i] != buffer[i + 8]) {
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * Builds one derivation string per sector: city code (2 bytes), UID, serial (bytes 6–7 of
	 * sector 0 block 2), auth code, and that sector's byte from sector 0 block 1. It needs
	 * authCode, which readCardInfo sets first.
	 */
	private void getDataA() throws IOException {
		String s0b1 = HexUtil.encodeHexStr(m1.readBlock(0, 1));
		String[] sectorNo = new String[16];
		int i;
		for (i = 2; i < 16; i++) {
			sectorNo[i] = s0b1.substring(i * 2, i * 2 + 2);
		}
		// This local reads sector 0 block 2 again and shadows the field of the same name.
		String sector0Block2Hex = HexUtil.encodeHexStr(m1
				.readBlock(0, 2));
		String str_CityNu = sector0Block2Hex.substring(0, 4);
		String str_SerialNu = sector0Block2Hex.substring(12, 16);
		String CSN = HexUtil.encodeHexStr(getUid());
		String[] Data_A = new String[16];
		// Only entries 2 to 14 are filled.
		for (i = 2; i <= 14; i++) {
			Data_A[i] = new StringBuilder(40).append(str_CityNu).append(CSN)
					.append(str_SerialNu).append(authCode).append(sectorNo[i])
					.toString();

		}

		this.Data_A = Data_A;
	}

	private byte[] getKeyALocal(int sector, R30Client r30Client)
			throws IOException, NfcException {
		if (Data_A == null) {
			getDataA();
		}
		// Lc is the data length in bytes as two hex digits: with a 4-byte UID the data is 26 hex
		// digits, so 13 bytes, giving 0d.
		String Lc = Integer.toHexString(Data_A[sector].length() / 2);
		while (Lc.length() < 2) {
			Lc = "0" + Lc;
		}
		String apdu = "80FC0001" + Lc + Data_A[sector];
		byte result[];
		byte[] bytes = r30Client.getSam().apdu(R30Sam.SAM2_SLOT,
				HexUtil.decodeHex(apdu));
		String r = HexUtil.encodeHexStr(bytes);
		// 61xx这里很奇怪
		if (r.startsWith("61", r.length() - 4)) {
			// 拼出getResponse
			String getResponseApdu = "00C00000" + r.substring(2);
			// A reply ending in 61xx means more data is waiting on the SAM. The GET RESPONSE
			// command uses the reply without its first byte, which for a bare two-byte status is
			// the xx length.
			bytes = r30Client.getSam().apdu(R30Sam.SAM2_SLOT,
					HexUtil.decodeHex(getResponseApdu));
			NfcResponse response = new NfcResponse(bytes);
			response.validate();
			result = response.getData();
		}
		else if (r.endsWith("9000")) {
			NfcResponse response = new NfcResponse(bytes);
			response.validate();
			result = response.getData();
		} else {
			// Any other status passes through validate and leaves the result null.
			NfcResponse response = new NfcResponse(bytes);
			response.validate();
			result = null;
		}
		return result;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	/**
	 * Takes a snapshot of sector 6 blocks 0–1 and sector 2 blocks 1–2 once, in the constructor.
	 * check then tests the cases in order and the first match wins, so the order of the branches
	 * matters.
	 */
	private class R30State {
		private byte[] s6b0;
		private byte[] s6b1;
		private byte[] s2b1;
		private byte[] s2b2;
		private boolean equals_s2 ;
		private boolean equals_s6;
		private boolean valid_s6b0;
		private boolean valid_s6b1;
		private boolean valid_s2b1;
		private boolean valid_s2b2;
		private boolean s2b1_lessthan_s2b2;

		public R30State() throws IOException{
			s6b0 = m1.readBlock(6, 0);
			s6b1 = m1.readBlock(6, 1);
			s2b1 = m1.readBlock(2, 1);
			s2b2 = m1.readBlock(2, 2);

		}

		public void check() throws IOException, CardStatusException {
			equals_s6 = Arrays.equals(s6b1, s6b0);
			equals_s2 = Arrays.equals(s2b1, s2b2);
			valid_s2b1 = isValidS2(s2b1);
			valid_s2b2 = isValidS2(s2b2);
			valid_s6b0 = isValidS6(s6b0); // 表示S6B0有效
			valid_s6b1 = isValidS6(s6b1); // 表示S6B1有效
			// Both pairs match and are valid, so nothing is written.
			if (equals_s6 && equals_s2 && valid_s2b2 && valid_s6b0) {
				return;
			}
			if (!valid_s6b0 && valid_s6b1 && valid_s2b1 && valid_s2b2
					&& equals_s2) {
				m1.copy(1, 0);
				return;
			} 
			// The two sector 6 blocks differ, block 0 still has charge flag 1, and the value
			// blocks match.
			if (valid_s6b0 && valid_s6b1 && !equals_s6 && s6b0[3] == 1
					&& equals_s2) {
				m1.copy(1, 0);
				return;
			}
			if (valid_s6b0
					&& valid_s6b1
					&& !equals_s6
					&& !valid_s2b1 && valid_s2b2) {
				m1.restore(2, 1);
				m1.copy(1, 0);
				return;
			}

			
			// Balances are compared only after the earlier cases have returned.
			s2b1_lessthan_s2b2 = HexUtil.toInt(s2b1, 0) < HexUtil.toInt(s2b2, 0);
			
			// 标识1
			if (valid_s6b0
					&& valid_s6b1
					&& !equals_s6
					&& valid_s2b1
					&& valid_s2b2
					&& s2b1_lessthan_s2b2
					&& s6b0[3] % 2 != 0) {

				// An odd flag in block 0 and a smaller balance in block 1: block 0 gets flag 2 and
				// a new checksum and is written as sector 6 block 1 before the value pair is
				// restored.
				s6b0[3] = 0x02;
				calcHexSum(s6b0);
				m1.restore(6, 1, s6b0);
				m1.restore(1, 2 );
				return;
			}

			if (!valid_s6b0
					&& valid_s6b1
					&& !equals_s6
					&& valid_s2b1
					&& valid_s2b2
					&& s2b1_lessthan_s2b2
			) {

				// 复制S6B0同S6B1
				
				int addedPointer = getPointer(s6b1);
				// Block 0 is rebuilt from block 1's pointer and counter, each advanced as in
				// writeS6b0, with flag 2 and a fresh checksum; the other bytes of the bad block 0
				// are kept.
				s6b0[0] = (byte) addedPointer; // 卡累计自增方式
				String addedCounter = getAddedCounter(s6b1);
				byte[] counterBuf = HexUtil.decodeHex(addedCounter);
				s6b0[1] = counterBuf[0]; // 古怪的模式应该incValue
				s6b0[2] = counterBuf[1];
				s6b0[3] = 0x02;
				calcHexSum(s6b0);
				m1.restore(6, 0, s6b0);
				// A copy gives each write its own array.
				m1.restore(6, 1, Arrays.copyOf(s6b0, s6b0.length));
				m1.restore(1, 2);
			} 
			//  标识2
			else if (valid_s6b0
					&& valid_s6b1
					&& !equals_s6
					&& valid_s2b1
					&& valid_s2b2
					&& !equals_s2
			) {

				// 复制S6B0同S6B1
				m1.copy(0, 1);
				// 恢复S2B1复S2B2
				m1.restore(1, 2);
			} else if (valid_s6b0
					&& valid_s6b1
					&& !equals_s6
					&& valid_s2b1
					&& !valid_s2b2
			) {

				m1.restore(1, 2); // 恢复S2B1复S2B2
				m1.copy(0, 1); // 复制S6B0同S6B1
			} else if (valid_s6b0
					&& valid_s6b1
					&& !equals_s6
					&& valid_s2b1
					&& valid_s2b2
					&& equals_s2
			) {
				m1.copy(0, 1);

			} else if (valid_s6b0
					&& !valid_s6b1
					&& valid_s2b1
					&& valid_s2b2
					&& equals_s2
			) {

				m1.copy(0, 1);

			} else {
				// Any other combination makes readCardInfo report the card as illegal.
				throw new CardStatusException();
			}

		}
	}
}
