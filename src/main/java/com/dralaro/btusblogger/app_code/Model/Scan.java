/*
 * Keeps the latest readings of a Bluetooth sensor, adding voltage, temperature, humidity and
 * status fields to BaseDevice. fromBroadcast lets the base class parse an advertisement first,
 * then decodes it again with the decoder that matches the detected device type and copies the
 * results in. BroadcastUpdate copies another Scan's readings onto this one. Readings start at
 * sentinels, -1000.0 for measurements and -1 for statuses, until a broadcast supplies them.
 */
package com.dralaro.btusblogger.app_code.Model;

import com.obvania.bluetooth.data.BleDevice;
import com.obvania.bt.BaseDevice;
import com.obvania.bt.DeviceType;
import com.obvania.bt.TemperatureUnitType;
import com.obvania.bt.bt05.Device;

import java.util.Date;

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
    /**
     * Epoch milliseconds of the last successful parse or update; 0 means never.
     */
    private long LastActiveTime = 0;

    @Override
    public boolean fromBroadcast(BleDevice bleDevice) {
        // The base parse must succeed first because it sets the device type tested below.
        if (super.fromBroadcast(bleDevice)) {
            if (super.getDeviceType() == DeviceType.BT05) {
                // BT05 sets only ID, Name, type, version and Temperature, so the other readings
                // keep their sentinels.
                Device device = new Device();
                // If this second decode fails, control reaches the final return false.
                if (device.fromBroadcast(bleDevice)) {
                    this.ID = device.getID();
                    this.Name = device.getName();
                    this.HardwareType = device.getHardwareType();
                    this.Version = device.getVersion();
                    this.Temperature = device.getTemperature();
                    this.LastActiveTime = new Date().getTime();
                    return true;
                }
            } else if (super.getDeviceType() == DeviceType.TempU08) {
                // Fully qualified because the imported name Device already refers to the BT05
                // decoder.
                com.obvania.bt.btusb.Device device = new com.obvania.bt.btusb.Device();
                if (device.fromBroadcast(bleDevice)) {
                    this.ID = device.getID();
                    this.Name = device.getName();
                    this.HardwareType = device.getHardwareType();
                    this.Voltage = device.getVoltage();
                    this.TemperatureUnitTypeID = device.getTemperatureUnitTypeID();
                    this.Temperature = device.getTemperature();
                    this.Humidity = device.getHumidity();
                    this.Locklevel = device.getLocklevel();
                    this.RecordStatus = device.getRecordStatus();
                    this.AlarmStatus = device.getAlarmStatus();
                    // Booleans become flags, e.g. USB plugged in with storage not full gives {1,
                    // 0}.
                    this.DeviceStatus = new int[]{device.getUSBPlugIn() ? 1 : 0, device.getDataFull() ? 1 : 0};
                    this.Version = device.getVersion();
                    this.LastActiveTime = new Date().getTime();
                    return true;
                }
            }
        }
        // Reached when the base parse fails, the type is neither BT05 nor TempU08, or the matching
        // decoder fails.
        return false;
    }

    /**
     * Copies every reading from scan and stamps LastActiveTime with the current time, not scan's time.
     * DeviceStatus is shared, not copied.
     */
    public void BroadcastUpdate(Scan scan) {
        // HardwareType is not copied, so it keeps this object's own value.
        this.Rssi = scan.getRssi();
        this.Name = scan.getName();
        this.ID = scan.getID();
        this.Voltage = scan.getVoltage();
        this.TemperatureUnitTypeID = scan.getTemperatureUnitTypeID();
        this.Temperature = scan.getTemperature();
        // Goes through scan's getter, so an out-of-range stored value such as 105 arrives here as
        // -1000.
        this.Humidity = scan.getHumidity();
        this.Locklevel = scan.getLocklevel();
        this.RecordStatus = scan.getRecordStatus();
        this.AlarmStatus = scan.getAlarmStatus();
        this.DeviceStatus = scan.getDeviceStatus();
        this.Version = scan.getVersion();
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
        // Values outside 0 to 100 read as -1000, e.g. 100.5 gives -1000 while 100 is returned as
        // is.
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

    public int[] getDeviceStatus() {
        // Returns the stored array itself, so a caller's writes to it change this Scan.
        return this.DeviceStatus;
    }

    public long getLastActiveTime() {
        return this.LastActiveTime;
    }
}
