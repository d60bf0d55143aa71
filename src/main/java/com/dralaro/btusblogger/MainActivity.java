/*
 * Sets up the home screen: five buttons each open one page, then the location permissions are
 * requested. The answer comes back through the handlePermissionResult override, matched by
 * REQUEST_PERMISSIONS, and LongRunningService is started from there.
 */
package com.dralaro.btusblogger;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dralaro.btusblogger.app_pages.ConfigActivity;
import com.dralaro.btusblogger.app_pages.MailSettingActivity;
import com.dralaro.btusblogger.app_pages.RegisteredDeviceActivity;
import com.dralaro.btusblogger.app_pages.ReportActivity;
import com.dralaro.btusblogger.app_pages.ScanDeviceActivity;

/**
 * The launcher: asks for the location permission that BLE scans need, starts the alarm watch
 * service, and opens the top-level screens.
 */
public class MainActivity extends BaseActivity {

    private static final int REQUEST_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        OpenOnClick(R.id.btnRegistered, RegisteredDeviceActivity.class);
        OpenOnClick(R.id.btnRegister, ScanDeviceActivity.class);
        OpenOnClick(R.id.btnReport, ReportActivity.class);
        OpenOnClick(R.id.btnConfig, ConfigActivity.class);
        OpenOnClick(R.id.btnMailSetting, MailSettingActivity.class);

        requestDangerousPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSIONS);
    }

    /**
     * Each click starts a new instance of page, so page must be an Activity declared in the
     * manifest.
     */
    private void OpenOnClick(int buttonId, final Class<?> page) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, page));
            }
        });
    }

    /**
     * Returns false for any other request code, leaving it unhandled here. For this request the
     * service starts only when every permission was granted, and a denial still counts as handled
     * with no retry.
     */
    @Override
    public boolean handlePermissionResult(int requestCode, boolean isAllAuth) {
        if (requestCode != REQUEST_PERMISSIONS) {
            return false;
        }
        if (isAllAuth) {
            startService(new Intent(this, LongRunningService.class));
        }
        return true;
    }
}
