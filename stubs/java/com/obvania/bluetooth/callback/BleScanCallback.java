/*
 * Stand-in for the maker's BLE library (outside code that can't be had), written from its callers.
 */
package com.obvania.bluetooth.callback;

import com.obvania.bluetooth.data.BleDevice;

import java.util.List;

/**
 * Scan events, delivered on the main thread except onScanStarted.
 */
public interface BleScanCallback {
    void onScanStarted(boolean success);

    void onScanning(BleDevice bleDevice);

    void onScanFinished(List<BleDevice> scanResultList);
}
