/*
 * Scans with the BluetoothAdapter LeScanCallback API, registering itself as the callback and
 * passing each reported device to the listener set by startScan until stopScan clears it.
 */
package com.ixtanix.r30.communication;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleScanner4 implements BleScanner , BluetoothAdapter.LeScanCallback{
    private BleScannerListener listener;

    @Override
    public void startScan(BluetoothAdapter adapter, BleScannerListener listener) {
        this.listener = listener;
        // Stopping this same callback first lets startScan be called while a scan is running; the
        // scan then restarts with the new listener.
        adapter.stopLeScan(this);
        adapter.startLeScan(this);
    }

    @Override
    public void stopScan(BluetoothAdapter adapter) {
        adapter.stopLeScan(this);
        listener = null;
    }

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
        // A result may still arrive after stopScan has dropped the listener.
        BleScannerListener listener = this.listener;
        if (null != listener) {
            listener.onScanDevice(bluetoothDevice);
        }

    }
}
