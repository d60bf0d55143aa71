package com.dralaro.btusblogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.AppConfig;
import com.dralaro.btusblogger.app_pages.ConfigActivity;
import com.dralaro.btusblogger.app_pages.MailSettingActivity;
import com.dralaro.btusblogger.app_pages.RegisteredDeviceActivity;
import com.dralaro.btusblogger.app_pages.ReportActivity;
import com.dralaro.btusblogger.app_pages.ScanDeviceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Reset before each test so that loggers from another test do not change the size check.
        Fixtures.reset();
    }

    @Test
    public void launcherLoadsSettingsAndLoggersAndStartsTheService() {
        Fixtures.register("C8:FD:19:00:00:01", "BT1234567890", "Fridge");
        // PlayAlarm is saved as true, then set false in memory only, so the assert after onCreate
        // proves the file was read again.
        AppConfig.PlayAlarm = true;
        AppConfig.SubmitChange();
        AppConfig.PlayAlarm = false;

        // the program starts again, as after a restart
        app.onCreate();
        assertTrue(AppConfig.PlayAlarm);
        assertEquals(1, AppBase.AppDeviceBindList.size());
        assertEquals("BT1234567890", AppBase.AppDeviceBindList.get(0).getID());
        assertEquals("Fridge", AppBase.AppDeviceBindList.get(0).getName());

        // Permission is granted before the activity starts, so it starts the service without
        // asking.
        shadowOf(app).grantPermissions(LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LongRunningService.class.getName(), started.getComponent().getClassName());

        // buttons[i] must open screens[i], so keep both arrays in the same order.
        int[] buttons = {R.id.btnRegistered, R.id.btnRegister, R.id.btnReport, R.id.btnConfig, R.id.btnMailSetting};
        Class<?>[] screens = {RegisteredDeviceActivity.class, ScanDeviceActivity.class, ReportActivity.class, ConfigActivity.class, MailSettingActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theServiceWaitsForTheLocationPermission() {
        // No permission is granted here, so the activity asks for location and does not start the
        // service.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LOCATION[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shadowOf(app).getNextStartedService());

        // The first argument is the request code. With both permissions denied, the service stays
        // stopped.
        activity.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(app).getNextStartedService());

        activity.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(LongRunningService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void alarmReceiverStartsTheServiceWhichArmsTheNextMinute() {
        // An empty intent is enough for the receiver to start the service.
        new AlarmReceiver().onReceive(app, new Intent());
        assertEquals(LongRunningService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // This is read before startCommand; Robolectric's clock stays put unless advanced, so the
        // trigger must be exactly one minute later.
        long now = SystemClock.elapsedRealtime();
        Robolectric.buildService(LongRunningService.class).create().startCommand(0, 1);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarmManager).getNextScheduledAlarm();
        assertEquals(now + 60 * 1000, next.getTriggerAtMs());
        // The alarm's PendingIntent targets AlarmReceiver, so the chain repeats every minute.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
    }
}
