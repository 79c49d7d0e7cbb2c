/*
 * Reads file 8050 through NfcReadWriteUtil with the prepare string given at construction, then
 * derives the next transaction index from it and stores both in a Struct8050 as data.
 */
package com.ixtanix.r30.command;

import com.ixtanix.nfc.NfcException;
import com.ixtanix.nfc.utils.NfcReadWriteUtil;
import com.ixtanix.r30.communication.R30Exception;
import com.ixtanix.r30.communication.R30Nfc;

import java.io.IOException;

public class Find8050Request extends R30Adpu {


    public static class Struct8050 {
        private String file8050;
        private String nextTransIndex;

        public Struct8050(String file8050, String nextTransIndex) {
            this.file8050 = file8050;
            this.nextTransIndex = nextTransIndex;
        }

        public String getNextTransIndex() {
            return nextTransIndex;
        }

        public String getFile8050() {
            return file8050;
        }
    }

    private String prepare;

    public Find8050Request(String prepare) {
        this.prepare = prepare;
    }

    @Override
    public void execute(R30Nfc nfc) throws IOException, R30Exception, NfcException {
        String file8050 = NfcReadWriteUtil.getFile8050(nfc, prepare);
        // Characters 8 to 11 hold a four-digit hex index, and a file shorter than 12 characters
        // makes substring throw. Example: 00FF gives 255, plus one is 256, hex 100, padded to
        // 0100; FFFF gives 65536, hex 10000, five digits, so no padding is added.
        String transIndex = file8050.substring(8, 12);
        int index = Integer.parseInt(transIndex, 16) + 1;
        transIndex = Integer.toHexString(index);
        while (transIndex.length() < 4) {
            transIndex = "0" + transIndex;
        }

        setData(new Struct8050(file8050, transIndex));
    }
}
