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
public class BleSanner5 extends ScanCallback implements BleScanner {
    private BleScannerListener listener;
    BluetoothLeScanner scaner;

    @Override
    public void startScan(BluetoothAdapter adapter, BleScannerListener listener) {
        this.listener = listener;
        this.scaner = adapter.getBluetoothLeScanner();
        // Stopping first keeps this callback registered only once, because starting a callback
        // that is already running fails.
        scaner.stopScan(this);
        scaner.startScan(this);

    }

    @Override
    public void stopScan(BluetoothAdapter adapter) {
        // Uses the scanner saved by startScan; before any startScan there is no scan to stop.
        if (scaner != null) {
            scaner.stopScan(this);
        }

    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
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
