/*
 * Stand-in for the maker's BLE library (outside code that can't be had), written from its callers.
 */
package com.obvania.bluetooth.Advertise;

import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.os.ParcelUuid;

/**
 * Advertises a service UUID, with its service data when given, through BluetoothLeAdvertiser.
 */
public class BleAdvertise {

    private final BluetoothManager bluetoothManager;
    private final AdvertiseCallback callback;

    public BleAdvertise(BluetoothManager bluetoothManager, AdvertiseCallback callback) {
        this.bluetoothManager = bluetoothManager;
        this.callback = callback;
    }

    public void startAction(String uuid, byte[] data) {
        BluetoothLeAdvertiser advertiser = bluetoothManager.getAdapter().getBluetoothLeAdvertiser();
        if (advertiser == null) {
            callback.onStartFailure(AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED);
            return;
        }
        ParcelUuid serviceUuid = ParcelUuid.fromString(uuid);
        AdvertiseData.Builder advertiseData = new AdvertiseData.Builder().addServiceUuid(serviceUuid);
        if (data != null) {
            advertiseData.addServiceData(serviceUuid, data);
        }
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setConnectable(false)
                .build();
        advertiser.startAdvertising(settings, advertiseData.build(), callback);
    }

    public void stopAction() {
        BluetoothLeAdvertiser advertiser = bluetoothManager.getAdapter().getBluetoothLeAdvertiser();
        if (advertiser != null) {
            advertiser.stopAdvertising(callback);
        }
    }
}
