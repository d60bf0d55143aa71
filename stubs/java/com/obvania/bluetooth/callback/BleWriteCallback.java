/*
 * Stand-in for the maker's BLE library (outside code that can't be had), written from its callers.
 */
package com.obvania.bluetooth.callback;

import com.obvania.bluetooth.exception.BleException;

/**
 * Result of a characteristic write, delivered on the main thread.
 */
public interface BleWriteCallback {
    void onWriteSuccess(int current, int total, byte[] justWrite);

    void onWriteFailure(BleException exception);
}
