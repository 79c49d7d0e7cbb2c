/*
 * Finds the reader over Bluetooth LE and opens a GATT connection to it. startup either turns the
 * adapter on or starts a scan. Each scan result reaches onScanDevice, which stops the scan and
 * connects when the address matches the fixed one. connect(String) does the same for a given
 * address and reuses the existing GATT client when the address is the same. The GATT client in
 * mBluetoothGatt is shared by those paths and by cleanup, which stops scanning and releases it.
 */
package com.ixtanix.r30.communication;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.fenrerel.utils.MessageUtil;

import java.io.IOException;

/**
 * 蓝牙传输
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class R30Ble implements R30NetAdapter, BleScanner.BleScannerListener {
    public final static String TAG = "R30Ble";
    private R30NetAdapterListener listener;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGattService mBluetoothGattService;
    private final Context context;
    /**
     * Chosen once by SDK level in the constructor and used for every start and stop of scanning.
     */
    private BleScanner scanner;

    public R30Ble(Context context, R30NetAdapterListener listener) {
        mBluetoothManager = (BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE);

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        this.context = context;
        adapterListener = listener;

        // Devices on Lollipop (API 21) or later get BleScanner5; older ones get the
        // LeScanCallback-based BleScanner4.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanner = new BleScanner5();
        } else {
            scanner = new BleScanner4();
        }
    }

    private R30NetAdapterListener adapterListener;

    @Override
    public void startup() throws Exception {
        // An adapter that is off is only turned on and no scan starts, so startup must be called
        // again once Bluetooth is on.
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        } else {
            connect();
        }
    }

    private void connect() {
        // Scan results come back to onScanDevice because this object is passed as the listener.
        scanner.startScan(mBluetoothAdapter, this);
    }

    @Override
    public void shutdown() {
        cleanup();
    }

    /**
     * Stops the scan and disconnects and closes the GATT client.
     */
    @Override
    public void cleanup() {
        scanner.stopScan(mBluetoothAdapter);
        // The null check lets cleanup run when no connection was ever made. Clearing the field
        // makes the next connect build a new GATT client instead of reusing a closed one.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    @Override
    public byte[] send(byte[] data) throws IOException {
        return new byte[0];
    }


    /**
     * Receives the GATT events for every client that connectGatt creates in this class.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, final int status, final int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            System.err.println("State changed!" + status + ":" + newState);

            // The status and state checks run only when MessageUtil invokes this listener, not
            // directly inside the callback.
            MessageUtil.sendMessage(new MessageUtil.IMessageListener() {

                @Override
                public void onMessage(int message) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {

                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            // A successful connection leads to service discovery, whose result is
                            // reported to onServicesDiscovered.
                            mBluetoothGatt.discoverServices();
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                        }
                    }
                }
            });


        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            byte[] datas = characteristic.getValue();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }
    };
    /**
     * Current GATT client; null before the first connection and after cleanup.
     */
    private BluetoothGatt mBluetoothGatt;
    private String mBluetoothDeviceAddress;

    /**
     * 连接
     */
    public boolean connect(String address) {
        // Scanning stops before connecting, whichever path is taken below.
        scanner.stopScan(mBluetoothAdapter);
        // Reuse path: the address matches the last one and a client still exists, so that client
        // reconnects and no new one is made.
        if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            scanner.stopScan(mBluetoothAdapter);
            mBluetoothGatt.connect();
            return true;
        }

        // getRemoteDevice throws IllegalArgumentException for a malformed address, and this method
        // does not catch it.
        final BluetoothDevice device = mBluetoothAdapter
                .getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }

        // With autoConnect false this is a direct connection attempt. A GATT client held for
        // another address is closed first.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
        Log.d(TAG, "Trying to create a new connection.");

        // Recording the address lets a later call with the same address take the reuse path.
        mBluetoothDeviceAddress = address;
        return true;


    }

    @Override
    public void onScanDevice(BluetoothDevice device) {
        System.err.println(device.getAddress() + ":" + device.getName());

        // Only this fixed address is connected; other devices are only printed and scanning goes
        // on.
        if ("AB:90:78:56:34:12".equals(device.getAddress())) {

            scanner.stopScan(mBluetoothAdapter);
            // Unlike connect(String), there is no reuse check here: any existing client is closed
            // and a new one is made.
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
            }
            mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
            mBluetoothDeviceAddress = device.getAddress();

        }
    }
}
