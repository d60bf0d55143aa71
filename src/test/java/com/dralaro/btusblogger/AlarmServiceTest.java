package com.dralaro.btusblogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.dralaro.btusblogger.app_code.AppBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

    private static final String MAC = "C8:FD:19:00:00:01";

    @Before
    public void setUp() {
        Fixtures.reset();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Fixtures.register(MAC, "BT1234567890", "Fridge");
        AppBase.InitSetting(RuntimeEnvironment.getApplication());
    }

    private static String record(String alarm) {
        return Fixtures.tempU08("1234567890", "00", alarm, "00", "FD", "00") + Fixtures.name("Fridge");
    }

    @Test
    public void aLoggerEnteringAlarmIsNotifiedOnce() {
        // The service must run first, because advertise waits until an LE scan has been started.
        Robolectric.buildService(LongRunningService.class).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);

        Fixtures.advertise(MAC, record("01"));
        // Notifications are keyed by the ten digits after BT, here 1234567890. The unregistered
        // logger below would use 2.
        Notification alarm = notifications.getNotification(1234567890);
        assertEquals("BT1234567890", alarm.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(alarm.extras.getString(Notification.EXTRA_TEXT).startsWith("Fridge(BT1234567890) Temperature:25.3℃,High alarm"));

        // still in alarm: no new notification
        manager.cancel(1234567890);
        // The notification was cancelled first, so a null here proves there was no second notify,
        // not just an unchanged one.
        Fixtures.advertise(MAC, record("01"));
        assertNull(notifications.getNotification(1234567890));

        // back to normal, then in alarm again
        Fixtures.advertise(MAC, record("00"));
        // The 00 record just before cleared the alarm state, so this 02 record notifies again.
        Fixtures.advertise(MAC, record("02"));
        assertTrue(notifications.getNotification(1234567890).extras.getString(Notification.EXTRA_TEXT).contains("Low alarm"));

        // an unregistered logger is not watched
        Fixtures.advertise("C8:FD:19:00:00:02", Fixtures.tempU08("0000000002", "00", "01", "00", "FD", "00"));
        // This logger's digits would give ID 2, but it was never registered, so nothing is posted.
        assertNull(notifications.getNotification(2));
    }
}
