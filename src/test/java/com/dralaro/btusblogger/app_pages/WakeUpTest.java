/*
 * With Bluetooth switched on, starts WakeUpActivity and reads back what it advertised through
 * Robolectric's shadow of the LE advertiser. Given an "ID" extra, it advertises the 16-bit service
 * 0x9078 with service data derived from that id, then counts a progress bar to 100, finishes and
 * starts RegisteredDeviceActivity. Without the extra, it advertises a fixed UUID with no service
 * data.
 */
package com.dralaro.btusblogger.app_pages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.content.Intent;
import android.os.ParcelUuid;
import android.widget.ProgressBar;

import com.dralaro.btusblogger.Fixtures;
import com.dralaro.btusblogger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WakeUpTest {

    @Before
    public void setUp() {
        Fixtures.reset();
        Fixtures.bluetoothOn();
    }

    private static AdvertiseData advertised() {
        // Reads the shadow's last advertising data afresh on each call, so it reflects whatever
        // the activity started most recently.
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser()).getLastAdvertisingData();
    }

    @Test
    public void advertisesTheLoggersIdAndCountsToTheRegisteredList() {
        Intent intent = new Intent().setClassName("com.dralaro.btusblogger", WakeUpActivity.class.getName()).putExtra("ID", "BT1234567890");
        WakeUpActivity activity = Robolectric.buildActivity(WakeUpActivity.class, intent).setup().get();

        // This is the 16-bit UUID 0x9078 placed in the Bluetooth base UUID.
        ParcelUuid uuid = ParcelUuid.fromString("00009078-0000-1000-8000-00805f9b34fb");
        assertEquals(uuid, advertised().getServiceUuids().get(0));
        // For "BT1234567890", 0x42 and 0x54 are the letters B and T, followed by the ten digits
        // packed two to a byte, 0x12 through 0x90.
        assertArrayEquals(new byte[]{0x42, 0x54, 0x12, 0x34, 0x56, 0x78, (byte) 0x90}, advertised().getServiceData().get(uuid));

        ProgressBar progress = activity.findViewById(R.id.progress);
        // Waits until the count has visibly started before jumping it forward.
        Fixtures.waitFor(() -> progress.getProgress() >= 4);
        // skip ahead to the last ticks of the 25 s count
        activity.count = 48;
        // count is reachable from this package, so the test can set it. The activity must then
        // tick to its end on its own, leaving the bar full.
        Fixtures.waitFor(activity::isFinishing);
        assertEquals(100, progress.getProgress());
        // getNextStartedActivity gives the intent the activity started as it finished.
        assertEquals(RegisteredDeviceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAnIdTheFixedUuidIsAdvertised() {
        Robolectric.buildActivity(WakeUpActivity.class).setup();
        assertEquals(ParcelUuid.fromString("99999999-9999-990f-a22e-efc0f59e2aae"), advertised().getServiceUuids().get(0));
        assertTrue(advertised().getServiceData().isEmpty());
    }
}
