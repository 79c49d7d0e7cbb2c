/*
 * Asks the card for a random value through CpuCard16.getRandom and stores the returned string as
 * data, without activating the card first.
 */
package com.ixtanix.r30.command;

import com.ixtanix.nfc.NfcException;
import com.ixtanix.nfc.utils.CpuCard16;
import com.ixtanix.r30.communication.R30Exception;
import com.ixtanix.r30.communication.R30Nfc;

import java.io.IOException;

public class FindRandomRequest extends R30Adpu {


    @Override
    public void execute(R30Nfc nfc) throws IOException, R30Exception, NfcException {
        // 获取随机数
        String random = CpuCard16.getRandom(nfc);
        setData(random);
    }
}
