package com.obvania.bt;

import com.obvania.bluetooth.data.BleDevice;

import java.util.List;

/**
 * Reads and writes a logger's settings over its BLE connection; results go to the callback.
 */
public abstract class ConfigManagerBase {

    protected BleDevice _BleDevice = null;
    protected IConfigCallback _ConfigCallback = null;

    /**
     * Hands over the connection and the callback for every later result. IConfigCallback has one
     * result method for each call declared here.
     */
    public abstract void InitSetting(BleDevice bleDevice, IConfigCallback configCallback);

    public abstract void Notify();

    public abstract void Unlock(String password);

    public abstract void GetDeviceInfo();

    public abstract void SetPassword(int level, String password);

    public abstract void SetDeviceName(String deviceName);

    /**
     * onGetDateTime gives back these same four values in this order.
     */
    public abstract void SetDateTime(int timezone, boolean dst, int dateTimeFormat, long deviceDateTime);

    public abstract void GetDateTime();

    public abstract void SetLogSetting(long interval, long delayTime, boolean repeatStart, boolean fullCoverage,
                                       int temperatureUnit, boolean stopButton, int startMode, long startTime);

    public abstract void GetLogSetting();

    public abstract void SetPDFSetting(String language, boolean showData, String description);

    public abstract void GetPDFSetting();

    public abstract void SetAlarm(List<AlarmSetting> alarmList);

    public abstract void GetAlarm();
}
