/*
 * Stand-in for the maker's BLE library (outside code that can't be had), written from its callers.
 */
package com.obvania.bluetooth.callback;

import com.obvania.bluetooth.exception.BleException;

/**
 * Notification set-up result and the notified values, delivered on the main thread.
 */
public interface BleNotifyCallback {
    void onNotifySuccess();

    void onNotifyFailure(BleException exception);

    void onCharacteristicChanged(byte[] data);
}
