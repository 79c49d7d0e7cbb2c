/*
 * Activates the card and gathers what a recharge needs in one pass: a file read while 3F00 is
 * selected, a file read after selecting 3F01, a card random and the balance. All four are bundled
 * into a RechargeInfo stored as data.
 */
package com.ixtanix.r30.command;

import com.ixtanix.nfc.NfcException;
import com.ixtanix.nfc.utils.CpuCard16;
import com.ixtanix.r30.communication.R30Exception;
import com.ixtanix.r30.communication.R30Nfc;

import java.io.IOException;

public class FindRechargeInfoRequest extends R30Adpu {
    public static class RechargeInfo {
        private String file0005;
        private String file0015;
        private String random;
        private int beforeLeft;

        public RechargeInfo(String file0005, String file0015, String random, int beforeLeft) {
            this.file0005 = file0005;
            this.file0015 = file0015;
            this.random = random;
            this.beforeLeft = beforeLeft;
        }

        public String getFile0005() {
            return file0005;
        }

        public String getFile0015() {
            return file0015;
        }

        public String getRandom() {
            return random;
        }

        public int getBeforeLeft() {
            return beforeLeft;
        }
    }

    @Override
    public void execute(R30Nfc nfc) throws IOException, R30Exception, NfcException {
        nfc.iso14443Activate((byte) 0x00, (byte) 0x08, null);
        nfc.send("00A40000023F00");
        String file0005 = nfc.send("00b0850000").getStr();
        // Order matters here: file0005 is read while 3F00 is selected, and file0015 only after
        // 3F01 has been selected.
        nfc.send("00a40000023f01");
        String file0015 = nfc.send("00b0950000").getStr();
        // The random comes from a raw GET CHALLENGE sent here, before the balance read, not from
        // CpuCard16.getRandom.
        String random = nfc.send("0084000004").getStr();
        int beforeLeft = CpuCard16.getBalance(nfc);
        setData(new RechargeInfo(file0005, file0015, random, beforeLeft));
    }
}
