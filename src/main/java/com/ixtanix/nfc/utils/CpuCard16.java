/*
 * Sends fixed APDUs through NfcTagAdapter.send and reads the hex data of the replies to get the
 * balance, a random and the card id.
 */
package com.ixtanix.nfc.utils;

import com.ixtanix.nfc.NfcException;
import com.ixtanix.nfc.NfcTagAdapter;

import java.io.IOException;

/**
 * Reads of a CPU card's purse application (3F01).
 */
public class CpuCard16 {

    public static int getBalance(NfcTagAdapter nfc) throws IOException, NfcException {
        // The data is parsed as one hex number, so 000003E8 gives 1000; a value of 80000000 or
        // more does not fit an int and throws NumberFormatException.
        return Integer.parseInt(nfc.send("805C000204").getStr(), 16);
    }

    public static String getRandom(NfcTagAdapter nfc) throws IOException, NfcException {
        return nfc.send("0084000004").getStr();
    }

    /**
     * The card id in file 0005 of 3F00 (hex characters 40 to 55), read as R30CpuCard reads it,
     * and then 3F01 selected again.
     */
    public static String getCardId(NfcTagAdapter nfc) throws IOException, NfcException {
        nfc.send("00A40000023F00");
        // The reply needs at least 28 data bytes, 56 hex characters, or substring throws.
        String cardId = nfc.send("00b0850000").getStr().substring(40, 56);
        nfc.send("00a40000023f01");
        return cardId;
    }
}
