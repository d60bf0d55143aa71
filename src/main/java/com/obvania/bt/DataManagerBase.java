package com.obvania.bt;

import com.obvania.bluetooth.data.BleDevice;

/**
 * Downloads a logger's records over its BLE connection; results go to the callback.
 */
public abstract class DataManagerBase {

    protected BleDevice _BleDevice = null;
    protected IDataCallback _DataCallback = null;

    /**
     * Hands over the connection and the callback. IDataCallback has one result for each call here,
     * plus onProgress and onData for the download itself.
     */
    public abstract void InitSetting(BleDevice bleDevice, IDataCallback dataCallback);

    public abstract void Notify();

    public abstract void Unlock(String password);

    public abstract void GetLogStatus();

    public abstract void SetConfig(long defaultStartTime, long defaultStopTime);

    public abstract void RequestDataInfo();

    public abstract void GetAlarm();

    public abstract void GetMark();

    public abstract void Receive(boolean isOpen);

    public abstract void SetPassword(int index, String password);

    public abstract void SetFligthMode();

    public abstract void SetStart();

    public abstract void SetStop();

    public abstract void SetMark();
}
