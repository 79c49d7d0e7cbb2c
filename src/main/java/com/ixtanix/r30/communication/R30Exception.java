/*
 * Carries a numeric device error code and the R30Result that came with it as an unchecked
 * exception, and turns the code into readable text. Codes are negative and grouped around base
 * values: general errors from -1 to -9, standalone codes from -101 to -104, CPU flash from -1000,
 * BLE from -2000, serial flash from -3000, NFC from -5000, contact card from -6000 and protocol
 * from -7000. R30Nfc catches this exception and reads both getExceptionCode and getResult, so the
 * code decides what happens next and the result supplies any data.
 */
package com.ixtanix.r30.communication;

import com.ixtanix.r30.communication.result.R30Result;

/**
 * Extends RuntimeException, so it is unchecked: methods may throw it without declaring it, and
 * throws clauses that name it are informational only.
 */
public class R30Exception extends RuntimeException {
    //mid layer
    public static final int ERR_NONE = 0;
    /**
     * General codes run from -1 to -9 but are declared out of numeric order; ERR_NONE above is 0
     * and has no case in getExceptionMsg, so it gets the unknown-error text.
     */
    public static final int ERR_BUSY = -6;
    public static final int ERR_INIT = -3;    //模块未初始化
    public static final int ERR_OPEN = -4;
    public static final int ERR_PARAM = -1;

    public static final int ERR_TIMEOUT = -2;

    public static final int ERR_FAILED = -5;

    public static final int ERR_DEVICE = -7;   //无设备

    public static final int ERR_CANCEL = -8;

    public static final int ERR_VERIFY = -9;		   //校验错误

    //sflash

	public static final int ERR_SFLASH_BASE 		= -3000;

	/**
	 * Each serial-flash code is the base minus an offset, e.g. SFLASH_ERR_PARAERR = -3000 - 1 =
	 * -3001, down to SFLASH_ERR_ERROR at -3005; the base itself has no case in getExceptionMsg.
	 */
	public static final int SFLASH_ERR_PARAERR 		= ERR_SFLASH_BASE-1;
	public static final int SFLASH_ERR_ABSENT 		= ERR_SFLASH_BASE-2;
	public static final int SFLASH_ERR_UNCOMPATIBLE 	= ERR_SFLASH_BASE-3;
	public static final int SFLASH_ERR_BUSY 		= ERR_SFLASH_BASE-4;
	public static final int SFLASH_ERR_ERROR 		= ERR_SFLASH_BASE-5;


	//nfc

	public static final int ERR_NFC_BASE 			= -5000;

	/**
	 * NFC codes start at offset 10 from the base, so the first is -5000 - 10 = -5010 and the last,
	 * NFC_ERR_CARD_EXIST, is -5031; nothing is defined from -5001 to -5009.
	 */
	public static final int NFC_ERR_TIMEOUT 	    = ERR_NFC_BASE-10;		//非接触超时未响应
	public static final int NFC_ERR_PARITY			= ERR_NFC_BASE-11;		//非接触卡返回数据奇偶校验错
	public static final int NFC_ERR_CRC			    = ERR_NFC_BASE-12;		//非接触卡返回数据CRC校验错
	public static final int NFC_ERR_CODE			= ERR_NFC_BASE-13;		//非接触卡返回数据编码不符合规范
	public static final int NFC_ERR_COLL			= ERR_NFC_BASE-14;		//多卡冲突
	public static final int NFC_ERR_OVERFLOW		= ERR_NFC_BASE-15;		//非接触读卡模块内部缓冲区溢出
	public static final int NFC_ERR_FRAMING			= ERR_NFC_BASE-16;		//非接触卡返回错误帧序列
	public static final int NFC_ERR_OTHER			= ERR_NFC_BASE-17;		//其他错误
	public static final int NFC_ERR_INVALID_CMD		= ERR_NFC_BASE-18;		//无效指令
	public static final int NFC_ERR_BITCOUNT		= ERR_NFC_BASE-19;		//非接触卡返回位数不对
	public static final int NFC_ERR_BYTECOUNT		= ERR_NFC_BASE-20;		//非接触卡返回字节数不对
	public static final int NFC_ERR_BCC				= ERR_NFC_BASE-21;		//非接触TypeA卡返回UID时BCC校验错
	public static final int NFC_ERR_TCL				= ERR_NFC_BASE-22;		//卡片不支持TCL协议
	/**
	 * R30Nfc.iso14443TclApdu treats this code, unlike every other, as a usable reply and reads
	 * data from the exception's result instead of rethrowing.
	 */
	public static final int NFC_ERR_SW				= ERR_NFC_BASE-23;		//支持ISO7816-4规范卡片未返回有效状态码
	public static final int NFC_ERR_M1				= ERR_NFC_BASE-24;		//非M1卡
	public static final int NFC_ERR_DESFIRE			= ERR_NFC_BASE-25;		//非DESFire卡
	public static final int NFC_ERR_UL				= ERR_NFC_BASE-26;		//非Ultralight卡
	public static final int NFC_ERR_AUTH			= ERR_NFC_BASE-27;		//M1卡扇区未授权验证或验证失败
	public static final int NFC_ERR_M1_VALUE		= ERR_NFC_BASE-28;		//M1卡值操作失败
	public static final int NFC_ERR_M1_WRITE		= ERR_NFC_BASE-29;		//M1卡写块数据操作失败
	public static final int NFC_ERR_RESET			= ERR_NFC_BASE-30;		//NFC模块复位失败
	public static final int NFC_ERR_CARD_EXIST      = ERR_NFC_BASE-31;		//卡未离开感应区


	//sam/ic

	public static final int ERR_SAM_BASE 			= -6000;

	/**
	 * Contact-card codes go from -6001 to -6006; only ICCARD_TIMEOUT and ICCARD_POWER get
	 * descriptive text in getExceptionMsg, the rest print the bare number.
	 */
	public static final int ICCARD_ERRPAR           	= ERR_SAM_BASE -1;
	public static final int ICCARD_TIMEOUT          	= ERR_SAM_BASE -2;
	public static final int ICCARD_POWER            	= ERR_SAM_BASE -3;
	public static final int ICCARD_PARITY           	= ERR_SAM_BASE -4;
	public static final int ICCARD_TCK              	= ERR_SAM_BASE -5;
	public static final int ICCARD_PROTOCOL           	= ERR_SAM_BASE -6;


	//protocol

	public static final int ERR_PROTOCOL_BASE 		= -7000;

    //R30
    public static final int R30_ERR_PARA     =  ERR_PROTOCOL_BASE -1;
    /**
     * Protocol codes are -7000 minus 1 and 2; the message for R30_ERR_CONNECT describes bad data
     * sent down by the host rather than a connection failure.
     */
    public static final int R30_ERR_CONNECT  =  ERR_PROTOCOL_BASE -2;

    //ble

	public static final int ERR_BLE_BASE 			= -2000;

	/**
	 * Unlike the serial-flash, NFC, contact-card and protocol groups, BLE and CPU-flash codes
	 * start at the base itself: ERR_BLE_MODE is -2000 and ERR_BLE_CONFIG is -2003.
	 */
	public static final int ERR_BLE_MODE            = ERR_BLE_BASE;
	public static final int ERR_BLE_OVERFLOW        = ERR_BLE_BASE -1;
	public static final int ERR_BLE_TIMEOUT         = ERR_BLE_BASE -2;
	public static final int ERR_BLE_CONFIG          = ERR_BLE_BASE -3;

	public static final int ERR_CPUFLASH_BASE 		= -1000;

	/**
	 * ERR_CPUFLASH_PAGE equals -1000 and the group ends at ERR_CPUFLASH_ERASE = -1007;
	 * getExceptionMsg prints only the number for this group and for BLE.
	 */
	public static final int ERR_CPUFLASH_PAGE 		= ERR_CPUFLASH_BASE;
	public static final int ERR_CPUFLASH_WRITE 		= ERR_CPUFLASH_BASE -1;
	public static final int ERR_CPUFLASH_TIMEOUT 	= ERR_CPUFLASH_BASE -2;
	public static final int ERR_CPUFLASH_NOINIT 	= ERR_CPUFLASH_BASE -3;
	public static final int ERR_CPUFLASH_PARA 		= ERR_CPUFLASH_BASE -4;
	public static final int ERR_CPUFLASH_UNKNOWN 	= ERR_CPUFLASH_BASE -5;
	public static final int ERR_CPUFLASH_ADDR 		= ERR_CPUFLASH_BASE -6;
	public static final int ERR_CPUFLASH_ERASE 		= ERR_CPUFLASH_BASE -7;

	/**
	 * Standalone codes outside any base; RETURN_DATA_FORMAT_ERROR (-104) has no case in
	 * getExceptionMsg and so yields the unknown-error text.
	 */
	public static final int BLUETOOTH_LOST_CONNECT 	= -101;
	public static final int CHECK_CRC_ERROR 		= -102;		//CRC校验错
	public static final int UPDATE_FAILED 			= -103;
	public static final int RETURN_DATA_FORMAT_ERROR = -104;        //返回数据格式错

    /**
     * Set only by the constructor; it selects the text returned by getExceptionMsg.
     */
    private int exceptionCode;
    /**
     * May hold reply data that callers still need: R30Nfc calls getData(2) on it when the code is
     * NFC_ERR_SW, so code that throws NFC_ERR_SW must supply a result.
     */
    private R30Result result;

    /**
     * No message is passed to the superclass, so getMessage() returns null; text comes only from
     * getExceptionMsg. The result reference is stored as given.
     */
    public R30Exception(int exceptionCode, R30Result result) {
        this.exceptionCode = exceptionCode;
        this.result = result;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }

    /**
     * Maps the code to a fixed string starting "Error Code:" and the number, sometimes followed by
     * a description, through one switch. Case labels must be distinct constants, so two constants
     * given the same value cannot both appear here without a compile error.
     */
    public String getExceptionMsg() {
        // The empty start value never survives, because every branch, default included, assigns
        // msg.
        String msg = "";
        switch (exceptionCode) {
            case ERR_PARAM:
                msg = "Error Code:-1 参数错误";
                break;
            case ERR_TIMEOUT:
                msg = "Error Code:-2 超时";
                break;
            case ERR_INIT:
                msg = "Error Code:-3 模块未初始化";
                break;
            case ERR_OPEN:
                msg = "Error Code:-4 设备未打开";
                break;
            case ERR_FAILED:
                msg = "Error Code:-5 失败";
                break;
            case ERR_BUSY:
                msg = "Error Code:-6 设备忙或被占用";
                break;
            case ERR_DEVICE:
                msg = "Error Code:-7 无设备";
                break;
            case ERR_CANCEL:
                msg = "Error Code:-8 用户取消";
                break;
            case ERR_VERIFY:
                msg = "Error Code:-9 校验错误";
                break;
            case UPDATE_FAILED:
                msg = "Error Code:-103 升级转换流出错，升级失败";
                break;
            case BLUETOOTH_LOST_CONNECT:
                msg = "Error Code:-101 蓝牙断开连接";
                break;
            case CHECK_CRC_ERROR:
                msg = "Error Code:-102 CRC校验出错";
                break;
            case NFC_ERR_CARD_EXIST:
                msg = "Error Code:-5031 卡未离开感应区";
                break;
            case NFC_ERR_RESET:
                msg = "Error Code:-5030 NFC模块复位失败";
                break;
            case NFC_ERR_M1_WRITE:
                msg = "Error Code:-5029 M1卡写块数据操作失败";
                break;
            case NFC_ERR_M1_VALUE:
                msg = "Error Code:-5028 M1卡值操作失败";
                break;
            case NFC_ERR_AUTH:
                msg = "Error Code:-5027 M1卡扇区未授权验证或验证失败";
                break;
            case NFC_ERR_UL:
                msg = "Error Code:-5026 非Ultralight卡";
                break;
            case NFC_ERR_DESFIRE:
                msg = "Error Code:-5025 非DESFire卡";
                break;
            case NFC_ERR_M1:
                msg = "Error Code:-5024 非M1卡";
                break;
            case NFC_ERR_SW:
                msg = "Error Code:-5023 支持ISO7816-4规范卡片未返回有效状态码";
                break;
            case NFC_ERR_TCL:
                msg = "Error Code:-5022 卡片不支持TCL协议";
                break;
            case NFC_ERR_BCC:
                msg = "Error Code:-5021 非接触TypeA卡返回UID时BCC校验错";
                break;
            case NFC_ERR_BYTECOUNT:
                msg = "Error Code:-5020 非接触卡返回字节数不对";
                break;
            case NFC_ERR_BITCOUNT:
                msg = "Error Code:-5019 非接触卡返回位数不对";
                break;
            case NFC_ERR_INVALID_CMD:
                msg = "Error Code:-5018 无效指令";
                break;
            case NFC_ERR_OTHER:
                msg = "Error Code:-5017 其他错误";
                break;
            case NFC_ERR_FRAMING:
                msg = "Error Code:-5016 非接触卡返回错误帧序列";
                break;
            case NFC_ERR_OVERFLOW:
                msg = "Error Code:-5015 非接触读卡模块内部缓冲区溢出";
                break;
            case NFC_ERR_COLL:
                msg = "Error Code:-5014 多卡冲突";
                break;
            case NFC_ERR_CODE:
                msg = "Error Code:-5013 非接触卡返回数据编码不符合规范";
                break;
            case NFC_ERR_CRC:
                msg = "Error Code:-5012 非接触卡返回数据CRC校验错";
                break;
            case NFC_ERR_PARITY:
                msg = "Error Code:-5011 非接触卡返回数据奇偶校验错";
                break;
            case NFC_ERR_TIMEOUT:
                msg = "Error Code:-5010 非接触卡超时未响应";
                break;
            case SFLASH_ERR_ERROR:
                msg = "Error Code:-3005 写入失败";
                break;
            case SFLASH_ERR_BUSY:
                msg = "Error Code:-3004 前台正在使用SFLASH";
                break;
            case SFLASH_ERR_UNCOMPATIBLE:
                msg = "Error Code:-3003 不兼容的FLASH型号";
                break;
            case SFLASH_ERR_ABSENT:
                msg = "Error Code:-3002 SFLASH 不存在";
                break;
            case SFLASH_ERR_PARAERR:
                msg = "Error Code:-3001 参数错误";
                break;
            case ERR_BLE_CONFIG:
                msg = "Error Code:-2003";
                break;
            case ERR_BLE_TIMEOUT:
                msg = "Error Code:-2002";
                break;
            case ERR_BLE_OVERFLOW:
                msg = "Error Code:-2001";
                break;
            case ERR_BLE_MODE:
                msg = "Error Code:-2000";
                break;
            case ERR_CPUFLASH_ERASE:
                msg = "Error Code:-1007";
                break;
            case ERR_CPUFLASH_ADDR:
                msg = "Error Code:-1006";
                break;
            case ERR_CPUFLASH_UNKNOWN:
                msg = "Error Code:-1005";
                break;
            case ERR_CPUFLASH_PARA:
                msg = "Error Code:-1004";
                break;
            case ERR_CPUFLASH_NOINIT:
                msg = "Error Code:-1003";
                break;
            case ERR_CPUFLASH_TIMEOUT:
                msg = "Error Code:-1002";
                break;
            case ERR_CPUFLASH_WRITE:
                msg = "Error Code:-1001";
                break;
            case ERR_CPUFLASH_PAGE:
                msg = "Error Code:-1000";
                break;
            case R30_ERR_PARA:
                msg = "Error Code:-7001 函数输入输出参数错误";
                break;
            case R30_ERR_CONNECT:
                msg = "Error Code:-7002 上位机下发数据有误";
                break;
            case ICCARD_ERRPAR:
                msg = "Error Code:-6001";
                break;
            case ICCARD_TIMEOUT:
                msg = "Error Code:-6002 超时";
                break;
            case ICCARD_POWER:
                msg = "Error Code:-6003 未上电";
                break;
            case ICCARD_PARITY:
                msg = "Error Code:-6004";
                break;
            case ICCARD_TCK:
                msg = "Error Code:-6005";
                break;
            case ICCARD_PROTOCOL:
                msg = "Error Code:-6006";
                break;
            // Reached for ERR_NONE, RETURN_DATA_FORMAT_ERROR, the bases -3000, -5000, -6000 and
            // -7000, and any code not defined here; the text shows ??? in place of the number.
            default:
                msg = "Error Code:??? 未知错误";
                break;
        }
        return msg;
    }

    /**
     * Returns the stored result unchanged, which is null if the thrower passed null.
     */
    public R30Result getResult() {
        return result;
    }

}
