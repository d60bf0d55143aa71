/*
 * Stand-in for the maker's BLE library (outside code that can't be had), written from its callers.
 */
package com.obvania.bluetooth.callback;

import android.bluetooth.BluetoothGatt;

import com.obvania.bluetooth.data.BleDevice;
import com.obvania.bluetooth.exception.BleException;

/**
 * Connection events, delivered on the main thread.
 */
public interface BleGattCallback {
    void onStartConnect();

    void onConnectFail(BleDevice bleDevice, BleException exception);

    void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status);
}
