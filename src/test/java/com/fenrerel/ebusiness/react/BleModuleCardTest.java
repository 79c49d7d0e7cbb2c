/*
 * Robolectric tests that drive BleModule's promise methods the way JavaScript does. start places a
 * card in a stub R30 reader, pairs the reader, launches the app and waits for startup; findCard,
 * findCardOnce, removeCard, apdu and m1Write are then called through JsSide.call.
 * R30Reader.current is the reader made last, so tests can swap or take cards between calls without
 * restarting. start, findCard and m1 are also reused by R30M1CardTest.
 */
package com.fenrerel.ebusiness.react;

import static com.dranetro.sharecharge.JsSide.call;
import static com.dranetro.sharecharge.JsSide.idleUntil;
import static com.dranetro.sharecharge.JsSide.launch;
import static com.dranetro.sharecharge.JsSide.module;
import static com.dranetro.sharecharge.JsSide.pairReader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dranetro.sharecharge.JsSide.JsPromise;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.ixtanix.nfc.HexUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.keya.KeyServer;
import stub.r30.CpuCard;
import stub.r30.M1Card;
import stub.r30.R30Reader;

/** Cards found, read, sent APDUs, removed and charged, as JavaScript runs them. */
@RunWith(RobolectricTestRunner.class)
public class BleModuleCardTest {
    /**
     * File 05 of the stub CPU card; its characters 40 to 55, 3100000012345678, are what findCard
     * reports as a plain card's id.
     */
    static final String FILE05 = "0000000000000000000000000000000000000000310000001234567800000000";
    /**
     * File 15 shared by every CPU card here; a transport card's id is taken from its characters 21
     * to 39.
     */
    static final String FILE15 = "0102030405060708091011121314151617181920";
    private BleModule ble;

    /** A reader with the card in its field, the app started. */
    public static BleModule start(Object card, boolean withSam) {
        R30Reader reader = new R30Reader("R30SN0001", withSam);
        reader.place(card);
        pairReader(true);
        BleModule ble = module(launch(), "BleModule");
        // Startup is awaited so that the link is up before the tests make their card calls.
        call(ble::startup);
        return ble;
    }

    public static ReadableMap findCard(BleModule ble) {
        return (ReadableMap) call(ble::findCard).value;
    }

    public static M1Card m1() {
        // An M1 card with balance 1000, used by every M1 test here.
        return M1Card.issue("12345678", "1234000000005678", "11223344", 1000);
    }

    @After
    public void shutdown() {
        // Every test assigns ble, so shutdown needs no null check here.
        ble.shutdown();
        idleUntil(() -> false, 100);
    }

    @Test
    public void findCardReadsM1CardThroughSam() {
        ReadableMap card = findCard(ble = start(m1(), true));
        assertEquals(2, card.getInt("type"));
        assertEquals("3674950902", card.getString("cardId"));
        assertEquals(1000, card.getInt("balance"));
        // The file field is the three issue values followed by 0000, the balance as 00001000 and
        // the date 20291231. m1WriteChargesTheCard shows the 0000 becoming 0001 after one charge.
        assertEquals("12345678" + "1234000000005678" + "11223344" + "0000" + "00001000" + "20291231", card.getString("file"));
        assertNull(card.getString("error"));
    }

    @Test
    public void withoutSamKeysComeFromKeyServerOrReadFails() throws Exception {
        KeyServer server = new KeyServer();
        // Points key lookups at the local stub server; once the server stops, findCard still
        // resolves, but with an error message in place of the balance.
        System.setProperty("keya.server", server.url());
        ble = start(m1(), false);
        assertEquals(1000, findCard(ble).getInt("balance"));
        server.stop();
        assertEquals("读卡发生错误，请检查网络设置", findCard(ble).getString("error"));
    }

    @Test
    public void blackCardSaysSo() {
        M1Card card = m1();
        // Byte 6 of block 24 is set to 4 and re-checksummed, and block 25 receives the same bytes
        // so both copies carry the mark. The read then reports the black-card error.
        card.blocks[24][6] = 4;
        M1Card.checksum(card.blocks[24]);
        card.blocks[25] = card.blocks[24].clone();
        assertEquals("本卡为黑卡", findCard(ble = start(card, true)).getString("error"));
    }

    @Test
    public void findCardReadsTransportPlainAndLockedCpuCards() {
        // A CPU card with a transport application reads as type 1, with the balance 3000 given to
        // withTransport and an id taken from FILE15 characters 21 to 39.
        ble = start(new CpuCard("A1B2C3D4", FILE05, FILE15, 2000).withTransport(FILE15, 3000), true);
        ReadableMap card = findCard(ble);
        assertEquals(1, card.getInt("type"));
        assertEquals(3000, card.getInt("balance"));
        assertEquals(FILE15.substring(21, 40), card.getString("cardId"));
        assertEquals(FILE15, card.getString("file15"));

        // The same card without the transport part reads as type 0, with its own balance of 2000
        // and its id taken from FILE05.
        R30Reader.current.place(new CpuCard("A1B2C3D4", FILE05, FILE15, 2000));
        card = findCard(ble);
        assertEquals(0, card.getInt("type"));
        assertEquals("3100000012345678", card.getString("cardId"));
        assertEquals(2000, card.getInt("balance"));
        assertEquals(FILE05, card.getString("file05"));
        assertEquals(FILE15, card.getString("file15"));

        // A locked application produces an error message in the resolved map, not a rejection.
        R30Reader.current.place(new CpuCard("A1B2C3D4", FILE05, FILE15, 2000).lock());
        assertEquals("应用被锁", findCard(ble).getString("error"));
    }

    @Test
    public void findCardWaitsForACardAndFindCardOnceGivesUp() {
        ble = start(null, true);
        // With no card in the field, findCardOnce rejects at once with code r30.
        assertEquals("r30", call(ble::findCardOnce).code);
        JsPromise promise = new JsPromise();
        ble.findCard(promise);
        // No settle within 300 ms shows that findCard keeps waiting; placing a card afterwards
        // resolves this same promise.
        assertFalse(idleUntil(() -> promise.settled, 300));
        R30Reader.current.place(m1());
        assertEquals(1000, ((ReadableMap) promise.await()).getInt("balance"));
    }

    @Test
    public void removeCardResolvesTrueOnceTheCardHasLeft() {
        ble = start(m1(), true);
        JsPromise promise = new JsPromise();
        ble.removeCard(promise);
        // removeCard stays pending while the card remains and resolves true once take removes it.
        assertFalse(idleUntil(() -> promise.settled, 300));
        R30Reader.current.take();
        assertEquals(true, promise.await());
    }

    @Test
    public void apduAnswersEachEntryOrRejectsTheRefusedOne() {
        findCard(ble = start(new CpuCard("A1B2C3D4", FILE05, FILE15, 2000), true));
        // Each answer is the response data without its status word, so the select answers an empty
        // string and the read answers FILE05.
        ReadableArray answers = (ReadableArray) call(p -> ble.apdu(JavaOnlyArray.of("00A40000023F00", "00b0850000"), p)).value;
        assertEquals(2, answers.size());
        assertEquals("", answers.getString(0));
        assertEquals(FILE05, answers.getString(1));
        // One refused entry rejects the whole call with code nfc and the refused APDU as the
        // message, and none of the earlier answers are returned.
        JsPromise refused = call(p -> ble.apdu(JavaOnlyArray.of("00A40000023F00", "00A4000002DEAD"), p));
        assertEquals("nfc", refused.code);
        assertEquals("00A4000002DEAD", refused.message);

        // A two-byte zero trailer makes the next call reject with code other; the call after it
        // answers normally.
        R30Reader.current.trailer = HexUtil.decodeHex("0000");
        assertEquals("other", call(p -> ble.apdu(JavaOnlyArray.of("00A40000023F00"), p)).code);
        assertEquals(FILE05, ((ReadableArray) call(p -> ble.apdu(JavaOnlyArray.of("00b0850000"), p)).value).getString(0));
    }

    private static JavaOnlyMap charge(String keyb, String his) {
        return charge(keyb, his, 500);
    }

    private static JavaOnlyMap charge(String keyb, String his, int amt) {
        // amt is what gets added to the balance: charge is the same hex in every call here, yet
        // amounts of 500 and 70000 give balances of 1500 and 71500.
        return JavaOnlyMap.of("keyb", keyb, "amt", amt, "his", his,
                "charge", "00000000000000000000000000000500", "validateDate", "20301231");
    }

    @Test
    public void m1WriteChargesTheCard() {
        M1Card card = m1();
        findCard(ble = start(card, true));
        String his1 = "11111111111111111111111111111111";
        assertEquals(0, ((ReadableMap) call(p -> ble.m1Write(charge(card.keyB(), his1), p)).value).getInt("flag"));
        ReadableMap read = findCard(ble);
        assertEquals(1500, read.getInt("balance"));
        // After one charge, the counter goes from 0000 to 0001, the balance from 00001000 to
        // 00001500, and the date becomes the validateDate.
        assertTrue(read.getString("file").endsWith("0001" + "00001500" + "20301231"));
        // The first history record lands in block 12 and the next one in block 13.
        assertEquals(his1, HexUtil.encodeHexStr(card.blocks[12]));

        String his2 = "22222222222222222222222222222222";
        call(p -> ble.m1Write(charge(card.keyB(), his2, 70000), p));
        assertEquals(his2, HexUtil.encodeHexStr(card.blocks[13]));
        assertEquals(71500, findCard(ble).getInt("balance"));
    }

    @Test
    public void m1WriteWithWrongKeyFailsAtStepZeroAndNeedsAFoundCard() {
        M1Card card = m1();
        findCard(ble = start(card, true));
        // Zeroing the key's first 6 bytes gives a wrong key B. The charge fails at step 0 with
        // flag 1 and leaves the balance at 1000.
        String wrongKeyB = "000000000000" + card.keyB().substring(12);
        ReadableMap result = (ReadableMap) call(p -> ble.m1Write(charge(wrongKeyB, "11111111111111111111111111111111"), p)).value;
        assertEquals(1, result.getInt("flag"));
        assertEquals(0, result.getInt("step"));
        assertEquals(1000, findCard(ble).getInt("balance"));

        ble.shutdown();
        // A fresh start with no findCard leaves no found card, so m1Write rejects with code card.
        ble = start(card, true);
        assertEquals("card", call(p -> ble.m1Write(charge(card.keyB(), "11111111111111111111111111111111"), p)).code);
    }
}
