/*
 * Enumerates three card types: Cpu, Tranport and M1.
 */
package com.ixtanix.nfc.utils;

public enum  CardTypeEnum {  //只判断是交通卡、cpu卡、还是M1卡
    Cpu,Tranport,M1
}
