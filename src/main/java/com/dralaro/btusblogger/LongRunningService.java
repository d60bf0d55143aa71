/*
 * Runs a foreground service that, on every start, refreshes the stored location, runs a short BLE
 * scan for alarms from bound devices and schedules an alarm about one minute ahead. That alarm
 * goes to AlarmReceiver, which starts the service again, so the steps repeat for as long as the
 * chain is rescheduled. Scan results are matched by MAC against AppBase.AppDeviceBindList, and
 * AppBase.AppDeviceAlarmList holds the devices currently alarming; a notification is posted only
 * when a device enters that list.
 */
package com.dralaro.btusblogger;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import com.obvania.bluetooth.BleManager;
import com.obvania.bluetooth.callback.BleScanCallback;
import com.obvania.bluetooth.data.BleDevice;
import com.obvania.bluetooth.data.BleScanState;
import com.obvania.bluetooth.scan.BleScanRuleConfig;
import com.obvania.utils.LocationUtil;
import com.obvania.utils.StringUtil;
import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.LogUtil;
import com.dralaro.btusblogger.app_code.Model.Scan;

import java.util.List;

public class LongRunningService extends Service {

    /**
     * Log tag
     */
    public final String TAG = "LongRunningService";

    /**
     * Used both as the channel created in onCreate and as the channel set on every notification
     * built here; on Android 8.0 and later a notification whose channel does not exist is not
     * shown.
     */
    String notificationId = "1";
    NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        LogUtil.i(TAG, "LongRunningService 启动");
        try {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            //安卓8.0的处理
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created before startForeground so the foreground notification has
                // a channel to use; calling this again with the same id does not add a second
                // channel.
                NotificationChannel channel = new NotificationChannel(notificationId, AppBase.GetString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }

            //普通处理
            Notification.Builder builder = new Notification.Builder(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(notificationId);
            }
            Notification notification = builder.build();
            // Promotes the service to the foreground with notification id 1; a failure here is
            // only logged and creation continues.
            startForeground(1, notification);
        } catch (Exception e) {
            LogUtil.e(TAG, "onCreate = >" + e.toString());
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i(TAG, "onStartCommand ");
        try {
            // The location result is delivered through _LocationCallBack; a failure to request it
            // is logged and does not stop the scan or the rescheduling below.
            LocationUtil.getCurrentLocation(this, _LocationCallBack);
        } catch (Exception e) {
            LogUtil.e(TAG, "LocationUtil.getCurrentLocation = >" + e.toString());
        }
        // ScanAlarmDevice catches its own errors, so the next alarm is still scheduled when a scan
        // cannot start.
        ScanAlarmDevice();
        try {
            // One minute is 1000 * 60 * 1 = 60,000 ms; the trigger time is on the
            // elapsed-since-boot clock, which matches the ELAPSED_REALTIME_WAKEUP type used below.
            long interval = 1000 * 60 * 1;// 1 分钟的间隔(毫秒)
            long triggerAtTime = SystemClock.elapsedRealtime() + interval;
            AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent i = new Intent(this, AlarmReceiver.class);
            // Request code 0 with the same explicit intent yields the same PendingIntent on each
            // start, so every new alarm replaces the one still pending instead of adding another.
            PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
            // From Android 6.0 the alarm may fire even in Doze idle mode; 4.4 to 5.1 use an exact
            // one-shot alarm; older versions get a repeating alarm with the same 60,000 ms
            // interval, set again on each start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                /*参数：
                    int type, 定时器类型
                    long triggerAtTime,开机到现在经过的时间
                    PendingIntent operation*/
                manager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP
                        , triggerAtTime, pi);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                manager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pi);
            } else {
                //AlarmManager.ELAPSED_REALTIME 如果手机休眠，则不会唤醒闹钟，
                // 即时到了预期时间，所以尽量使用AlarmManager.ELAPSED_REALTIME_WAKEUP
                /*参数：
                    int type, 定时器类型
                    long triggerAtTime,开机(时间)到现在经过的时间 //SystemClock.elapsedRealtime()
                    long interval,间隔时间
                    PendingIntent operation*/
                manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, interval, pi);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "onStartCommand = >" + e.toString());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "LongRunningService 关闭");
        super.onDestroy();
    }


    /**
     * Posts a heads-up notification for a device that has just entered the alarm list. The text is
     * name(ID), the temperature label and formatted value, one of three status strings for alarm
     * status 1, 2 or 3 (any other value adds none), then the last active time. The notification id
     * is the device ID without its first two characters, parsed as an int, so a device replaces
     * its own earlier notification; if the rest is not a number the parse throws and the error is
     * only logged.
     */
    public void PushMessage(Scan scan) {

        try {
            String message = "";
            message += (!StringUtil.IsNullOrEmpty(scan.getName()) ? scan.getName() : "") + "(" + scan.getID() + ") ";
            message += AppBase.GetString(R.string.l_045) + ":" + AppBase.GetShowStringTemperature(scan.getTemperature(), scan.getTemperatureUnitTypeID()) + ",";
            if (scan.getAlarmStatus() == 1) {
                message += AppBase.GetString(R.string.l_109);
            } else if (scan.getAlarmStatus() == 2) {
                message += AppBase.GetString(R.string.l_110);
            } else if (scan.getAlarmStatus() == 3) {
                message += AppBase.GetString(R.string.l_111);
            }

            message += "," + AppBase.GetString(R.string.l_168) + " : " + AppBase.GetShowDateTime(scan.getLastActiveTime());

            try {

                Notification.Builder builder = new Notification.Builder(getApplicationContext());
                // The content intent is null, so tapping the notification opens nothing; vibration
                // and sound come from the system defaults.
                builder.setContentTitle(scan.getID())
                        .setContentText(message)
                        .setContentIntent(null)
                        .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
                        .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);

                // On 5.0 and later the notification is also shown in full on the lock screen at
                // maximum priority.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setVisibility(Notification.VISIBILITY_PUBLIC)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setCategory(Notification.CATEGORY_MESSAGE)
                            .setFullScreenIntent(null, true)  //這裡通知將作為一個抬頭的浮動通知顯示
                            .setSmallIcon(R.mipmap.ic_launcher);
                } else {
                    builder.setSmallIcon(R.mipmap.ic_launcher);
                }

                //安卓8.0的處理
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setChannelId(notificationId);
                }

                Notification notification = builder.build();

                if (notificationManager != null) {
                    // Example: an ID of "XY42" gives substring "42" and notification id 42.
                    notificationManager.notify(Integer.parseInt(scan.getID().substring(2)), notification);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "PushMessage: " + e.getMessage());
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "PushMessage: " + e.getMessage());
        }
    }

    /**
     * Runs one 10,000 ms BLE scan and updates the alarm list from each advertisement as it
     * arrives. It returns at once when a scan is already running or any device is connected, so a
     * periodic start neither begins a second scan nor scans while a connection is open.
     */
    public void ScanAlarmDevice() {
        try {
            if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
                return;
            }
            // 連接設備數不為零 不執行
            if (BleManager.getInstance().getAllConnectedDevice() != null && BleManager.getInstance().getAllConnectedDevice().size() > 0) {
                return;
            }

            BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                    .setScanTimeOut(10 * 1000)
                    .build();
            BleManager.getInstance().initScanRule(scanRuleConfig);
            BleManager.getInstance().scan(new BleScanCallback() {
                @Override
                public void onScanStarted(boolean success) {
                    LogUtil.i(TAG, "onScanStarted: " + success);
                }

                @Override
                public void onScanning(BleDevice bleDevice) {
                    if (bleDevice == null) {
                        return;
                    }
                    LogUtil.i(TAG, "onScanning: " + (bleDevice != null ? bleDevice.getMac() : ""));
                    try {
                        Scan scan = new Scan();


                        if (scan.fromBroadcast(bleDevice)) {
                            // With no bound devices nothing can match, so the advertisement is
                            // dropped before any list work.
                            if (AppBase.AppDeviceBindList == null || AppBase.AppDeviceBindList.size() == 0) {
                                return;
                            }
                            LogUtil.i(TAG, "AppDeviceBindList: " + AppBase.AppDeviceBindList.size());

                            // Every bound entry with the same MAC is handled; the inner search
                            // finds the device's position in the alarm list, with -1 meaning
                            // absent.
                            for (int i = 0; i < AppBase.AppDeviceBindList.size(); i++) {
                                Scan bindScan = AppBase.AppDeviceBindList.get(i);

                                if (scan.getMac().equals(bindScan.getMac())) {
                                    int index = -1;
                                    if (AppBase.AppDeviceAlarmList != null && AppBase.AppDeviceAlarmList.size() > 0) {
                                        for (int j = 0; j < AppBase.AppDeviceAlarmList.size(); j++) {
                                            if (AppBase.AppDeviceAlarmList.get(j).getMac().equals(scan.getMac())) {
                                                index = j;
                                                break;
                                            }
                                        }
                                    }
                                    // Status above 0 and absent adds the device and notifies;
                                    // above 0 and present does nothing, so repeated advertisements
                                    // do not notify again; 0 or below and present removes it.
                                    // Example: statuses 2, 2, 0, 1 give a notification, no change,
                                    // a removal, then a second notification.
                                    if (scan.getAlarmStatus() > 0) {//有警報
                                        if (index == -1) {//沒有就加進來
                                            // The stored Scan is this advertisement's snapshot;
                                            // later advertisements for the same device do not
                                            // update it while it stays in the list.
                                            AppBase.AppDeviceAlarmList.add(scan);
                                            PushMessage(scan);
                                        }
                                    } else {
                                        if (index >= 0) {//有就移除
                                            AppBase.AppDeviceAlarmList.remove(index);
                                        }
                                    }
                                }
                            }
                            LogUtil.i(TAG, "AppDeviceAlarmList: " + (AppBase.AppDeviceAlarmList != null ? AppBase.AppDeviceAlarmList.size() : "0"));
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "onScanning: " + e.getMessage());
                    }
                }

                @Override
                public void onScanFinished(List<BleDevice> scanResultList) {
                    try {
                        // The finished list is only counted for the log; alarm handling already
                        // happened per device in onScanning.
                        if (scanResultList == null || scanResultList.size() == 0) {
                            return;
                        }
                        LogUtil.i(TAG, "onScanFinished: " + scanResultList.size());

                    } catch (Exception e) {
                        LogUtil.e(TAG, "onScanFinished: " + e.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            LogUtil.e(TAG, "ScanDevice: " + e.getMessage());
        }
    }

    // 更新位置資訊
    private LocationUtil.LocationCallBack _LocationCallBack = new LocationUtil.LocationCallBack() {
        @Override
        public void onSuccess(Location loc) {
            // A null location keeps the previous AppLatlng; a fix is stored as
            // "latitude,longitude", e.g. "1.5,2.25".
            if (loc != null) {
                AppBase.AppLatlng = loc.getLatitude() + "," + loc.getLongitude();
                LogUtil.i(TAG, "LongRunningService.LocationUtil: " + AppBase.AppLatlng);
            }
        }

        @Override
        public void onFail(String message) {
            LogUtil.e(TAG, "LongRunningService.LocationUtil: " + message);
        }
    };
}
