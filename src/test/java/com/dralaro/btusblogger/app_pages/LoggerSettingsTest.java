/*
 * Tests the logger settings page, opened the way the device page's configure button opens it, with
 * a cached password passed along. The first test follows the connection on open to the failure
 * dialog and back to the device page. The second shows that a save whose reconnect fails can be
 * started again. The third fills in a timed start for next year and stores the form as a named
 * profile. Every test starts from setUp, which turns Bluetooth on, registers the device, caches
 * its password, builds the device page, clicks configure and opens the settings page with the
 * intent that click produced.
 */
package com.dralaro.btusblogger.app_pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralaro.btusblogger.Fixtures;
import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.ConfigProfileCache;
import com.dralaro.btusblogger.app_code.DeviceInfoCache;
import com.dralaro.btusblogger.app_code.Model.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class LoggerSettingsTest {

    private static final String MAC = "C8:FD:19:00:00:01";
    private BTUSBConfigActivity activity;

    @Before
    public void setUp() {
        Fixtures.reset();
        Fixtures.bluetoothOn();
        Fixtures.register(MAC, "BT1234567890", "Fridge");
        DeviceInfoCache cache = new DeviceInfoCache(MAC);
        // Loads the registered entry first so the password is added to it before it is saved.
        cache.GetCache();
        cache.setPassword("123456");
        cache.SubmitChange();

        // opened from the device page, as its configure button does
        Intent page = new Intent().setClassName("com.dralaro.btusblogger", DeviceActivity.class.getName()).putExtra("ID", "BT1234567890").putExtra("Mac", MAC).putExtra("Level", "0");
        DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class, page).setup().get();
        // The configure click builds the settings intent from the device page's extras and the
        // cached password.
        device.findViewById(R.id.btnConfigure).performClick();
        Intent settings = shadowOf(device).getNextStartedActivity();
        // a cached password does not make an unlocked logger locked
        assertEquals("0", settings.getStringExtra("Level"));
        // The cached password is passed on to the settings page unchanged.
        assertEquals("123456", settings.getStringExtra("Password"));
        activity = Robolectric.buildActivity(BTUSBConfigActivity.class, settings).setup().get();
    }

    private Spinner spinner(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void readingStopsAtTheBlankConfigUuidAndGoesBack() {
        assertEquals("BT1234567890", ((TextView) activity.findViewById(R.id.labDeviceID)).getText().toString());
        assertEquals("BT 温度計", ((TextView) activity.findViewById(R.id.labDeviceType)).getText().toString());
        // The hours spinner offers 19 choices, the start-delay seconds spinner offers 1, and the
        // start-time block stays hidden until a timed start is picked.
        assertEquals(19, spinner(R.id.spinnerLoggingInterval_H).getCount());
        assertEquals(1, spinner(R.id.spinnerStartDelay_S).getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutStartTime).getVisibility());

        // the logger accepts the connection; the settings service UUID in ConfigManager is blank
        BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        shadowOf(gatt).notifyConnection(MAC);
        // The page connects as soon as it opens; the failure dialog only appears after the
        // connection, so the test waits for it.
        Fixtures.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AppBase.GetString(R.string.l_024), shadowOf(failure).getMessage().toString());

        // Confirming the failure closes the page and reopens the device page with the same ID and
        // Mac extras.
        failure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fixtures.waitFor(activity::isFinishing);
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("BT1234567890", back.getStringExtra("ID"));
        assertEquals(MAC, back.getStringExtra("Mac"));
    }

    @Test
    public void aSaveWhoseReconnectFailsEndsAndCanBeTriedAgain() {
        // read earlier; the logger has gone and Bluetooth is off when Save is tapped
        activity.OnReadConfig(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        activity.findViewById(R.id.btnSave).performClick();
        Fixtures.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && AppBase.GetString(R.string.l_026).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        Fixtures.bluetoothOn();
        // Counting the GATT connections before the second tap shows that a new attempt starts, so
        // the failed save did not leave the button blocked.
        int attempts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).getBluetoothGatts().size();
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals(attempts + 1, shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).getBluetoothGatts().size());
    }

    @Test
    public void aTimedStartCanBeThisYearAndTheFormSavesAsAProfile() {
        // Index 10 on the minutes spinner becomes a logging interval of 600 seconds (10 × 60).
        spinner(R.id.spinnerLoggingInterval_M).setSelection(10);
        activity.findViewById(R.id.txtStartMode).performClick();
        // Item 1 of the start-mode dialog is the timed start: it shows the start-time block and
        // becomes StartMode 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutStartTime).getVisibility());
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals("" + year, spinner(R.id.spinnerStartTime_Year).getSelectedItem());
        // The year spinner starts at 2018, so index year + 1 − 2018 picks next year, and the
        // stored StartTime then falls in that year.
        spinner(R.id.spinnerStartTime_Year).setSelection(year + 1 - 2018);
        ((EditText) activity.findViewById(R.id.etxtDescription)).setText("Route A");

        // Add asks for a profile name in a dialog; confirming it saves the form and shows the
        // l_027 message.
        activity.findViewById(R.id.btnAdd).performClick();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Route A");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fixtures.waitFor(() -> AppBase.GetString(R.string.l_027).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        // The profile is read back by its name, which shows it was stored under what was typed.
        ConfigProfileCache saved = new ConfigProfileCache("Route A");
        assertTrue(saved.GetCache());
        Config config = saved.getConfig();
        assertEquals(600, config.LoggingInterval);
        assertEquals(1, config.StartMode);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(config.StartTime);
        assertEquals(year + 1, start.get(Calendar.YEAR));
        assertEquals("Route A", config.Description);
    }
}
