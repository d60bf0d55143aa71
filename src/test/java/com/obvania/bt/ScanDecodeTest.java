/*
 * Each test builds an advertisement as hex and hands it through the shadow adapter's LE scan
 * callback to a running BleManager scan. It then decodes the delivered BleDevice with
 * Scan.fromBroadcast. This path needs the adapter enabled and BleManager initialised first, and
 * only one scan running at a time. The main looper must also be idled, so the scan callback has
 * run before its result is read.
 */
package com.obvania.bt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.dralaro.btusblogger.Fixtures;
import com.dralaro.btusblogger.app_code.Model.Scan;
import com.obvania.bluetooth.BleManager;
import com.obvania.bluetooth.callback.BleScanCallback;
import com.obvania.bluetooth.data.BleDevice;
import com.obvania.bluetooth.utils.HexUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Advertisements reported by the Bluetooth adapter to a BleManager scan, decoded as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanDecodeTest {

    /**
     * Devices handed to onScanning by the current scan; decode clears the list before each scan.
     */
    private final List<BleDevice> received = new ArrayList<>();

    /**
     * Every TempU08 record here carries the id digits 1234567890, which read back as BT1234567890.
     */
    static String tempU08(String flags, String alarm, String unit, String low, String high) {
        return Fixtures.tempU08("1234567890", flags, alarm, unit, low, high);
    }

    static String fragment(String type, String hexData) {
        return Fixtures.fragment(type, hexData);
    }

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns the decoded Scan, or null when fromBroadcast refuses the record.
     */
    private Scan decode(String name, String record) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Cancelling the previous scan leaves only the new scan's callback, since
        // getSingleLeScanCallback needs exactly one to be registered.
        BleManager.getInstance().cancelScan();
        received.clear();
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                received.add(bleDevice);
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
            }
        });
        BluetoothDevice device = adapter.getRemoteDevice("C8:FD:19:00:00:01");
        // The shadow's name is the device's own name, which the decoder falls back to when no name
        // fragment follows.
        shadowOf(device).setName(name);
        // 62 bytes hold a 31-byte advertisement plus a 31-byte scan response. The record fills the
        // front, and the zero bytes after it read as zero-length fragments, which end the parse.
        byte[] bytes = new byte[62];
        byte[] data = HexUtil.hexStringToBytes(record);
        System.arraycopy(data, 0, bytes, 0, data.length);
        // The -66 passed here is the RSSI later expected from getRssi.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -66, bytes);
        // BleManager delivers results through the main looper, so the looper is run before
        // received is read. An empty list would make get(0) throw.
        shadowOf(Looper.getMainLooper()).idle();
        Scan scan = new Scan();
        return scan.fromBroadcast(received.get(0)) ? scan : null;
    }

    @Test
    public void tempU08RecordGivesEveryReading() {
        // lock level 2, USB plugged, memory full, cyclic recording; temperature alarm; Fahrenheit; 25.3
        String name = Fixtures.name("Fridge");
        // The record is a flags fragment, then the TempU08 fragment, then a name fragment. The
        // name "ignored" set on the device loses to the fragment's Fridge.
        Scan scan = decode("ignored", "020106" + tempU08("2F", "01", "01", "FD", "00") + name);

        assertEquals(DeviceType.TempU08, scan.getDeviceType());
        assertEquals("BT1234567890", scan.getID());
        assertEquals("Fridge", scan.getName());
        assertEquals("01", scan.getHardwareType());
        assertEquals("1.02", scan.getVersion());
        assertEquals(-66, scan.getRssi());
        assertEquals(3.0, scan.getVoltage(), 1e-9);
        assertEquals(2, scan.getLocklevel());
        assertArrayEquals(new int[]{1, 1}, scan.getDeviceStatus());
        assertEquals(3, scan.getRecordStatus());
        assertEquals(1, scan.getAlarmStatus());
        assertEquals(TemperatureUnitType.F, scan.getTemperatureUnitTypeID());
        // The low and high bytes FD and 00 give 0x00FD = 253 tenths, so 25.3.
        assertEquals(25.3, scan.getTemperature(), 1e-9);
        // TempU08 carries no humidity, so it reads as -1000, the same no-reading value the
        // temperature uses.
        assertEquals(-1000, scan.getHumidity(), 1e-9);
    }

    @Test
    public void tempU08TemperatureSignAndMissingReading() {
        // High byte 0x80 marks a negative value: 0x37 = 55 tenths, so -5.5.
        Scan negative = decode("Freezer", tempU08("00", "00", "00", "37", "80"));
        assertEquals(-5.5, negative.getTemperature(), 1e-9);
        assertEquals(TemperatureUnitType.C, negative.getTemperatureUnitTypeID());
        assertEquals(0, negative.getLocklevel());
        assertArrayEquals(new int[]{0, 0}, negative.getDeviceStatus());
        // without a second fragment the name is the device's own
        assertEquals("Freezer", negative.getName());

        // With high byte FE the test expects -1000 rather than a value.
        Scan noReading = decode("Freezer", tempU08("00", "00", "00", "00", "FE"));
        assertEquals(-1000, noReading.getTemperature(), 1e-9);

        // Unit byte 03 also gives -1000, though the value bytes match the 25.3 record's.
        Scan sensorOff = decode("Freezer", tempU08("00", "00", "03", "FD", "00"));
        assertEquals(-1000, sensorOff.getTemperature(), 1e-9);
    }

    @Test
    public void bt05RecordGivesIdTypeVersionAndTemperature() {
        // After the AAFE00 prefix come hardware type 0B05, version 03, id 12345678, a 00 byte,
        // frame type 04 and two value bytes. Those give 0x0520 = 1312 hundredths, so 13.12.
        Scan scan = decode("BT05", fragment("16", "AAFE00" + "0B05" + "03" + "12345678" + "00" + "04" + "05" + "20"));
        assertEquals(DeviceType.BT05, scan.getDeviceType());
        assertEquals("12345678", scan.getID());
        assertEquals("BT05", scan.getName());
        assertEquals("0B05", scan.getHardwareType());
        assertEquals("03", scan.getVersion());
        assertEquals(13.12, scan.getTemperature(), 1e-9);

        // High byte 0x45 is 0x05 with 0x40 set, which makes the same 13.12 negative.
        assertEquals(-13.12, decode("BT05", fragment("16", "AAFE00" + "0B05" + "03" + "12345678" + "00" + "04" + "45" + "20")).getTemperature(), 1e-9);
        // another frame type carries no reading
        assertEquals(-1000, decode("BT05", fragment("16", "AAFE00" + "0B05" + "03" + "12345678" + "00" + "02" + "05" + "20")).getTemperature(), 1e-9);
    }

    @Test
    public void otherRecordsAreRefused() {
        // A manufacturer-specific fragment (type FF) after the flags is not a logger record, and
        // neither are the flags alone.
        assertEquals(null, decode("Phone", "020106" + fragment("FF", "4C000215")));
        assertEquals(null, decode("Phone", "020106"));
        // a fragment length past the end of the record
        assertEquals(null, decode("Phone", "FFFF2308"));
    }
}
