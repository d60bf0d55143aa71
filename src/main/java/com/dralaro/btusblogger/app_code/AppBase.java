/*
 * Holds app-wide static state and display formatting. InitSetting must run first: it stores the
 * Application, reads version and language, creates the cache and database folders, and rebuilds
 * the bound-device list from DeviceInfoCache while emptying the alarm list; until then GetString
 * returns an empty string and ShowTips does nothing. The formatting helpers turn raw readings,
 * timestamps and offsets into display text by the settings in AppConfig, treating -1000.0 as a
 * missing reading. ReportHelper is kept as one lazily created instance that destroy releases
 * together with BleManager.
 */
package com.dralaro.btusblogger.app_code;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.obvania.bluetooth.BleManager;
import com.obvania.bt.DeviceType;
import com.obvania.bt.TemperatureUnitType;
import com.obvania.utils.AppUtil;
import com.obvania.utils.DateUtil;
import com.obvania.utils.StringUtil;
import com.obvania.utils.TemperatureUnitTypeUtil;
import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.Model.Scan;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppBase {

    /**
     * log tag
     */
    private static final String TAG = "AppBase";

    /**
     * 應用上下文
     */
    public static Application context;

    /**
     * 應用程式暫存路徑
     */
    public static String CacheFolderPath;

    /**
     * 資料庫存放路徑
     */
    public static String DatabaseFolderPath;

    /**
     * 時區(顯示)
     */
    public static final String[][] TimeZone = {{"UTC -12:00", "-720"},
            {"UTC -11:00", "-660"},
            {"UTC -10:00", "-600"},
            {"UTC -9:30", "-570"},
            {"UTC -9:00", "-540"},
            {"UTC -8:00", "-480"},
            {"UTC -7:00", "-420"},
            {"UTC -6:00", "-360"},
            {"UTC -5:00", "-300"},
            {"UTC -4:00", "-240"},
            {"UTC -3:30", "-210"},
            {"UTC -3:00", "-180"},
            {"UTC -2:00", "-120"},
            {"UTC -1:00", "-60"},
            {"UTC +0:00", "0"},
            {"UTC +1:00", "60"},
            {"UTC +2:00", "120"},
            {"UTC +3:00", "180"},
            {"UTC +3:30", "210"},
            {"UTC +4:00", "240"},
            {"UTC +4:30", "270"},
            {"UTC +5:00", "300"},
            {"UTC +5:30", "330"},
            {"UTC +5:45", "345"},
            {"UTC +6:00", "360"},
            {"UTC +6:30", "390"},
            {"UTC +7:00", "420"},
            {"UTC +8:00", "480"},
            {"UTC +8:45", "525"},
            {"UTC +9:00", "540"},
            {"UTC +9:30", "570"},
            {"UTC +10:00", "600"},
            {"UTC +10:30", "630"},
            {"UTC +11:00", "660"},
            {"UTC +12:00", "720"},
            {"UTC +12:45", "765"},
            {"UTC +13:00", "780"},
            {"UTC +14:00", "840"}};

    /**
     * App 版號
     */
    public static String AppVersion = "";

    /**
     * App 語系
     */
    public static String AppLanguage = "en-US";

    /**
     * App 定位資訊
     */
    public static String AppLatlng = "";

    /**
     * 綁定裝置清單
     */
    public static List<Scan> AppDeviceBindList = new ArrayList<>();

    /**
     * 警報裝置清單
     */
    public static List<Scan> AppDeviceAlarmList = new ArrayList<>();

    /**
     * 記錄模組物件
     */
    private static ReportHelper _ReportHelper = null;

    /**
     * 初始化相關設定
     *
     * @param ctx 應用上下文
     * @return 是否成功
     */
    public static boolean InitSetting(Application ctx) {

        // A null application leaves every field unchanged and reports failure.
        if (ctx == null) {
            return false;
        }

        try {
            context = ctx;

            AppVersion = AppUtil.getVersion(context);

            AppLanguage = AppUtil.GetLanguage(context);

            // External cache is used when mounted or not removable and getExternalCacheDir gives
            // a folder; otherwise the internal cache.
            String cachePath = (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()) || !android.os.Environment.isExternalStorageRemovable()) && context.getExternalCacheDir() != null ?// 外存
                    context.getExternalCacheDir().getPath()
                    : context.getCacheDir().getPath();// 內存

            // The folder names are appended straight to the cache path with no separator between
            // them, so a cache path of /x/cache gives /x/cacheCache/ and /x/cacheDB/; both end in
            // a separator so file names can follow directly.
            CacheFolderPath = cachePath + "Cache" + File.separator;
            DatabaseFolderPath = cachePath + "DB" + File.separator;

            File folder = new File(CacheFolderPath);
            if (!folder.exists()) {
                folder.mkdir();
            }
            folder = new File(DatabaseFolderPath);
            if (!folder.exists()) {
                folder.mkdir();
            }

            // Both lists are cleared first, so calling InitSetting again rebuilds the bound list
            // instead of appending duplicates, and earlier alarms are forgotten.
            AppDeviceBindList.clear();
            AppDeviceAlarmList.clear();

            // Each cached device becomes a Scan with only ID, MAC, name, hardware type and version
            // copied; LongRunningService matches these entries by MAC alone.
            List<DeviceInfoCache> caches = DeviceInfoCache.GetDeviceList();
            if (caches != null && caches.size() > 0) {
                for (DeviceInfoCache cache : caches) {
                    Scan device = new Scan();
                    device.ID = cache.getId();
                    device.Mac = cache.getMac();
                    device.Name = cache.getName();
                    device.HardwareType = cache.getHardwareType();
                    device.Version = cache.getVersion();

                    AppDeviceBindList.add(device);

                }
            }

        } catch (Exception e) {
            // Any exception reports failure but keeps whatever was set before it, such as the
            // context or a partly built bound list.
            return false;
        }

        return true;
    }

    /**
     * 取得溫度顯示字串
     *
     * @param value    原值
     * @param unitType 單位
     * @return 相關字串
     */
    public static String[] GetShowTemperature(double value, TemperatureUnitType unitType) {

        // -1000.0 marks a missing reading and both elements are then null; any element not yet set
        // also stays null if formatting throws.
        String[] result = new String[2];
        if (value == -1000.0d) {
            return result;
        }


        try {

            // With unit conversion on, a value already in the configured unit is only formatted;
            // otherwise it goes to Celsius and then to the configured unit, e.g. 212 in F becomes
            // 100 C, then 373.15 K if K is configured, before formatting to one decimal.
            if (AppConfig.EnableTemperatureUnit) {

                if (AppConfig.TemperatureUnitTypeID == unitType) {
                    result[0] = StringUtil.ToString(value, 1);
                } else {

                    TemperatureUnitTypeUtil t = new TemperatureUnitTypeUtil();

                    double cel = t.GetCelsius(unitType, value);

                    TemperatureUnitTypeUtil u = new TemperatureUnitTypeUtil(cel);
                    result[0] = StringUtil.ToString(u.GetTemperature(AppConfig.TemperatureUnitTypeID), 1);
                }

                result[1] = GetTemperatureUnit(AppConfig.TemperatureUnitTypeID);

            } else {

                result[0] = StringUtil.ToString(value, 1);// 保留1位小數
                result[1] = GetTemperatureUnit(unitType);

            }

            // If formatting gives a whole number such as "25", the result becomes "25.0".
            if (result[0].indexOf(".") == -1) {
                result[0] += ".0";
            }

        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * 取得溫度顯示字串
     *
     * @param value    原值
     * @param unitType 原值型態
     * @return 顯示字串
     */
    public static String GetShowStringTemperature(double value, TemperatureUnitType unitType) {
        // Range checks use the value in Celsius, so a room temperature in Kelvin is not "HI".
        double celsius = new TemperatureUnitTypeUtil().GetCelsius(unitType, value);
        // The sentinel is tested on the raw value, so -1000.0 gives "--" in any unit. Outside -60
        // to 160 °C the text is "LO" or "HI"; e.g. 330 F is about 165.6 °C and shows "HI", while
        // 150 °C is formatted normally.
        if (value == -1000.0d) {
            return "--";
        } else if (celsius > 160) {
            return "HI";
        } else if (celsius < -60) {
            return "LO";
        }
        String[] s = GetShowTemperature(value, unitType);
        return s[0] + s[1];
    }

    /**
     * 取得濕度顯示字串
     *
     * @param value 原值
     * @return 相關字串
     */
    public static String[] GetShowHumidity(double value) {

        String[] result = new String[2];
        if (value == -1000.0d) {
            return result;
        }

        try {

            result[0] = StringUtil.ToString(value, 1);// 保留1位小數
            result[1] = "%";

        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * 取得濕度顯示字串
     *
     * @param value 原值
     * @return 顯示字串
     */
    public static String GetShowStringHumidity(double value) {
        // Checked here as well so a missing reading shows "--" instead of the two null elements.
        if (value == -1000.0d) {
            return "--";
        }

        String[] s = GetShowHumidity(value);
        return s[0] + s[1];
    }

    /**
     * 取得 App 時區
     *
     * @return 時區(分鐘)
     */
    public static int GetAppTimeZone() {
        // Offset in minutes, from the device when SystemTimeZone is on and from AppConfig.TimeZone
        // otherwise, e.g. 480 for the "UTC +8:00" entry of the TimeZone table.
        return AppConfig.SystemTimeZone ? DateUtil.GetSystemTimeZone() : AppConfig.TimeZone;
    }

    /**
     * 取得時間顯示字串
     *
     * @param timestamp 原值(Timestamp)
     * @return 顯示字串
     */
    public static String GetShowDateTime(long timestamp) {

        String result = "";
        try {

            // With the system time zone the timestamp is formatted as is; otherwise the device
            // offset is removed and the configured one added, a net shift of (TimeZone - system
            // offset) minutes. Example: device 480, setting 540 moves the time forward 60 * 60 *
            // 1000 = 3,600,000 ms. A formatting error returns an empty string.
            if (AppConfig.SystemTimeZone) {

                result = DateUtil.ToString(timestamp);

            } else {
                long t = timestamp - DateUtil.GetSystemTimeZone() * 60 * 1000;
                result = DateUtil.ToString(t + AppConfig.TimeZone * 60 * 1000);
            }

        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * 取得溫度單位字串
     *
     * @param value 溫度單位
     * @return 相關字串
     */
    public static String GetTemperatureUnit(TemperatureUnitType value) {
        // Maps F, K, R and Re to their symbols; C and any other value, including null, fall
        // through to the Celsius sign.
        return value == TemperatureUnitType.F ? "\u2109" :
                (value == TemperatureUnitType.K ? "K" :
                        (value == TemperatureUnitType.R ? "°R" :
                                (value == TemperatureUnitType.Re ? "°Re" : "\u2103")));
    }

    /**
     * 取得顯示溫度單位: the unit GetShowTemperature shows a value of unitType in
     *
     * @param unitType 原值型態
     * @return 顯示單位
     */
    public static TemperatureUnitType GetShowTemperatureUnitType(TemperatureUnitType unitType) {
        return AppConfig.EnableTemperatureUnit ? AppConfig.TemperatureUnitTypeID : unitType;
    }

    /**
     * 取得顯示時區字串
     *
     * @param value 原值(分鐘)
     * @return 顯示字串
     */
    public static String GetShowTimeZone(int value) {
        String result = "";
        try {

            // Hours are the absolute offset divided by 60 and minutes the remainder, padded to two
            // characters, with the sign from the original value; e.g. -570 gives "UTC -9:30" and
            // 345 gives "UTC +5:45", matching the TimeZone labels.
            result = "UTC "
                    + (value >= 0 ? "+" : "-")
                    + ""
                    + (Math.abs(value) / 60)
                    + ":"
                    + StringUtil.PadRight(("" + (Math.abs(value) - Math.abs(value) / 60 * 60)), 2)
                    + "";

        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * 取得時間差字串
     *
     * @param second 原值(秒)
     * @return 顯示字串
     */
    public static String GetTimeSpanString(int second) {
        String result = "";
        // DateUtil.GetTimeSpan must return four values, read here by their labels as days, hours,
        // minutes and seconds; any other result yields an empty string.
        int[] s = DateUtil.GetTimeSpan(second);
        if (s == null || s.length != 4) {
            return result;
        }
        // A day count of zero or less is shown as "00", so 0 days, 1 hour, 2 minutes and 3 seconds
        // read "00日 01時間 02分 03秒".
        if (s[0] > 0) {
            result = GetTwoString(s[0]) + "日 " +
                    GetTwoString(s[1]) + "時間 " +
                    GetTwoString(s[2]) + "分 " +
                    GetTwoString(s[3]) + "秒";
        } else {
            result = "00日 " +
                    GetTwoString(s[1]) + "時間 " +
                    GetTwoString(s[2]) + "分 " +
                    GetTwoString(s[3]) + "秒";
        }
        return result;
    }


    /**
     * 數值型態轉字串(2位數)
     *
     * @param value 原值
     * @return 顯示字串
     */
    private static String GetTwoString(int value) {
        // One digit gets a leading zero; longer values, such as 100 days, are kept whole.
        String result = "" + value;
        try {

            // Text of two or more characters returns unchanged, so 123 stays "123" and a negative
            // digit such as -5 stays "-5"; 7 becomes "07".
            if (result.length() >= 2) {
                return result;
            }
            if (result.length() == 1) {
                return "0" + result;
            }

        } catch (Exception ex) {
        }

        return "" + "00";
    }

    /**
     * 顯示提示訊息
     *
     * @param message 訊息內容
     */
    public static void ShowTips(String message) {
        try {

            // Uses the application context stored by InitSetting, so a toast can be shown without
            // an activity.
            if (context != null) {

                Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                toast.setText(message);
                toast.show();
            }

        } catch (Exception ex) {

        }
    }

    /**
     * 顯示Dialog訊息
     *
     * @param message 訊息內容
     */
    public static void ShowDialog(Context context, String message) {

        // Needs a caller-supplied context because a dialog cannot be shown from the application
        // context; errors while building or showing it are swallowed.
        if (context == null) {
            return;
        }

        try {

            new AlertDialog.Builder(context)
                    .setTitle(R.string.l_023)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage(message)
                    .setPositiveButton(R.string.l_019, null)
                    .show();

        } catch (Exception ex) {

        }
    }

    /**
     * 取得字串
     *
     * @param id 資源id
     * @return 相關字串
     */
    public static String GetString(int id) {

        if (context != null) {
            return context.getString(id);
        }

        return "";
    }

    /**
     * 取得裝置型態
     *
     * @param deviceType 裝置型態
     * @return 相關字串
     */
    public static String GetDeviceType(DeviceType deviceType) {
        // Unknown maps to an empty string and TempU08 to a fixed display label; other types use
        // their enum name.
        return deviceType == DeviceType.Unknown ? "" : deviceType == DeviceType.TempU08 ? "BT \u6e29\u5ea6\u8a08" : deviceType.toString();
    }


    /**
     * 記錄類別
     *
     * @return 記錄類別
     */
    public static ReportHelper getReportHelperInstance() {

        try {

            // 單例模式
            if (_ReportHelper == null) {
                // Created on the first request and reused until destroy clears it; null is
                // returned only if construction throws.
                _ReportHelper = new ReportHelper();
            }

            return _ReportHelper;

        } catch (Exception e) {
            Log.e(TAG, "getReportHelperInstance: " + e.toString());
        }

        return null;
    }

    /**
     * 清除 App 相關設定
     */
    public static void destroy() {

        // 紀錄物件
        if (_ReportHelper != null) {
            _ReportHelper.destroy();
            _ReportHelper = null;
        }

        BleManager.getInstance().destroy();

    }

}
