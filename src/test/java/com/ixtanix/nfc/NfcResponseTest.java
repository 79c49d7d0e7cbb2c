/*
 * Only a trailing 9000 passes validate, which then returns the data without the status word; 6283
 * throws an NfcException whose getSw is fixed at -31902.
 */
package com.ixtanix.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class NfcResponseTest {

    @Test
    public void dataComesWithoutTheStatusWordAndOnlyNineThousandPasses() throws NfcException {
        assertEquals("0102", new NfcResponse(HexUtil.decodeHex("01029000")).validate().getStr());
        try {
            new NfcResponse(HexUtil.decodeHex("01026283")).validate();
            fail("6283 passed");
        } catch (NfcException e) {
            assertEquals(-31902, e.getSw());
        }
    }
}
