/*
 * Passes a prepared APDU to NfcTagAdapter.send unchanged and returns only the reply's data, as hex
 * text.
 */
package com.ixtanix.nfc.utils;

import com.ixtanix.nfc.NfcException;
import com.ixtanix.nfc.NfcTagAdapter;

import java.io.IOException;

public class NfcReadWriteUtil {

    /**
     * Sends the INITIALIZE FOR LOAD (8050) apdu given and returns the reply's data as hex.
     */
    public static String getFile8050(NfcTagAdapter nfc, String prepare) throws IOException, NfcException {
        return nfc.send(prepare).getStr();
    }
}
