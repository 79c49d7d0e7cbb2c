/*
 * Takes every NFC event and always reports it as fully handled.
 */
package com.ixtanix.nfc;

public class NfcReader implements NfcListener {

    @Override
    public boolean onNfcEvent(NfcTagAdapter adapter) {
        return true;
    }

}
