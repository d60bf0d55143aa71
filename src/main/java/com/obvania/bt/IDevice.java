package com.obvania.bt;

import com.obvania.bluetooth.data.BleDevice;

/**
 * A logger that can be read from its advertisement.
 */
public interface IDevice {
    /**
     * BaseDevice returns false for null and for advertisements it does not recognise.
     */
    boolean fromBroadcast(BleDevice bleDevice);
}
