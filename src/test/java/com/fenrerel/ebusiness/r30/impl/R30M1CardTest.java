/*
 * Robolectric tests of how the M1 read path handles card ids and damaged blocks, run through
 * BleModule against the stub reader and card. One further test drives R30M1 directly over an
 * R30Client. The card's blocks array is indexed as sector times four plus block: blocks[24] and
 * blocks[25] are sector 6 blocks 0 and 1, and blocks[9] and blocks[10] are sector 2 blocks 1 and
 * 2.
 */
package com.fenrerel.ebusiness.r30.impl;

import static com.dranetro.sharecharge.JsSide.idleUntil;
import static com.dranetro.sharecharge.JsSide.pairReader;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.facebook.react.bridge.ReadableMap;
import com.fenrerel.ebusiness.react.BleModule;
import com.fenrerel.ebusiness.react.BleModuleCardTest;
import com.ixtanix.nfc.HexUtil;
import com.ixtanix.r30.communication.R30Client;
import com.ixtanix.r30.m1.R30M1;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.r30.M1Card;
import stub.r30.R30Reader;

/**
 * R30M1Card's rules: the card id's digit swaps, and the repair of a card torn mid-write; R30M1's
 * sector authentication beneath them.
 */
@RunWith(RobolectricTestRunner.class)
public class R30M1CardTest {
    private BleModule ble;

    @After
    public void shutdown() {
        // ble stays null when a test never starts BleModule, as in the test that uses R30M1
        // directly.
        if (ble == null) {
            return;
        }
        ble.shutdown();
        // Idles for 100 ms so that work queued by shutdown finishes before the next test starts.
        idleUntil(() -> false, 100);
    }

    private ReadableMap read(M1Card card) {
        // Each read starts a fresh app with a SAM-equipped reader that holds this card.
        ble = BleModuleCardTest.start(card, true);
        return BleModuleCardTest.findCard(ble);
    }

    @Test
    public void cardIdSwapsAndReplacesDigits() {
        // 0x12345678 = 0305419896: swap 0-4, 1-3, 2-7, 5-9, 6-8, then trade 1/2, 3/4, 5/6, 7/8, 9/0
        assertEquals("3674950902", R30M1Card.convertCardId(HexUtil.decodeHex("12345678")));
    }

    @Test
    public void tornSector6Block0IsCopiedFromBlock1() {
        M1Card card = BleModuleCardTest.m1();
        // Flips one bit of block 24 without calling M1Card.checksum, so it no longer matches block
        // 25. The read must still succeed and copy block 25 over block 24.
        card.blocks[24][15] ^= 1;
        ReadableMap read = read(card);
        assertNull(read.getString("error"));
        assertArrayEquals(card.blocks[25], card.blocks[24]);
    }

    @Test
    public void tornBalanceBlockIsRestoredFromItsBackup() {
        M1Card card = BleModuleCardTest.m1();
        // Block 25 gets new, re-checksummed content and block 9 is wiped. After the read, block 9
        // equals block 10, block 24 equals block 25, and the balance is still the issued 1000.
        card.blocks[25][1] = 7;
        M1Card.checksum(card.blocks[25]);
        card.blocks[9] = new byte[16];
        ReadableMap read = read(card);
        assertEquals(1000, read.getInt("balance"));
        assertArrayEquals(card.blocks[10], card.blocks[9]);
        assertArrayEquals(card.blocks[25], card.blocks[24]);
    }

    @Test
    public void cardTornBeyondRepairIsRefused() {
        M1Card card = BleModuleCardTest.m1();
        card.blocks[24][15] ^= 1;
        // Both copies are now damaged, in different bits, so neither can restore the other and the
        // read reports an error message instead of card data.
        card.blocks[25][15] ^= 2;
        assertEquals("卡片信息非法", read(card).getString("error"));
    }

    @Test
    public void writeAfterKeyAReadOfAnotherSectorAuthenticatesAgain() throws Exception {
        M1Card card = BleModuleCardTest.m1();
        new R30Reader("R30SN0001", false).place(card);
        pairReader(true);
        R30Client client = new R30Client(RuntimeEnvironment.getApplication(), null);
        client.startup();
        R30M1 m1 = new R30M1(HexUtil.decodeHex("12345678"), client.getNfc());
        m1.setKeyA(0, HexUtil.decodeHex("A0A1A2A3A4A5"));
        // keyB() is hex, and its first 12 characters are the 6-byte key used for sector 1.
        m1.setKeyB(1, HexUtil.decodeHex(card.keyB().substring(0, 12)));
        m1.writeBlock(1, 1, new byte[16]);
        // Reading sector 0 authenticates there with key A, so the next write to sector 1 must
        // authenticate again with key B. blocks[5], which is sector 1 block 1, holding 1 proves
        // that the second write landed.
        m1.readBlock(0, 0);
        m1.writeBlock(1, 1, HexUtil.decodeHex("01000000000000000000000000000000"));
        assertEquals(1, card.blocks[5][0]);
        client.shutdown();
    }
}
