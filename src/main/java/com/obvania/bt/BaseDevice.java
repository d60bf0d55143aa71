package com.obvania.bt;

import com.obvania.bluetooth.data.BleDevice;
import com.obvania.bluetooth.utils.HexUtil;
import com.obvania.utils.BroadcastPacketsUtil;

import java.util.List;

/**
 * Fields every logger shares; fromBroadcast fills the MAC, RSSI and name from the scan and tells
 * the logger type from the scan record.
 */
public class BaseDevice implements IDevice {

    public String ID;
    public String Name;
    public String Mac;
    public String HardwareType;
    public String Version;
    /**
     * This stays -1000 until fromBroadcast copies the scan's RSSI.
     */
    public int Rssi = -1000;
    private DeviceType DeviceTypeID = DeviceType.Unknown;

    @Override
    public boolean fromBroadcast(BleDevice bleDevice) {
        if (bleDevice == null) {
            return false;
        }
        Mac = bleDevice.getMac();
        Rssi = bleDevice.getRssi();
        Name = bleDevice.getName();

        // The hex is upper-cased so the prefix and fragment checks below do not depend on
        // HexUtil's letter case.
        String record = HexUtil.formatHexString(bleDevice.getScanRecord()).toUpperCase();
        List<String> listFF = BroadcastPacketsUtil.GetScanParam(record, "FF");
        // Only the first FF fragment is checked, and a 2308 prefix there wins over a 16 fragment.
        // When nothing matches, the type is left as it was and the result is false.
        if (listFF != null && listFF.get(0).toUpperCase().startsWith("2308")) {
            DeviceTypeID = DeviceType.TempU08;
            return true;
        }
        if (BroadcastPacketsUtil.GetScanParam(record, "16") != null) {
            DeviceTypeID = DeviceType.BT05;
            return true;
        }
        return false;
    }

    public String getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }

    public String getMac() {
        return Mac;
    }

    public String getHardwareType() {
        return HardwareType;
    }

    public String getVersion() {
        return Version;
    }

    public int getRssi() {
        return Rssi;
    }

    public DeviceType getDeviceType() {
        return DeviceTypeID;
    }
}
