package com.dralaro.btusblogger.app_code.Model;

import com.obvania.bluetooth.data.BleDevice;
import com.obvania.bt.BaseDevice;
import com.obvania.bt.DeviceType;
import com.obvania.bt.TemperatureUnitType;
import com.obvania.bt.bt05.Device;

import java.util.Date;

/**
 * Unset readings hold sentinels: -1000 for doubles, -1 for ints, and TemperatureUnitType.C.
 */
public class Scan extends BaseDevice {
    private double Voltage = -1000.0D;
    private TemperatureUnitType TemperatureUnitTypeID = TemperatureUnitType.C;
    private double Temperature = -1000.0D;
    private double Humidity = -1000.0D;
    private int Locklevel = -1;
    private int RecordStatus = -1;
    private int AlarmStatus = -1;
    //USBStatus,DataFull
    private int[] DeviceStatus = {-1, -1};
    private long LastActiveTime = 0;

    @Override
    public boolean fromBroadcast(BleDevice mBleDevice) {
        if (super.fromBroadcast(mBleDevice)) {
            // Only BT05 and TempU08 are decoded. Any other type returns false and changes no
            // field.
            if (super.getDeviceType() == DeviceType.BT05) {
                // BT05 sets only ID, Name, type, version and Temperature, so the other readings
                // keep their sentinels.
                Device _raw = new Device();
                if (_raw.fromBroadcast(mBleDevice)) {
                    this.ID = _raw.getID();
                    this.Name = _raw.getName();
                    this.HardwareType = _raw.getHardwareType();
                    this.Version = _raw.getVersion();
                    this.Temperature = _raw.getTemperature();
                    // Wall-clock milliseconds at decode time, not a time reported by the device.
                    this.LastActiveTime = new Date().getTime();
                    return true;
                }
            } else if (super.getDeviceType() == DeviceType.TempU08) {
                com.obvania.bt.btusb.Device _raw = new com.obvania.bt.btusb.Device();
                if (_raw.fromBroadcast(mBleDevice)) {
                    this.ID = _raw.getID();
                    this.Name = _raw.getName();
                    this.HardwareType = _raw.getHardwareType();
                    this.Voltage = _raw.getVoltage();
                    this.TemperatureUnitTypeID = _raw.getTemperatureUnitTypeID();
                    this.Temperature = _raw.getTemperature();
                    this.Humidity = _raw.getHumidity();
                    this.Locklevel = _raw.getLocklevel();
                    this.RecordStatus = _raw.getRecordStatus();
                    this.AlarmStatus = _raw.getAlarmStatus();
                    this.DeviceStatus = new int[]{_raw.getUSBPlugIn() ? 1 : 0, _raw.getDataFull() ? 1 : 0};
                    this.Version = _raw.getVersion();
                    this.LastActiveTime = new Date().getTime();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies every reading from _o and stamps LastActiveTime with the current time, not _o's time.
     * DeviceStatus is shared, not copied.
     */
    public void BroadcastUpdate(Scan _o) {
        this.Rssi = _o.getRssi();
        this.Name = _o.getName();
        this.ID = _o.getID();
        this.Voltage = _o.getVoltage();
        this.TemperatureUnitTypeID = _o.getTemperatureUnitTypeID();
        this.Temperature = _o.getTemperature();
        // Goes through _o's getter, so an out-of-range stored value such as 105 arrives here as
        // -1000.
        this.Humidity = _o.getHumidity();
        this.Locklevel = _o.getLocklevel();
        this.RecordStatus = _o.getRecordStatus();
        this.AlarmStatus = _o.getAlarmStatus();
        this.DeviceStatus = _o.getDeviceStatus();
        this.Version = _o.getVersion();
        this.LastActiveTime = new Date().getTime();
    }

    public double getVoltage() {
        return this.Voltage;
    }

    public TemperatureUnitType getTemperatureUnitTypeID() {
        return this.TemperatureUnitTypeID;
    }

    public double getTemperature() {
        return this.Temperature;
    }

    public double getHumidity() {
        // Values outside 0..100, including the -1000 sentinel, come back as -1000.
        if (this.Humidity < 0 || this.Humidity > 100)
            return -1000;
        return this.Humidity;
    }

    public int getLocklevel() {
        return this.Locklevel;
    }

    public int getRecordStatus() {
        return this.RecordStatus;
    }

    public int getAlarmStatus() {
        return this.AlarmStatus;
    }

    /**
     * Returns the internal array, so a caller that writes to it changes this Scan.
     */
    public int[] getDeviceStatus() {
        return this.DeviceStatus;
    }

    public long getLastActiveTime() {
        return this.LastActiveTime;
    }
}
