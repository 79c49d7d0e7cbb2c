/*
 * Abstracts Bluetooth LE scanning so callers can start and stop a scan and receive each found
 * device through BleScannerListener.
 */
package com.ixtanix.r30.communication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public interface BleScanner {

    public void startScan(BluetoothAdapter adapter, BleScannerListener listener);
    public void stopScan(BluetoothAdapter adapter);
    interface BleScannerListener {
        void onScanDevice(BluetoothDevice device);
    }


}
