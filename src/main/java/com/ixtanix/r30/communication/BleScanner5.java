/*
 * Adapts BluetoothLeScanner to the BleScanner interface: startScan registers this object as the
 * scan callback, and the device of each single scan result goes to the listener. The scanner and
 * listener are kept from startScan, so stopScan and the callbacks depend on it having run.
 */
package com.ixtanix.r30.communication;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;

import java.util.List;

/**
 * Scanner for API 21 and later, built on BluetoothLeScanner.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BleScanner5 extends ScanCallback implements BleScanner {
    private BleScannerListener listener;
    BluetoothLeScanner scanner;

    @Override
    public void startScan(BluetoothAdapter adapter, BleScannerListener listener) {
        this.listener = listener;
        this.scanner = adapter.getBluetoothLeScanner();
        // Stopping first keeps this callback registered only once, because starting a callback
        // that is already running fails.
        scanner.stopScan(this);
        scanner.startScan(this);

    }

    @Override
    public void stopScan(BluetoothAdapter adapter) {
        // Uses the scanner saved by startScan; before any startScan there is no scan to stop.
        if (scanner != null) {
            scanner.stopScan(this);
        }

    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        // Before startScan there is no listener, and results are dropped.
        if (null != listener) {
            listener.onScanDevice(result.getDevice());
        }

    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        // Batch results are only printed, never passed to the listener.
        System.err.print(results);

    }


    @Override
    public void onScanFailed(int errorCode) {

    }


}
