/*
 * Stand-in for the maker's BLE library (outside code that can't be had), written from its callers.
 */
package com.obvania.bluetooth.data;

public enum BleScanState {
    STATE_IDLE,
    STATE_SCANNING
}
