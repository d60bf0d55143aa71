package com.dralaro.btusblogger;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.ConfigProfileCache;
import com.dralaro.btusblogger.app_code.DeviceInfoCache;
import com.dralaro.btusblogger.app_code.Model.Report;
import com.obvania.bluetooth.BleManager;
import com.obvania.bluetooth.utils.HexUtil;
import com.obvania.bt.AlarmSetting;
import com.obvania.bt.DeviceType;
import com.obvania.bt.LoggingData;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test data: scan records, seeded reports and registered loggers, and a clean slate between tests
 * (the app's folders stay fixed for the whole run, as on a phone).
 */
public class Fixtures {

    /**
     * This is the base time in ms for seeded reports; each sample adds 60000.
     */
    public static final long T0 = 1767225600000L; // 2026/01/01 00:00:00 UTC

    public static String fragment(String type, String hexData) {
        // The length byte counts the type byte plus the data bytes: "0102" with FF gives
        // "03FF0102".
        return String.format("%02X", hexData.length() / 2 + 1) + type + hexData;
    }

    /**
     * A TempU08 manufacturer fragment: hardware 01, version 1.02, ID "BT" + the 10 hex digits,
     * voltage byte 64, then flags, alarm, unit and the temperature low and high bytes.
     */
    public static String tempU08(String idDigits, String flags, String alarm, String unit, String low, String high) {
        return fragment("FF", "2308" + "01" + "0102" + "00" + "4254" + idDigits + "64" + flags + alarm + unit + low + high);
    }

    public static String name(String name) {
        // The name's bytes use the platform's default charset.
        return fragment("FF", "0000" + HexUtil.formatHexString(name.getBytes()) + "FFFF");
    }

    /**
     * A phone with BLE and Bluetooth on.
     */
    public static void bluetoothOn() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * Hands a scan record to every running LE scan, as the radio would, and runs the main looper.
     */
    public static void advertise(String mac, String record) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // This waits until the app has an LE scan running, or the record would reach no one; it
        // fails after 15 s.
        waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // The record is zero-padded to 62 bytes; a record longer than that throws in arraycopy.
        byte[] bytes = new byte[62];
        byte[] data = HexUtil.hexStringToBytes(record);
        System.arraycopy(data, 0, bytes, 0, data.length);
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            // Every advertised record reports an RSSI of -75.
            callback.onLeScan(device, -75, bytes);
        }
        // Runs what the callbacks posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void register(String mac, String id, String name) {
        DeviceInfoCache cache = new DeviceInfoCache(mac);
        cache.setId(id);
        cache.setName(name);
        cache.setHardwareType("01");
        cache.setVersion("1.02");
        // The logger is stored, so app.onCreate in AppStartTest loads it into AppDeviceBindList.
        cache.SubmitChange();
    }

    /**
     * A 60 s report of the given temperatures, the third sample a mark, with alarm group 1 (L 2.0,
     * H 8.0, continuous, 120 s delay).
     */
    public static Report report(String deviceId, String serialId, double... temperatures) {
        Report report = new Report();
        report.DeviceID = deviceId;
        report.SerialID = serialId;
        report.DeviceTypeID = DeviceType.TempU08;
        report.DeviceName = "Fridge";
        report.Version = "1.02";
        report.Mac = "C8:FD:19:00:00:01";
        report.LoggingInterval = 60;
        report.StartDelay = 120;
        report.StartMode = 1;
        report.RecordStatus = 2;
        report.Description = "Route A";
        report.BeginTime = T0;
        // Samples are 60 s apart: 5 temperatures give EndTime T0 + 240000 and TotalTime 240 s.
        report.EndTime = T0 + (temperatures.length - 1) * 60000L;
        report.TotalCount = temperatures.length;
        report.TotalTime = (temperatures.length - 1) * 60L;
        // These summary values are fixed; they are not computed from the temperatures.
        report.T_Max = 9.5;
        report.T_Min = 1.5;
        report.T_Average = 5.0;
        report.MKT = 5.2;
        // CreateTime is one interval after the last sample.
        report.CreateTime = T0 + temperatures.length * 60000L;
        for (int i = 0; i < temperatures.length; i++) {
            // IDs start at 1 and humidity is -1000. Only index 2 is a Mark, so fewer than three
            // temperatures give no mark.
            report.DataList.add(new LoggingData(i + 1, temperatures[i], -1000, i == 2 ? LoggingData.DataType.Mark : LoggingData.DataType.Normal, T0 + i * 60000L));
        }
        report.AlarmList.add(new AlarmSetting(true, 2.0, true, 8.0, 0, 120, 0, 120));
        return report;
    }

    /**
     * Runs the main looper until the condition holds, for pages that load on a worker thread.
     */
    public static void waitFor(BooleanSupplier condition) {
        // This allows 15 s of wall-clock time, checking every 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs already-posted work before the first check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
    }

    /**
     * Stores the report as the app does and gives its ID.
     */
    public static int seed(Report report) {
        AppBase.getReportHelperInstance().Create(report);
        // The new ID is taken as the largest stored ID, so this relies on a new report getting the
        // highest one; 0 if nothing is stored.
        int id = 0;
        for (Report stored : AppBase.getReportHelperInstance().GetReports(0, 0)) {
            id = Math.max(id, stored.ID);
        }
        return id;
    }

    /**
     * Deletes what earlier tests stored (reports, registered loggers and profiles) and stops the
     * BLE library's scan and connections.
     */
    public static void reset() {
        // Scans and connections stop first, so no late callback from an earlier test touches what
        // is deleted next.
        BleManager.getInstance().destroy();
        List<Report> reports = AppBase.getReportHelperInstance().GetReports(0, 0);
        for (Report report : reports) {
            AppBase.getReportHelperInstance().Delete(report.ID);
        }
        List<DeviceInfoCache> devices = DeviceInfoCache.GetDeviceList();
        // A null list means there is nothing to delete.
        if (devices != null) {
            for (DeviceInfoCache device : devices) {
                device.Delete();
            }
        }
        List<ConfigProfileCache> profiles = ConfigProfileCache.GetConfigProfileList();
        if (profiles != null) {
            for (ConfigProfileCache profile : profiles) {
                profile.Delete();
            }
        }
        // The in-memory lists are cleared as well; deleting the stored data does not empty them.
        AppBase.AppDeviceBindList.clear();
        AppBase.AppDeviceAlarmList.clear();
    }
}
