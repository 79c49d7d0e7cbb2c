/*
 * Robolectric tests of BleModule's connection life. They cover startup's ids with and without a
 * SAM, a failed startup recovered by a Bluetooth state broadcast, rejection after shutdown, and
 * the bleDisconnect event when the link drops. start only builds the reader and launches the app,
 * so each test calls startup itself. R30Reader.current.links counts the connections made to the
 * stub reader.
 */
package com.fenrerel.ebusiness.react;

import static com.dranetro.sharecharge.JsSide.call;
import static com.dranetro.sharecharge.JsSide.idleUntil;
import static com.dranetro.sharecharge.JsSide.launch;
import static com.dranetro.sharecharge.JsSide.module;
import static com.dranetro.sharecharge.JsSide.pairReader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.dranetro.sharecharge.JsSide;
import com.dranetro.sharecharge.MainActivity;
import com.facebook.react.bridge.ReadableMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.r30.M1Card;
import stub.r30.R30Reader;

/** Startup, shutdown and the disconnect event, as JavaScript runs them. */
@RunWith(RobolectricTestRunner.class)
public class BleModuleLinkTest {
    private BleModule ble;

    private BleModule start(boolean withSam, boolean bluetoothOn) {
        // No card is placed; the tests reach this reader later through R30Reader.current.
        new R30Reader("R30SN0001", withSam);
        pairReader(bluetoothOn);
        MainActivity activity = launch();
        return ble = module(activity, "BleModule");
    }

    @After
    public void shutdown() {
        ble.shutdown();
        idleUntil(() -> false, 100);
    }

    @Test
    public void startupResolvesSerialAndHardwareIdWithAndWithoutSam() {
        for (boolean withSam : new boolean[]{true, false}) {
            start(withSam, true);
            ReadableMap ids = (ReadableMap) call(ble::startup).value;
            assertEquals("R30SN0001", ids.getString("devId"));
            // hardwareId is the Bluetooth device name set by pairReader, while devId is the
            // reader's serial.
            assertEquals("R30-0001", ids.getString("hardwareId"));
            // Each round shuts down before the next one starts a fresh app, and the @After shuts
            // down the last round again.
            ble.shutdown();
        }
    }

    @Test
    public void bluetoothOffFailsThenTurningOnConnects() {
        start(false, false);
        // With Bluetooth off, startup rejects with startupFail.
        assertEquals("startupFail", call(ble::startup).code);
        int links = R30Reader.current.links;
        pairReader(true);
        // The STATE_ON broadcast alone must make the module connect again, which shows up as
        // exactly one more link on the reader.
        MainActivity.instance.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertTrue(idleUntil(() -> R30Reader.current.links == links + 1, 5000));
        // With no card in the field findCardOnce still rejects, but any code other than io shows
        // the link is usable.
        assertNotEquals("io", call(ble::findCardOnce).code);
    }

    @Test
    public void afterShutdownCallsRejectIo() {
        start(true, true);
        call(ble::startup);
        ble.shutdown();
        // Lets the work queued by shutdown finish before the next call.
        idleUntil(() -> false, 200);
        assertEquals("io", call(ble::findCard).code);
    }

    @Test
    public void droppedLinkEmitsBleDisconnect() throws Exception {
        start(true, true);
        call(ble::startup);
        R30Reader.current.place(M1Card.issue("12345678", "1234000000005678", "11223344", 1000));
        R30Reader.current.drop();
        // Allows up to 15 seconds for the dropped link to be noticed and reported.
        assertTrue(idleUntil(() -> !JsSide.context(MainActivity.instance).getEmittedEvents().isEmpty(), 15000));
        // bleDisconnect must be the first event emitted to JavaScript.
        assertEquals("bleDisconnect", JsSide.context(MainActivity.instance).getEmittedEvents().get(0).getKey());
    }
}
