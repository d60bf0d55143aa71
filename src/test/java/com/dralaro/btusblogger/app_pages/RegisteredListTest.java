/*
 * Exercises the registered-logger list. setUp registers two loggers by MAC, turns Bluetooth on and
 * gives ShadowMediaPlayer a playable clip. It then waits until RegisteredDeviceActivity shows both
 * rows. Tests push advertisements through Fixtures.advertise and watch the rows, the alarm dialog,
 * the alarm sound and the notifications change. AppConfig.PlayAlarm and the stored device list
 * outlive a single test, so each test starts from Fixtures.reset and the activity is destroyed
 * afterwards.
 */
package com.dralaro.btusblogger.app_pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralaro.btusblogger.Fixtures;
import com.dralaro.btusblogger.LongRunningService;
import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.AppConfig;
import com.dralaro.btusblogger.app_code.DeviceInfoCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RegisteredListTest {

    /**
     * The two MACs differ only in the last byte; setUp ties FRIDGE to BT1234567890 and FREEZER to
     * BT0000000002.
     */
    private static final String FRIDGE = "C8:FD:19:00:00:01";
    private static final String FREEZER = "C8:FD:19:00:00:02";
    private ActivityController<RegisteredDeviceActivity> controller;
    private RegisteredDeviceActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        Fixtures.reset();
        Fixtures.bluetoothOn();
        Fixtures.register(FRIDGE, "BT1234567890", "Fridge");
        Fixtures.register(FREEZER, "BT0000000002", "Freezer");
        // Every data source is reported as a 400 ms clip with no preparation delay, so the
        // activity's alarm MediaPlayer can be prepared and started in the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(400, 0));
        // Sound is enabled for every test; the mute test turns it off itself.
        AppConfig.PlayAlarm = true;
        controller = Robolectric.buildActivity(RegisteredDeviceActivity.class).setup();
        activity = controller.get();
        list = activity.getListView();
        // Rows arrive asynchronously, so setUp waits for both before tests look them up by name.
        Fixtures.waitFor(() -> list.getChildCount() == 2);
    }

    @After
    public void tearDown() {
        // Destroying the activity ends it before the next test resets the fixtures.
        controller.destroy();
    }

    /**
     * A Fridge record: lock level 2, USB, memory full, cyclic recording, 25.3 ℃, with the given alarm.
     */
    private static String fridge(String alarm) {
        return Fixtures.tempU08("1234567890", "2F", alarm, "00", "FD", "00") + Fixtures.name("Fridge");
    }

    /**
     * Built the same way as fridge(), for the freezer's ID with other field values; the tests vary
     * only the alarm argument.
     */
    private static String freezer(String alarm) {
        return Fixtures.tempU08("0000000002", "00", alarm, "00", "37", "80") + Fixtures.name("Freezer");
    }

    /**
     * Scans the visible rows for the one whose name label equals name, returning null when none
     * matches, for example after a search filter has hidden it.
     */
    private View row(String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.txtName))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int image(View row, int id) {
        // Gives the resource id the ImageView's drawable was created from, so icons can be
        // compared with R.mipmap constants.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsLiveReadingsAndIconsAndFiltersByText() {
        // Before any advertisement the row shows the offline state with a placeholder temperature.
        assertEquals("Offline", text(row("Fridge"), R.id.txtRecordStatus));
        assertEquals("-- ", text(row("Fridge"), R.id.txtTemperature));

        Fixtures.advertise(FRIDGE, fridge("00"));
        // The row updates asynchronously; the temperature text is the sign that the advertisement
        // has been applied.
        Fixtures.waitFor(() -> "25.3℃".equals(text(row("Fridge"), R.id.txtTemperature)));
        View fridge = row("Fridge");
        // On this row txtId holds the signal strength and txtDateTime holds the MAC, not an ID or
        // a time.
        assertEquals("-75dBm", text(fridge, R.id.txtId));
        assertEquals(R.mipmap.signal_3, image(fridge, R.id.imageRSSI));
        assertEquals("Recording (cyclic)", text(fridge, R.id.txtRecordStatus));
        assertEquals("BT1234567890", text(fridge, R.id.txtDeviceID));
        assertEquals(FRIDGE, text(fridge, R.id.txtDateTime));
        assertEquals(R.mipmap.locked, image(fridge, R.id.imageLock));
        assertEquals("2", text(fridge, R.id.txtLocklevel));
        assertEquals(View.VISIBLE, fridge.findViewById(R.id.imageUSB).getVisibility());
        assertEquals(R.mipmap.usb_connected, image(fridge, R.id.imageUSB));
        assertEquals(View.GONE, fridge.findViewById(R.id.imageFill).getVisibility());
        assertEquals(R.mipmap.alarm_n, image(fridge, R.id.imageAlarm));
        // Only the advertised logger goes online; the freezer stays offline.
        assertEquals("Offline", text(row("Freezer"), R.id.txtRecordStatus));

        ((TextView) activity.findViewById(R.id.txtSearch)).setText("Freezer");
        // Typing in the search box filters rows by text, leaving only the freezer's row.
        Fixtures.waitFor(() -> list.getChildCount() == 1);
        assertEquals("BT0000000002", text(list.getChildAt(0), R.id.txtDeviceID));
    }

    @Test
    public void deletesOnLongPressAndTheServiceNoLongerWatchesIt() {
        AppBase.InitSetting(activity.getApplication());
        row("Fridge").performLongClick();
        // The confirmation names the logger by its registered name.
        assertEquals("Delete Fridge?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fixtures.waitFor(() -> list.getChildCount() == 1);
        // One registration remains in the stored device list after the confirmed delete.
        assertEquals(1, DeviceInfoCache.GetDeviceList().size());
        assertEquals(AppBase.GetString(R.string.l_108), ShadowToast.getTextOfLatestToast());

        // The activity's scan is stopped so the advertisements below are handled by
        // LongRunningService alone.
        activity.StopScan();
        Robolectric.buildService(LongRunningService.class).create().startCommand(0, 1);
        Fixtures.advertise(FRIDGE, fridge("01"));
        Fixtures.advertise(FREEZER, freezer("01"));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        // Notification ids follow the numeric part of the logger ID. The deleted fridge,
        // 1234567890, gets none, while the freezer, 2, which is still registered, gets one.
        assertNull(notifications.getNotification(1234567890));
        assertNotNull(notifications.getNotification(2));
    }

    @Test
    public void aLoggerEnteringAlarmOpensTheDialogAndTheSound() {
        // Advertising "01" as the alarm argument puts the freezer in alarm; "00" clears it at the
        // end of the test.
        Fixtures.advertise(FREEZER, freezer("01"));
        Fixtures.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The label counts loggers in alarm, so one alarming logger gives "1 loggers in alarm".
        assertEquals("1 loggers in alarm", ((TextView) activity.view.findViewById(R.id.labAlarmCont)).getText().toString());
        assertTrue(activity.mediaPlayer.isPlaying());
        Fixtures.waitFor(() -> image(row("Freezer"), R.id.imageAlarm) == R.mipmap.alarm_up);

        // A second logger entering alarm raises the count to two while the first dialog stays
        // open.
        Fixtures.advertise(FRIDGE, fridge("02"));
        Fixtures.waitFor(() -> "2 loggers in alarm".equals(((TextView) activity.view.findViewById(R.id.labAlarmCont)).getText().toString()));
        // the open dialog lists it; no second dialog is made
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // closed, the dialog opens again after its quiet period
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Fixtures.waitFor(() -> !dialog.isShowing());
        // Setting the epoch as the last close time makes the quiet period long over, so the next
        // refresh opens a new dialog without waiting.
        activity.LastCloseAlarmTime = new Date(0);
        // The reopened dialog must be a different object from the closed one and must be showing.
        Fixtures.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog && ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // the sound stops when the last alarm clears, not before
        Fixtures.advertise(FREEZER, freezer("00"));
        // With the fridge still in alarm, the sound keeps playing after the freezer clears.
        assertTrue(activity.mediaPlayer.isPlaying());
        Fixtures.advertise(FRIDGE, fridge("00"));
        assertFalse(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void aLoggerCachedWithoutItsVersionStillRaisesItsAlarm() {
        // The freezer's cached record is read, its version set to null and written back, as for a
        // logger saved without one.
        DeviceInfoCache cache = new DeviceInfoCache(FREEZER);
        cache.GetCache();
        cache.setVersion(null);
        cache.SubmitChange();
        ((TextView) activity.findViewById(R.id.txtSearch)).setText("Freezer");
        // Filtering to the freezer leaves its row alone in the list before the alarm arrives.
        Fixtures.waitFor(() -> list.getChildCount() == 1);

        Fixtures.advertise(FREEZER, freezer("01"));
        Fixtures.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The alarm is still counted even though the cached record has no version.
        assertEquals("1 loggers in alarm", ((TextView) activity.view.findViewById(R.id.labAlarmCont)).getText().toString());
    }

    @Test
    public void theMuteToggleIsSavedAndSilencesAlarms() {
        // The sound button toggles PlayAlarm off from the true value set in setUp.
        activity.findViewById(R.id.btnPlaySound).performClick();
        assertFalse(AppConfig.PlayAlarm);
        AppConfig.PlayAlarm = true;
        // Setting the field back to true and reloading the config reads false, which shows the
        // toggle was saved and not only held in memory.
        AppConfig.InitConfig(activity.getApplication());
        assertFalse(AppConfig.PlayAlarm);

        Fixtures.advertise(FREEZER, freezer("01"));
        Fixtures.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The alarm dialog still opens, but with sound off no MediaPlayer is created, so the field
        // stays null.
        assertNull(activity.mediaPlayer);
    }

    @Test
    public void anOnlineLoggerOpensItsPageAndAnOfflineOneTheWakeUp() {
        Fixtures.advertise(FRIDGE, fridge("00"));
        Fixtures.waitFor(() -> "25.3℃".equals(text(row("Fridge"), R.id.txtTemperature)));
        // ClickDateTime is reset to the epoch before each row click so the click is handled and
        // not dropped.
        activity.ClickDateTime = new Date(0);
        row("Fridge").performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("BT1234567890", page.getStringExtra("ID"));
        assertEquals(FRIDGE, page.getStringExtra("Mac"));
        // Opening the logger page also finishes the list.
        assertTrue(activity.isFinishing());
        // its lock level 2 goes on to the settings page, with no cached password, and comes back
        DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class, page).setup().get();
        device.findViewById(R.id.btnConfigure).performClick();
        Intent settings = shadowOf(device).getNextStartedActivity();
        // The lock level from the advertisement is passed on as "2", and the password as an empty
        // string because none is cached.
        assertEquals("2", settings.getStringExtra("Level"));
        assertEquals("", settings.getStringExtra("Password"));
        BTUSBConfigActivity config = Robolectric.buildActivity(BTUSBConfigActivity.class, settings).setup().get();
        config.findViewById(R.id.btnBack).performClick();
        // Going back from settings starts an activity carrying the same level.
        assertEquals("2", shadowOf(config).getNextStartedActivity().getStringExtra("Level"));

        activity.ClickDateTime = new Date(0);
        row("Freezer").performClick();
        // A logger with no advertisement is offline, so clicking it asks to wake it up, naming its
        // ID.
        assertEquals("BT0000000002 is offline. Wake it up?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wake-up page starts some time after the confirmation, so the test waits for it.
        Fixtures.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent wakeUp = shadowOf(activity).getNextStartedActivity();
        assertEquals(WakeUpActivity.class.getName(), wakeUp.getComponent().getClassName());
        assertEquals("BT0000000002", wakeUp.getStringExtra("ID"));
    }
}
