/*
 * Lets the user read and rewrite the logging setup of one Bluetooth logger, whose MAC arrives in
 * the launching intent, and save what is on screen as a named local profile. Reading and saving
 * each run as a chain of asynchronous steps. BleManager connects, ConfigManager turns on
 * notifications and unlocks with a password, and then one ConfigManager request is sent per
 * setting, each IConfigCallback handler sending the next request or ending the chain through
 * OnReadConfig or OnSaveConfig. The IsReading and IsWriting flags are the shared state that tells
 * onUnlock which chain to resume and that keeps a chain from being reported twice. Other pages,
 * started with request codes 0 to 3, return a scanned name, a profile name, an access key or an
 * alarm list through onActivityResult.
 */
package com.dralaro.btusblogger.app_pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obvania.bluetooth.BleManager;
import com.obvania.bluetooth.callback.BleGattCallback;
import com.obvania.bluetooth.data.BleDevice;
import com.obvania.bluetooth.exception.BleException;
import com.obvania.bt.AlarmSetting;
import com.obvania.bt.DeviceType;
import com.obvania.bt.IConfigCallback;
import com.obvania.bt.TemperatureUnitType;
import com.obvania.bt.btusb.ConfigManager;
import com.obvania.utils.DateUtil;
import com.obvania.utils.StringUtil;
import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.ConfigProfileCache;
import com.dralaro.btusblogger.app_code.DeviceInfoCache;
import com.dralaro.btusblogger.app_code.Model.Config;
import com.zxing.activity.CaptureActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One instance holds the view references, the session state and the two callback objects, which
 * are inner fields so every device reply updates the same fields the click handlers read.
 */
public class BTUSBConfigActivity extends Activity {

    private final String TAG = "BTUSBConfigActivity";
    /**
     * Holds the most recently built alert. The start-mode, time-zone and language pickers close
     * themselves through this field from their item handlers, so it must point at the picker
     * before an item can be clicked.
     */
    private Dialog _AlertDialog;
    /**
     * One progress dialog shared by connecting, reading and saving; every step that shows a new
     * one first dismisses the old one, so only one is on screen at a time.
     */
    private ProgressDialog _ProgressDialog;
    private ImageView btnBack;
    private ImageView btnAdd;
    private TextView labDeviceType;
    private TextView labDeviceID;
    private EditText etxtDeviceName;
    private ImageView imageScanDeviceName;
    private LinearLayout linearLayoutConfigurationProfile;
    private TextView txtConfigName;
    private Spinner spinnerLoggingInterval_H;
    private Spinner spinnerLoggingInterval_M;
    private Spinner spinnerLoggingInterval_S;
    private TextView txtLoggingCycle;
    private LinearLayout layoutStartDelay;
    private Spinner spinnerStartDelay_H;
    private Spinner spinnerStartDelay_M;
    private Spinner spinnerStartDelay_S;
    private TextView txtStartMode;
    private LinearLayout layoutStartTime;
    private Spinner spinnerStartTime_Year;
    private Spinner spinnerStartTime_Month;
    private Spinner spinnerStartTime_Day;
    private Spinner spinnerStartTime_H;
    private Spinner spinnerStartTime_M;
    private Spinner spinnerStartTime_S;
    private Switch switchStopButton;
    private Switch switchRepeatStart;
    private Switch switchFullCoverage;
    private TextView txtAccessKey;
    private TextView txtAlarms;
    private TextView txtTimeZone;
    private TextView txtDataFormat;
    private LinearLayout layoutShowTabularData;
    private Switch switchShowTabularData;
    private LinearLayout layoutLanguage;
    private TextView txtLanguage;
    private EditText etxtDescription;
    private LinearLayout btnSave;


    /**
     * Uppercased MAC taken from the intent; it keys the connection and the per-device cache, and
     * if it is missing or malformed the page leaves at once.
     */
    public String InMac = null;
    /**
     * Set by onConnectSuccess only while null and cleared on a failed connect or a disconnect, so
     * null means the next successful connect runs InitConfigManager again.
     */
    public BleDevice _BleDevice = null;
    /**
     * Password used to unlock the device in this session, from the intent or else from the device
     * cache; it is separate from Config_Password, which is what a save writes back.
     */
    public String Password = "";
    /**
     * Lock level from the intent; onDeviceInfo shows and keeps this value rather than the level
     * the device reports.
     */
    public int Level = 0;
    public ConfigManager _ConfigManager = null;
    public DeviceInfoCache _Cache = null;
    /**
     * Set before connecting so that onUnlock knows which chain to resume; cleared only by
     * OnReadConfig or OnSaveConfig, or by an exception in the matching start step.
     */
    public boolean IsReading = false;
    public boolean IsWriting = false;
    /**
     * Becomes true after one full read. From then on a failed connect is reported as a failed save
     * instead of sending the user back.
     */
    public boolean IsReadCompleted = false;
    /**
     * Alarm settings to write to the device and into profiles; null means no alarm has an enabled
     * side. It travels to and from the alarm page as JSON.
     */
    public List<AlarmSetting> AlarmList = null;

    /**
     * Access key and level that a save writes to the device and into profiles; set by the intent
     * level, onDeviceInfo, a loaded profile and the access-key page.
     */
    public String Config_Password = "";
    public int Config_PasswordLevel = 0;
    /**
     * 0 starts logging after a delay, 1 at a fixed time; the same value decides whether
     * layoutStartDelay or layoutStartTime is visible.
     */
    private int Config_StartMode = 0;
    private int Config_TimeZone = 0;
    /**
     * Index into the three date-format strings; every assignment in this class sets it to 2.
     */
    private int Config_DataFormat = 0;
    private String Config_Language = "ja-JP";

    /**
     * 数据格式统一使用YY/MM/DD HH:MM:SS的形式处理
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before setContentView, otherwise Android throws, so
        // the title bar is removed first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_btusb_config);

        btnBack = (ImageView) this.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Disabled before leaving so a second tap cannot start goBack twice; goBack
                // finishes the activity, so it is not re-enabled.
                btnBack.setEnabled(false);
                goBack();
            }
        });

        btnAdd = (ImageView) this.findViewById(R.id.btnAdd);
        labDeviceType = (TextView) this.findViewById(R.id.labDeviceType);
        labDeviceID = (TextView) this.findViewById(R.id.labDeviceID);
        etxtDeviceName = (EditText) this.findViewById(R.id.etxtDeviceName);
        imageScanDeviceName = (ImageView) this.findViewById(R.id.imageScanDeviceName);
        linearLayoutConfigurationProfile = (LinearLayout) this.findViewById(R.id.linearLayoutConfigurationProfile);
        txtConfigName = (TextView) this.findViewById(R.id.txtConfigName);
        spinnerLoggingInterval_H = (Spinner) this.findViewById(R.id.spinnerLoggingInterval_H);
        spinnerLoggingInterval_M = (Spinner) this.findViewById(R.id.spinnerLoggingInterval_M);
        spinnerLoggingInterval_S = (Spinner) this.findViewById(R.id.spinnerLoggingInterval_S);
        txtLoggingCycle = (TextView) this.findViewById(R.id.txtLoggingCycle);
        layoutStartDelay = (LinearLayout) this.findViewById(R.id.layoutStartDelay);
        spinnerStartDelay_H = (Spinner) this.findViewById(R.id.spinnerStartDelay_H);
        spinnerStartDelay_M = (Spinner) this.findViewById(R.id.spinnerStartDelay_M);
        spinnerStartDelay_S = (Spinner) this.findViewById(R.id.spinnerStartDelay_S);
        txtStartMode = (TextView) this.findViewById(R.id.txtStartMode);
        layoutStartTime = (LinearLayout) this.findViewById(R.id.layoutStartTime);
        spinnerStartTime_Year = (Spinner) this.findViewById(R.id.spinnerStartTime_Year);
        spinnerStartTime_Month = (Spinner) this.findViewById(R.id.spinnerStartTime_Month);
        spinnerStartTime_Day = (Spinner) this.findViewById(R.id.spinnerStartTime_Day);
        spinnerStartTime_H = (Spinner) this.findViewById(R.id.spinnerStartTime_H);
        spinnerStartTime_M = (Spinner) this.findViewById(R.id.spinnerStartTime_M);
        spinnerStartTime_S = (Spinner) this.findViewById(R.id.spinnerStartTime_S);
        switchStopButton = (Switch) this.findViewById(R.id.switchStopButton);
        switchRepeatStart = (Switch) this.findViewById(R.id.switchRepeatStart);
        switchFullCoverage = (Switch) this.findViewById(R.id.switchFullCoverage);
        txtAccessKey = (TextView) this.findViewById(R.id.txtAccessKey);
        txtAlarms = (TextView) this.findViewById(R.id.txtAlarms);
        txtTimeZone = (TextView) this.findViewById(R.id.txtTimeZone);
        txtDataFormat = (TextView) this.findViewById(R.id.txtDataFormat);
        layoutShowTabularData = (LinearLayout) this.findViewById(R.id.layoutShowTabularData);
        switchShowTabularData = (Switch) this.findViewById(R.id.switchShowTabularData);
        layoutLanguage = (LinearLayout) this.findViewById(R.id.layoutLanguage);
        txtLanguage = (TextView) this.findViewById(R.id.txtLanguage);
        etxtDescription = (EditText) this.findViewById(R.id.etxtDescription);
        btnSave = (LinearLayout) this.findViewById(R.id.btnSave);

        imageScanDeviceName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Each page launcher disables its view and re-enables it 2000 ms later, which
                // keeps a quick double tap from starting the same page twice; the scanner answers
                // with request code 0.
                imageScanDeviceName.setEnabled(false);
                Intent intent = new Intent(BTUSBConfigActivity.this, CaptureActivity.class);
                startActivityForResult(intent, 0);
                imageScanDeviceName.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imageScanDeviceName.setEnabled(true);
                    }
                }, 2000);
            }
        });
        txtStartMode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                txtStartMode_click();
            }
        });
        linearLayoutConfigurationProfile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                linearLayoutConfigurationProfile.setEnabled(false);
                Intent intent = new Intent(BTUSBConfigActivity.this, ConfigActivity.class);
                Bundle bundle = new Bundle();
                // The profile picker uses request code 1; onActivityResult reads "configName" from
                // its result and loads that profile into the controls with ShowConfigProfile.
                bundle.putString("isResult", "1");
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                linearLayoutConfigurationProfile.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        linearLayoutConfigurationProfile.setEnabled(true);
                    }
                }, 2000);
            }
        });
        switchFullCoverage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only switching on asks for confirmation: confirming zeroes the alarm type and
                // delay on both sides of every alarm in AlarmList, declining turns the switch back
                // off. Switching off changes no alarm.
                if (switchFullCoverage.isChecked()) {
                    _AlertDialog = new AlertDialog.Builder(BTUSBConfigActivity.this)
                            .setTitle(R.string.l_243)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setMessage(R.string.l_242)
                            .setPositiveButton(R.string.l_244, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (AlarmList != null && AlarmList.size() > 0) {
                                        for (AlarmSetting _alarm : AlarmList) {
                                            _alarm.H_AlarmType = 0;
                                            _alarm.H_DelayTime = 0;
                                            _alarm.L_AlarmType = 0;
                                            _alarm.L_DelayTime = 0;
                                        }
                                    }
                                }
                            })
                            .setNegativeButton(R.string.l_245, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switchFullCoverage.setChecked(false);
                                }
                            })
                            .show();
                }
            }
        });
        txtAccessKey.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                txtAccessKey.setEnabled(false);
                Intent intent = new Intent(BTUSBConfigActivity.this, ConfigAccessKeyActivity.class);
                Bundle bundle = new Bundle();
                // The current key and level go to the access-key page as strings; request code 2
                // brings the new pair back.
                bundle.putString("Password", Config_Password);
                bundle.putString("Level", "" + Config_PasswordLevel);
                intent.putExtras(bundle);
                startActivityForResult(intent, 2);
                txtAccessKey.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        txtAccessKey.setEnabled(true);
                    }
                }, 2000);
            }
        });
        txtAlarms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                txtAlarms.setEnabled(false);
                Intent intent = new Intent(BTUSBConfigActivity.this, ConfigAlarmActivity.class);
                Bundle bundle = new Bundle();
                // The alarm page receives the list as fastjson JSON, or an empty string when there
                // is none; its answer under request code 3 is parsed back into AlarmList.
                bundle.putString("AlarmList", AlarmList == null ? "" : JSON.toJSONString(AlarmList));
                intent.putExtras(bundle);
                startActivityForResult(intent, 3);
                txtAlarms.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        txtAlarms.setEnabled(true);
                    }
                }, 2000);
            }
        });
        txtTimeZone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                txtTimeZone_click();
            }
        });
        txtDataFormat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                txtDataFormat_click();
            }
        });
        txtLanguage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                txtLanguage_click();
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                btnAdd.setEnabled(false);
                // Opens the profile-name dialog; the profile is written from the controls without
                // contacting the device.
                InputConfigFileName();
                btnAdd.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnAdd.setEnabled(true);
                    }
                }, 2000);
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // No disable-and-delay here: SaveConfig ignores taps by itself while IsWriting is
                // set.
                SaveConfig();
            }
        });

        try {
            // The extras are read one after another in one try, so a missing one stops the rest.
            // Bundle.getString returns null for an absent key, so without "Password" the
            // toUpperCase call throws and Level and Config_PasswordLevel keep 0.
            InMac = getIntent().getExtras().getString("Mac").toUpperCase();
            labDeviceID.setText(getIntent().getExtras().getString("DeviceId").toUpperCase());
            // The device type label is fixed to TempU08 whatever device was passed in.
            labDeviceType.setText(AppBase.GetDeviceType(DeviceType.TempU08));
            Password = getIntent().getExtras().getString("Password").toUpperCase();
            Level = Integer.parseInt(getIntent().getExtras().getString("Level"));
            Config_PasswordLevel = Level;
        } catch (Exception ex) {
        }

        // The MAC must be six uppercase hex pairs joined by colons, for example 0A:1B:2C:3D:4E:5F;
        // lowercase input passes because it was uppercased above. Otherwise goBack runs with
        // _Cache still null, so it opens RegisteredDeviceActivity.
        if (StringUtil.IsNullOrEmpty(InMac) || !InMac.matches("([A-F0-9]{2}:){5}([A-F0-9]{2})")) {
            AppBase.ShowTips(getString(R.string.l_010));
            goBack();
        } else {
            try {
                // The per-device cache supplies the stored password when the intent gave none, and
                // its ID is what goBack passes to DeviceActivity.
                _Cache = new DeviceInfoCache(InMac);
                _Cache.GetCache();
                if (StringUtil.IsNullOrEmpty(Password)) {
                    Password = _Cache.getPassword();
                }
            } catch (Exception ex) {
            }

            // The scan icon is hidden on this page, so the device name is edited only by typing or
            // by the name the device reports.
            imageScanDeviceName.setVisibility(View.GONE);
            // SetControl must fill the spinner adapters before ReadConfig starts, because the read
            // callbacks select positions in those spinners.
            SetControl();
            ReadConfig();
        }
    }

    /*******************************************************************************
     ** Name: SetControl
     ** Input: 无
     ** Output: 无
     ** Explain: 初始化控件
     *******************************************************************************/
    public void SetControl() {
        try {
            // These maxima bound what can be picked. Interval hours 0 to 18 reach 68399 s, above
            // the 65535 s StartSaveConfig accepts; the delay seconds spinner holds only 00, so
            // delays move in whole minutes.
            SetTimeSpanSpinner(spinnerLoggingInterval_H, 18);
            SetTimeSpanSpinner(spinnerLoggingInterval_M, 59);
            SetTimeSpanSpinner(spinnerLoggingInterval_S, 59);
            SetTimeSpanSpinner(spinnerStartDelay_H, 4);
            SetTimeSpanSpinner(spinnerStartDelay_M, 59);
            SetTimeSpanSpinner(spinnerStartDelay_S, 0);

            // Both ends are included: 2018 to five years after the current one. Elsewhere the year
            // position is always read as year - 2018.
            SetTimeSpanSpinnerYear(spinnerStartTime_Year, 2018, Calendar.getInstance().get(Calendar.YEAR) + 5);
            SetTimeSpanSpinnerMonth(spinnerStartTime_Month);
            SetTimeSpanSpinnerDay(spinnerStartTime_Day);

            SetTimeSpanSpinner(spinnerStartTime_H, 23);
            SetTimeSpanSpinner(spinnerStartTime_M, 59);
            SetTimeSpanSpinner(spinnerStartTime_S, 59);
            layoutStartTime.setVisibility(View.GONE);
            layoutStartDelay.setVisibility(View.VISIBLE);

            // Each interval spinner recomputes the cycle label; passing 0 makes ShowLoggingCycle
            // read all three spinners instead of a given interval.
            spinnerLoggingInterval_H.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ShowLoggingCycle(0);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            spinnerLoggingInterval_M.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ShowLoggingCycle(0);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            spinnerLoggingInterval_S.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ShowLoggingCycle(0);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // The language and tabular rows are hidden, yet their values are still loaded from the
            // device and from profiles and stored in saved profiles.
            layoutLanguage.setVisibility(View.GONE);
            layoutShowTabularData.setVisibility(View.GONE);
        } catch (Exception ex) {
            Log.e(TAG, "SetControl => Exception:" + ex.toString());
        }
    }

    /*******************************************************************************
     ** Name: ShowConfigProfile
     ** Input: 配置文件名称
     ** Output: 无
     ** Explain: 显示配置文件
     *******************************************************************************/
    public void ShowConfigProfile(String configName) {
        try {
            // Loads a named profile and pushes its values into the controls and Config_* fields;
            // nothing reaches the device until the user saves. A null config leaves the page as it
            // was.
            ConfigProfileCache profileCache = new ConfigProfileCache(configName);
            profileCache.GetCache();

            Config _config = profileCache.getConfig();
            if (_config != null) {
                // Entries 1, 2 and 3 of DateUtil.GetTimeSpan are used directly as spinner
                // positions for hours, minutes and seconds, which works because each position
                // equals the number it shows.
                spinnerLoggingInterval_H.setSelection(DateUtil.GetTimeSpan(_config.LoggingInterval)[1]);
                spinnerLoggingInterval_M.setSelection(DateUtil.GetTimeSpan(_config.LoggingInterval)[2]);
                spinnerLoggingInterval_S.setSelection(DateUtil.GetTimeSpan(_config.LoggingInterval)[3]);
                // The stored interval is handed to ShowLoggingCycle directly instead of being
                // re-read from the spinners.
                ShowLoggingCycle(_config.LoggingInterval);
                spinnerStartDelay_H.setSelection(DateUtil.GetTimeSpan(_config.StartDelay)[1]);
                spinnerStartDelay_M.setSelection(DateUtil.GetTimeSpan(_config.StartDelay)[2]);
                spinnerStartDelay_S.setSelection(DateUtil.GetTimeSpan(_config.StartDelay)[3]);
                if (_config.RepeatStart)
                    switchRepeatStart.setChecked(true);
                else
                    switchRepeatStart.setChecked(false);
                if (_config.FullCoverage)
                    switchFullCoverage.setChecked(true);
                else
                    switchFullCoverage.setChecked(false);
                if (_config.StopButton)
                    switchStopButton.setChecked(true);
                else
                    switchStopButton.setChecked(false);
                String[] StartMode = {getString(R.string.l_011), getString(R.string.l_012)};
                // Mode 1 shows the start-time row; the stored milliseconds are split in the
                // phone's default time zone into year, month, day, hour, minute and second
                // positions.
                if (_config.StartMode == 1) {
                    Config_StartMode = 1;
                    txtStartMode.setText(StartMode[1]);
                    layoutStartTime.setVisibility(View.VISIBLE);
                    layoutStartDelay.setVisibility(View.GONE);
                    try {
                        Date mDate = new Date();
                        mDate.setTime(_config.StartTime);
                        Calendar mCalendar = Calendar.getInstance();
                        mCalendar.setTime(mDate);
                        int _year = mCalendar.get(Calendar.YEAR), _month, _day, _h, _m, _s;
                        _month = mCalendar.get(Calendar.MONTH) + 1;
                        _day = mCalendar.get(Calendar.DAY_OF_MONTH);
                        _h = mCalendar.get(Calendar.HOUR_OF_DAY);
                        _m = mCalendar.get(Calendar.MINUTE);
                        _s = mCalendar.get(Calendar.SECOND);
                        // Years up to 2018 select the first entry and later years select year -
                        // 2018, so 2021 selects position 3, the entry showing 2021.
                        if (_year > 2018)
                            spinnerStartTime_Year.setSelection(_year - 2018);
                        else
                            spinnerStartTime_Year.setSelection(0);
                        // Calendar.MONTH counts from 0, so the +1 above and the -1 here cancel: a
                        // MONTH value of 2 selects position 2, which shows 03.
                        if (_month > 0)
                            spinnerStartTime_Month.setSelection(_month - 1);
                        else
                            spinnerStartTime_Month.setSelection(0);
                        if (_day > 0)
                            spinnerStartTime_Day.setSelection(_day - 1);
                        else
                            spinnerStartTime_Day.setSelection(0);
                        spinnerStartTime_H.setSelection(_h);
                        spinnerStartTime_M.setSelection(_m);
                        spinnerStartTime_S.setSelection(_s);
                    } catch (Exception ex) {
                    }
                } else {
                    Config_StartMode = 0;
                    txtStartMode.setText(StartMode[0]);
                    layoutStartTime.setVisibility(View.GONE);
                    layoutStartDelay.setVisibility(View.VISIBLE);
                }

                // Config_TimeZone takes the value even when no row of AppBase.TimeZone has that
                // number in column 1; then the label keeps its previous text.
                Config_TimeZone = _config.TimeZone;
                for (int i = 0; i < AppBase.TimeZone.length; i++) {
                    if (Integer.parseInt(AppBase.TimeZone[i][1]) == _config.TimeZone) {
                        txtTimeZone.setText(AppBase.TimeZone[i][0]);
                        break;
                    }
                }

                // The format label is forced to index 2 whatever the profile holds.
                String[] DataFormat = {"MM/DD/YY HH:MM:SS", "DD/MM/YY HH:MM:SS", "YY/MM/DD HH:MM:SS"};
                Config_DataFormat = 2;
                txtDataFormat.setText(DataFormat[Config_DataFormat]);

                // Only en-US and ja-JP are recognised by name; any other non-empty code becomes
                // zh-CN, and an empty or null one leaves the current language unchanged.
                String[] Language = {"zh-CN", "en-US", "ja-JP"};
                if (!StringUtil.IsNullOrEmpty(_config.Language)) {
                    if (_config.Language.equals("en-US")) {
                        Config_Language = Language[1];
                        txtLanguage.setText(getString(R.string.l_014));
                    } else if (_config.Language.equals("ja-JP")) {
                        Config_Language = Language[2];
                        txtLanguage.setText(getString(R.string.l_248));
                    } else {
                        Config_Language = Language[0];
                        txtLanguage.setText(getString(R.string.l_013));
                    }
                }

                if (_config.ShowTabularData)
                    switchShowTabularData.setChecked(true);
                else
                    switchShowTabularData.setChecked(false);
                if (!StringUtil.IsNullOrEmpty(_config.Description))
                    etxtDescription.setText(_config.Description);
                // Level 0 only changes the label; Config_Password and Config_PasswordLevel keep
                // their earlier values. Any other level takes both the password and the level from
                // the profile.
                if (_config.Locklevel == 0)
                    txtAccessKey.setText(R.string.l_031);
                else {
                    txtAccessKey.setText(R.string.l_032);
                    Config_Password = _config.Password;
                    Config_PasswordLevel = _config.Locklevel;
                }

                // The profile's list is kept only if at least one alarm has its H or L side
                // enabled; otherwise AlarmList becomes null. With full coverage on, kept alarms
                // are zeroed as in the switch's confirm handler.
                Boolean isAlarm = false;
                if (_config.Alarmlist != null) {
                    for (AlarmSetting _alarm : _config.Alarmlist) {
                        if (_alarm.getH_Enable() || _alarm.getL_Enable()) {
                            isAlarm = true;
                            break;
                        }
                    }
                }
                if (isAlarm) {
                    AlarmList = _config.Alarmlist;
                    if (switchFullCoverage.isChecked() && AlarmList != null && AlarmList.size() > 0) {
                        for (AlarmSetting _alarm : AlarmList) {
                            _alarm.H_AlarmType = 0;
                            _alarm.H_DelayTime = 0;
                            _alarm.L_AlarmType = 0;
                            _alarm.L_DelayTime = 0;
                        }
                    }
                    txtAlarms.setText(R.string.l_015);
                } else {
                    AlarmList = null;
                    txtAlarms.setText(R.string.l_016);
                }
            }
        } catch (Exception e) {
            // Any failure while reading the cache or filling the controls shows R.string.l_017 and
            // leaves whatever was already applied.
            AppBase.ShowTips(getString(R.string.l_017));
        }
    }

    /*******************************************************************************
     ** Name: SetTimeSpanSpinner
     ** Input: Spinner、最大值
     ** Output: 无
     ** Explain: 设置Spinner
     *******************************************************************************/
    public void SetTimeSpanSpinner(Spinner spinner, int timeSpan) {
        // Builds timeSpan + 1 entries for 0 to timeSpan, each padded by StringUtil.PadLeft to
        // width 2, so position n shows n; a timeSpan of 0 gives the single entry for 0.
        String[] tempArray = new String[timeSpan + 1];
        for (int i = 0; i <= timeSpan; i++)
            tempArray[i] = StringUtil.PadLeft("" + i, 2);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.app_widgets_spinner_item, tempArray);
        adapter.setDropDownViewResource(R.layout.app_widgets_spinner_dropdown_stytle);
        spinner.setAdapter(adapter);
    }

    public void SetTimeSpanSpinnerYear(Spinner spinner, int year_start, int year_end) {
        // Both bounds are counted, so there are year_end - year_start + 1 entries and position i
        // shows year_start + i.
        int timeSpan = year_end - year_start + 1;
        String[] tempArray = new String[timeSpan];
        for (int i = 0; i < timeSpan; i++)
            tempArray[i] = StringUtil.PadLeft("" + (year_start + i), 4);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.app_widgets_spinner_item, tempArray);
        adapter.setDropDownViewResource(R.layout.app_widgets_spinner_dropdown_stytle);
        spinner.setAdapter(adapter);
    }

    public void SetTimeSpanSpinnerMonth(Spinner spinner) {
        // Twelve entries for months 1 to 12; position is month - 1, the same numbering
        // Calendar.MONTH uses, which lets the save code pass the position straight to
        // Calendar.set.
        int timeSpan = 12;
        String[] tempArray = new String[timeSpan];
        for (int i = 0; i < timeSpan; i++)
            tempArray[i] = StringUtil.PadLeft("" + (i + 1), 2);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.app_widgets_spinner_item, tempArray);
        adapter.setDropDownViewResource(R.layout.app_widgets_spinner_dropdown_stytle);
        spinner.setAdapter(adapter);
    }

    public void SetTimeSpanSpinnerDay(Spinner spinner) {
        // Always 31 entries whatever month is picked; a day past the month's end is refused later
        // using DateUtil.GetMaxDayByYearMonth.
        int timeSpan = 31;
        String[] tempArray = new String[timeSpan];
        for (int i = 0; i < timeSpan; i++)
            tempArray[i] = StringUtil.PadLeft("" + (i + 1), 2);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.app_widgets_spinner_item, tempArray);
        adapter.setDropDownViewResource(R.layout.app_widgets_spinner_dropdown_stytle);
        spinner.setAdapter(adapter);
    }

    /*******************************************************************************
     ** Name: InputPassword
     ** Input: 无
     ** Output: 无
     ** Explain: 输入密码
     *******************************************************************************/
    public void InputPassword() {
        // Shown when the device refuses the unlock. Confirming stores the typed text as the
        // session password, saves it in the device cache for the next visit and retries Unlock;
        // cancelling the dialog leaves the page.
        final EditText txtPassword = new EditText(this);
        txtPassword.setText(Password);
        new AlertDialog.Builder(this)
                .setTitle(R.string.l_018)
                .setView(txtPassword)
                .setPositiveButton(R.string.l_019, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Password = txtPassword.getText().toString();
                            if (_Cache != null) {
                                _Cache.setPassword(Password);
                                _Cache.SubmitChange();
                            }
                        } catch (Exception ex) {
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Unlock();
                            }
                        });
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        goBack();
                    }
                }).show();
    }

    /**
     * Connection results arrive on bleGattCallback; a success leads through InitConfigManager and
     * onNotify to Unlock.
     */
    public void Connect() {
        BleManager.getInstance();
        BleManager.getInstance().connect(InMac, bleGattCallback);
    }

    /**
     * 初始化设备通信
     */
    public void InitConfigManager() {
        try {
            // The ConfigManager is created once and bound to the first connected device and
            // configCallback. Later reconnects reuse it and only request notifications again,
            // whose result arrives in onNotify.
            if (_ConfigManager == null) {
                _ConfigManager = new ConfigManager();
                _ConfigManager.InitSetting(_BleDevice, configCallback);
            }
            _ConfigManager.Notify();
        } catch (Exception ex) {
            // If the manager cannot be set up or notifications cannot be requested, the page shows
            // a tip and leaves.
            AppBase.ShowTips(getString(R.string.l_020));
            goBack();
        }
    }

    /*******************************************************************************
     ** Name: ReadConfig
     ** Input: 无
     ** Output: 无
     ** Explain: 读取配置
     *******************************************************************************/
    public void ReadConfig() {
        // Ignores calls while a read runs. IsReading is set before connecting so that, after
        // connect, notify and unlock, onUnlock continues into StartReadConfig.
        if (IsReading) return;

        IsReading = true;
        if (_ConfigManager == null) {
            Connect();
            return;
        }

        // With a live connection the read starts at once, without notifying or unlocking again.
        if (!_ConfigManager.IsCnnected()) {
            Connect();
            return;
        }

        StartReadConfig();
    }

    private void StartReadConfig() {
        // Passing false as the cancelable argument of ProgressDialog.show keeps the user from
        // dismissing the dialog mid-read; the ProgressDialog built on the line before is replaced
        // by the one show returns.
        try {
            if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
                _ProgressDialog.dismiss();
            }
            _ProgressDialog = new ProgressDialog(this);
            _ProgressDialog = ProgressDialog.show(this, "", getString(R.string.l_021), true, false, null);

            // Starts the read chain: onDeviceInfo, onGetDateTime, onGetLogSetting and
            // onGetPDFSetting each request the next setting, and onGetAlarm ends it with
            // OnReadConfig.
            _ConfigManager.GetDeviceInfo();
        } catch (Exception ex) {
            // Clearing the flag lets a later ReadConfig try again after the request failed to
            // send.
            IsReading = false;
            Log.e(TAG, "ReadConfig => Exception:" + ex.toString());
        }
    }

    public void Unlock() {
        // Does nothing before the ConfigManager exists. The answer arrives in onUnlock, which
        // resumes the pending read or save or asks for a password.
        if (_ConfigManager == null) return;

        try {
            _ConfigManager.Unlock(Password);
        } catch (Exception ex) {
            AppBase.ShowTips(getString(R.string.l_022));
            goBack();
        }
    }

    /*******************************************************************************
     ** Name: OnReadConfig
     ** Input: 是否成功
     ** Output: 无
     ** Explain: 读取配置回调
     *******************************************************************************/
    public void OnReadConfig(boolean success) {
        // Returns unless a read is running, so a late or repeated result cannot show a second
        // dialog. Failure leaves the page once the dialog is confirmed; success marks
        // IsReadCompleted.
        if (!IsReading) return;

        IsReading = false;
        if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
            _ProgressDialog.dismiss();
        }

        if (!success) {
            _AlertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.l_023)
                    .setMessage(R.string.l_024)
                    .setPositiveButton(R.string.l_019, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            goBack();
                        }
                    }).show();
        } else {
            IsReadCompleted = true;
        }
    }

    public void SaveConfig() {
        // Same shape as ReadConfig: IsWriting is set first so that a connect and unlock cycle ends
        // in StartSaveConfig through onUnlock.
        if (IsWriting) return;

        IsWriting = true;
        if (_ConfigManager == null) {
            Connect();
            return;
        }

        if (!_ConfigManager.IsCnnected()) {
            Connect();
            return;
        }

        StartSaveConfig();
    }

    private void StartSaveConfig() {
        try {
            if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
                _ProgressDialog.dismiss();
            }
            _ProgressDialog = new ProgressDialog(this);
            _ProgressDialog = ProgressDialog.show(this, "", getString(R.string.l_021), true, false, null);

            String deviceName = etxtDeviceName.getText().toString();

            // The name is measured in Shift_JIS bytes and may take at most 15: fifteen ASCII
            // letters pass, eight full-width characters make 16 bytes and fail. If the encoding is
            // unavailable the byte array stays null and the length check is skipped.
            byte[] bBarcode = null;
            try {
                bBarcode = deviceName.getBytes("Shift_JIS");
            } catch (Exception e) {
                bBarcode = null;
            }
            if ((bBarcode != null) && (bBarcode.length > 15)) {
                OnSaveConfig(false, getString(R.string.l_025));//设备名称过长
                return;
            }

            // Seconds are H*3600 + M*60 + S. The accepted range is 10 to 65535 s, so 00:00:09 is
            // refused, 18:12:15 (65535 s) is accepted and 18:12:16 (65536 s) is refused.
            long LoggingInterval = (long) spinnerLoggingInterval_H.getSelectedItemPosition() * 60 * 60 + (long) spinnerLoggingInterval_M.getSelectedItemPosition() * 60 + (long) spinnerLoggingInterval_S.getSelectedItemPosition();
            if (LoggingInterval < 10 || LoggingInterval > 65535) {
                OnSaveConfig(false, AppBase.GetString(R.string.l_131) + String.format(AppBase.GetString(R.string.l_266), AppBase.GetTimeSpanString(10) + "-" + AppBase.GetTimeSpanString(65535)));
                return;
            }
            // With hours 0 to 4, minutes 0 to 59 and seconds fixed at 0 the spinners reach 17940
            // s; anything past 15300 s, that is past 4:15:00, is refused.
            long StartDelay = (long) spinnerStartDelay_H.getSelectedItemPosition() * 60 * 60 + (long) spinnerStartDelay_M.getSelectedItemPosition() * 60 + (long) spinnerStartDelay_S.getSelectedItemPosition();
            if (StartDelay < 0 || StartDelay > 15300) {
                OnSaveConfig(false, AppBase.GetString(R.string.l_134) + String.format(AppBase.GetString(R.string.l_266), AppBase.GetTimeSpanString(0) + "-" + AppBase.GetTimeSpanString(15300)));
                return;
            }
            // A day past the month's end, such as 31 in a 30-day month, is refused with no extra
            // message. The check runs in delay mode too, because the start-time spinners always
            // hold a value.
            int _year = spinnerStartTime_Year.getSelectedItemPosition() + 2018;
            int _month = spinnerStartTime_Month.getSelectedItemPosition() + 1;
            int _day = spinnerStartTime_Day.getSelectedItemPosition() + 1;
            int maxday = DateUtil.GetMaxDayByYearMonth(_year, _month);
            if (maxday < _day) {
                OnSaveConfig(false, "");
                return;
            }
            int StartMode = Config_StartMode;
            Calendar mCalendar = Calendar.getInstance();
            // Calendar.set takes a 0-based month, so the month position goes in unchanged; fields
            // it does not set, such as milliseconds, keep the values of the current instant.
            mCalendar.set(spinnerStartTime_Year.getSelectedItemPosition() + 2018, spinnerStartTime_Month.getSelectedItemPosition(), spinnerStartTime_Day.getSelectedItemPosition() + 1, spinnerStartTime_H.getSelectedItemPosition(), spinnerStartTime_M.getSelectedItemPosition(), spinnerStartTime_S.getSelectedItemPosition());
            long StartTime = mCalendar.getTime().getTime();
            // Only a fixed-time start must lie in the future; a start time already past is refused
            // with no extra message.
            if (StartMode == 1) {
                Date currentTime = new Date();
                if (currentTime.getTime() > StartTime) {
                    OnSaveConfig(false, "");
                    return;
                }
            }
            String Description = etxtDescription.getText().toString();
            // The limit counts characters of the untrimmed text, 55 at most.
            if (!StringUtil.IsNullOrEmpty(Description) && Description.length() > 55) {
                OnSaveConfig(false, getString(R.string.l_246));//PDF Description不能超过55个字符
                return;
            }

            // All checks passed, so SetDeviceName opens the write chain: onSetDeviceName,
            // onSetDateTime, onSetLogSetting, onSetPDFSetting and onSetAlarm each send the next
            // setting, and onSetAlarm or onSetPassword ends it with OnSaveConfig(true).
            _ConfigManager.SetDeviceName(deviceName);
        } catch (Exception ex) {
            // Clearing the flag lets the user start another save after an exception here.
            IsWriting = false;
            Log.e(TAG, "SaveConfig => Exception:" + ex.toString());
        }

    }

    /*******************************************************************************
     ** Name: OnSaveConfig
     ** Input: 是否成功、错误信息
     ** Output: 无
     ** Explain: 保存配置回调
     *******************************************************************************/
    public void OnSaveConfig(boolean success, String errMsg) {
        // Returns unless a save is running, so only the first result of a chain is shown. Failure
        // shows R.string.l_026 followed by errMsg when one is given; success shows nothing here,
        // because the callers that finish a save show their own dialog.
        if (!IsWriting) return;

        IsWriting = false;
        if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
            _ProgressDialog.dismiss();
        }

        if (!success) {
            _AlertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.l_023)
                    .setMessage(getString(R.string.l_026) + (errMsg == null ? "" : errMsg))
                    .setPositiveButton(R.string.l_019, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        }
    }

    public void InputConfigFileName() {
        // Asks for a profile name and saves the current controls under it; the text is passed on
        // as typed, even when empty. Cancelling the dialog leaves the page through goBack.
        final EditText txtFileName = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.l_247)
                .setView(txtFileName)
                .setPositiveButton(R.string.l_019, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            final String fileName = txtFileName.getText().toString();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SaveConfigFile(fileName);
                                }
                            });

                        } catch (Exception ex) {
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        goBack();
                    }
                }).show();
    }

    /*******************************************************************************
     ** Name: SaveConfigFile
     ** Input: 文件名称
     ** Output: 无
     ** Explain: 保存配置文件
     *******************************************************************************/
    public void SaveConfigFile(final String fileName) {
        try {
            // Builds a Config from the controls and stores it locally without contacting the
            // device. Only the day-of-month check applies here; the name, interval, delay and
            // description limits of StartSaveConfig are not checked.
            int _year = spinnerStartTime_Year.getSelectedItemPosition() + 2018;
            int _month = spinnerStartTime_Month.getSelectedItemPosition() + 1;
            int _day = spinnerStartTime_Day.getSelectedItemPosition() + 1;
            int maxday = DateUtil.GetMaxDayByYearMonth(_year, _month);
            if (maxday < _day) {
                AppBase.ShowTips(getString(R.string.l_026));
                return;
            }
            Config _config = new Config();
            // Every saved profile gets Celsius as its unit and DST false, whatever the device
            // uses.
            _config.TemperatureUnitTypeID = TemperatureUnitType.C;
            _config.LoggingInterval = (long) spinnerLoggingInterval_H.getSelectedItemPosition() * 60 * 60 + (long) spinnerLoggingInterval_M.getSelectedItemPosition() * 60 + (long) spinnerLoggingInterval_S.getSelectedItemPosition();
            _config.StartDelay = (long) spinnerStartDelay_H.getSelectedItemPosition() * 60 * 60 + (long) spinnerStartDelay_M.getSelectedItemPosition() * 60 + (long) spinnerStartDelay_S.getSelectedItemPosition();
            int StartMode = Config_StartMode;
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.set(spinnerStartTime_Year.getSelectedItemPosition() + 2018, spinnerStartTime_Month.getSelectedItemPosition(), spinnerStartTime_Day.getSelectedItemPosition() + 1, spinnerStartTime_H.getSelectedItemPosition(), spinnerStartTime_M.getSelectedItemPosition(), spinnerStartTime_S.getSelectedItemPosition());
            long StartTime = mCalendar.getTime().getTime();
            _config.StartMode = StartMode;
            // StartTime is stored only for fixed-time mode; delay mode stores 0.
            if (_config.StartMode == 1)
                _config.StartTime = StartTime;
            else
                _config.StartTime = 0;
            _config.StopButton = switchStopButton.isChecked();
            _config.RepeatStart = switchRepeatStart.isChecked();
            _config.FullCoverage = switchFullCoverage.isChecked();
            _config.Locklevel = Config_PasswordLevel;
            _config.Password = Config_Password;
            _config.Alarmlist = AlarmList;
            _config.TimeZone = Config_TimeZone;
            _config.DST = false;
            _config.DataFormat = Config_DataFormat;
            _config.ShowTabularData = switchShowTabularData.isChecked();
            _config.Language = Config_Language;
            _config.Description = etxtDescription.getText().toString();

            // SubmitChange writes the profile under fileName; any failure while building or
            // writing it shows R.string.l_028.
            ConfigProfileCache profileCache = new ConfigProfileCache(fileName);
            profileCache.setConfig(_config);
            profileCache.SubmitChange();

            _AlertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.l_023)
                    .setMessage(R.string.l_027)
                    .setPositiveButton(R.string.l_019, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The profile name label changes only once the success dialog is
                            // confirmed.
                            txtConfigName.setText(fileName);
                        }
                    }).show();
        } catch (Exception e) {
            AppBase.ShowTips(getString(R.string.l_028));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult: " + requestCode + " " + resultCode);
        // Request codes: 0 scanner, 1 profile picker, 2 access key, 3 alarms. Results other than
        // RESULT_OK are ignored, and a null intent or missing extra ends in an empty catch.
        if (requestCode == 0) {//扫描二维码
            if (resultCode == RESULT_OK) {
                try {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    etxtDeviceName.setText(scanResult);
                } catch (Exception e) {
                }
            }
        } else {
            try {
                // A picked profile is shown by name and loaded into the controls; it reaches the
                // device only on the next save.
                if (requestCode == 1) {//配置文件
                    if (resultCode == RESULT_OK) {
                        String configName = data.getExtras().getString("configName");
                        txtConfigName.setText(configName);
                        ShowConfigProfile(configName);
                    }
                } else if (requestCode == 2) {//设置密码
                    if (resultCode == RESULT_OK) {
                        Bundle bundle = data.getExtras();
                        Config_Password = bundle.getString("Password");
                        // The level comes back as a string and is parsed; a nonzero level shows
                        // the locked label.
                        Config_PasswordLevel = Integer.parseInt(bundle.getString("Level"));
                        if (Config_PasswordLevel == 0)
                            txtAccessKey.setText(R.string.l_031);
                        else
                            txtAccessKey.setText(R.string.l_032);
                    }
                } else if (requestCode == 3) {//设置报警
                    if (resultCode == RESULT_OK) {
                        Bundle bundle = data.getExtras();
                        String jsonAlarmList = bundle.getString("AlarmList");
                        Log.i(TAG, "onActivityResult: " + requestCode + " " + jsonAlarmList);
                        // An empty string means no alarms; otherwise fastjson parses the list and,
                        // with full coverage on, each alarm's types and delays are zeroed as in
                        // the switch handler.
                        if (!StringUtil.IsNullOrEmpty(jsonAlarmList))
                            AlarmList = JSON.parseArray(jsonAlarmList, AlarmSetting.class);
                        else
                            AlarmList = null;
                        if (AlarmList != null) {
                            if (switchFullCoverage.isChecked() && AlarmList != null && AlarmList.size() > 0) {
                                for (AlarmSetting _alarm : AlarmList) {
                                    _alarm.H_AlarmType = 0;
                                    _alarm.H_DelayTime = 0;
                                    _alarm.L_AlarmType = 0;
                                    _alarm.L_DelayTime = 0;
                                }
                            }
                            txtAlarms.setText(R.string.l_015);
                        } else
                            txtAlarms.setText(R.string.l_016);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the connection opened for this page when the activity is destroyed.
        if (_BleDevice != null)
            BleManager.getInstance().disconnect(_BleDevice);
    }

    public void txtStartMode_click() {
        // Index 0 is delay start and index 1 fixed-time start, matching Config_StartMode. Choosing
        // fixed time swaps the visible row and preloads the start-time spinners with the phone's
        // current local time, using the same year, month and day mapping as ShowConfigProfile.
        final String[] startModeList = {getString(R.string.l_011), getString(R.string.l_012)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.l_035);
        builder.setItems(startModeList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Config_StartMode = which;
                txtStartMode.setText(startModeList[which]);
                if (which == 1) {
                    layoutStartTime.setVisibility(View.VISIBLE);
                    layoutStartDelay.setVisibility(View.GONE);
                    try {
                        Date mDate = new Date();
                        Calendar mCalendar = Calendar.getInstance();
                        mCalendar.setTime(mDate);
                        int _year = mCalendar.get(Calendar.YEAR), _month, _day, _h, _m, _s;
                        _month = mCalendar.get(Calendar.MONTH) + 1;
                        _day = mCalendar.get(Calendar.DAY_OF_MONTH);
                        _h = mCalendar.get(Calendar.HOUR_OF_DAY);
                        _m = mCalendar.get(Calendar.MINUTE);
                        _s = mCalendar.get(Calendar.SECOND);
                        if (_year > 2018)
                            spinnerStartTime_Year.setSelection(_year - 2018);
                        else
                            spinnerStartTime_Year.setSelection(0);
                        if (_month > 0)
                            spinnerStartTime_Month.setSelection(_month - 1);
                        else
                            spinnerStartTime_Month.setSelection(0);
                        if (_day > 0)
                            spinnerStartTime_Day.setSelection(_day - 1);
                        else
                            spinnerStartTime_Day.setSelection(0);
                        spinnerStartTime_H.setSelection(_h);
                        spinnerStartTime_M.setSelection(_m);
                        spinnerStartTime_S.setSelection(_s);
                    } catch (Exception ex) {
                    }
                } else {
                    layoutStartTime.setVisibility(View.GONE);
                    layoutStartDelay.setVisibility(View.VISIBLE);
                }
                // _AlertDialog already refers to this picker because it is assigned before show,
                // so the item handler can close it.
                _AlertDialog.dismiss();
            }
        });
        _AlertDialog = builder.create();
        _AlertDialog.show();
    }

    public void txtTimeZone_click() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.l_039);
        // Column 0 of AppBase.TimeZone supplies the labels and column 1 the number parsed into
        // Config_TimeZone, which onSetDeviceName later sends with SetDateTime.
        final String[] timeZoneList = new String[AppBase.TimeZone.length];
        for (int i = 0; i < AppBase.TimeZone.length; i++) {
            timeZoneList[i] = AppBase.TimeZone[i][0];
        }
        builder.setItems(timeZoneList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Config_TimeZone = Integer.parseInt(AppBase.TimeZone[which][1]);
                txtTimeZone.setText(timeZoneList[which]);
                _AlertDialog.dismiss();
            }
        });
        _AlertDialog = builder.create();
        _AlertDialog.show();
    }

    public void txtDataFormat_click() {
        // There is no choice to make: a tap sets format index 2 and its label.
        Config_DataFormat = 2;
        txtDataFormat.setText("YY/MM/DD HH:MM:SS");
    }

    public void txtLanguage_click() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.l_041);
        final String[] languageList = {"zh-CN", "en-US", "ja-JP"};
        builder.setItems(languageList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Config_Language = languageList[which];
                // The raw code is shown first and replaced at once by the matching label from
                // string resources.
                txtLanguage.setText(languageList[which]);
                if (languageList[which].equals("en-US"))
                    txtLanguage.setText(getString(R.string.l_014));
                else if (languageList[which].equals("ja-JP"))
                    txtLanguage.setText(getString(R.string.l_248));
                else
                    txtLanguage.setText(getString(R.string.l_013));
                _AlertDialog.dismiss();
            }
        });
        _AlertDialog = builder.create();
        _AlertDialog.show();
    }

    /**
     * 显示记录周期
     *
     * @param currentInterval 当前Interval
     */
    public void ShowLoggingCycle(long currentInterval) {
        try {
            // A nonzero argument is used as given; 0 means the three spinners are read instead. A
            // total of 0 shows "--" in place of a day count.
            long LoggingInterval = currentInterval;
            if (LoggingInterval == 0)
                LoggingInterval = (long) spinnerLoggingInterval_H.getSelectedItemPosition() * 60 * 60 + (long) spinnerLoggingInterval_M.getSelectedItemPosition() * 60 + (long) spinnerLoggingInterval_S.getSelectedItemPosition();
            if (LoggingInterval > 0) {
                // This is the number of whole days 32000 records last at the given interval.
                // Example: a 60 s interval gives 32000 * 60 / 86400 = 22 days, and 14 h gives
                // 18666 days.
                int count = (int) (32000 * LoggingInterval / 86400);
                txtLoggingCycle.setText(count + " " + getString(R.string.l_034));
            } else {
                txtLoggingCycle.setText("-- " + getString(R.string.l_034));
            }
        } catch (Exception ex) {
            Log.e(TAG, "ShowLoggingCycle: " + ex.toString());
        }
    }

    public void goBack() {
        // With a MAC and a cache, DeviceActivity opens with the device ID, the MAC and the current
        // Config_PasswordLevel; otherwise RegisteredDeviceActivity opens. The page finishes either
        // way, even if starting the next page throws.
        try {
            if (!StringUtil.IsNullOrEmpty(InMac) && _Cache != null) {
                Intent intent = new Intent(BTUSBConfigActivity.this, DeviceActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ID", _Cache.getId());
                bundle.putString("Mac", InMac);
                bundle.putString("Level", "" + Config_PasswordLevel);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                startActivity(new Intent(BTUSBConfigActivity.this, RegisteredDeviceActivity.class));
            }
        } catch (Exception ex) {
        }
        finish();
    }

    /**
     * Connection events from BleManager. They manage the progress dialog and _BleDevice; the read
     * and write steps themselves continue in configCallback.
     */
    public BleGattCallback bleGattCallback = new BleGattCallback() {
        @Override
        public void onStartConnect() {
            try {
                if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
                    _ProgressDialog.dismiss();
                }
                // Shows the connecting message from R.string.l_267 until a success, failure or
                // disconnect event dismisses it.
                _ProgressDialog = new ProgressDialog(BTUSBConfigActivity.this);
                _ProgressDialog = ProgressDialog.show(BTUSBConfigActivity.this, "", AppBase.GetString(R.string.l_267), true, false, null);
            } catch (Exception ex) {
            }
        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {
            try {
                if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
                    _ProgressDialog.dismiss();
                }

                Log.e(TAG, "onConnectFail: " + exception.toString());
                _BleDevice = null;
                // Once a read has completed, a later failed reconnect leaves the user on the page
                // instead of leaving it, and ends a save that was waiting for it.
                if (!IsReadCompleted) {
                    AppBase.ShowTips(getString(R.string.l_029));
                    goBack();
                } else {
                    OnSaveConfig(false, null);
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            try {
                if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
                    _ProgressDialog.dismiss();
                }

                // Only a connection without a stored device sets it and calls InitConfigManager,
                // so a repeated success callback does not request notifications twice.
                if (_BleDevice == null) {
                    _BleDevice = bleDevice;
                    InitConfigManager();
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
            try {
                if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
                    _ProgressDialog.dismiss();
                }
                // Clearing the device lets the next successful connect run InitConfigManager
                // again; IsReading and IsWriting are left as they were.
                _BleDevice = null;
            } catch (Exception ex) {
            }
        }
    };

    /**
     * Device replies for both chains land here. Each handler checks the success flag and either
     * sends the next request or ends the pending chain through OnReadConfig or OnSaveConfig.
     */
    public IConfigCallback configCallback = new IConfigCallback() {
        /*******************************************************************************
         ** Name: onNotify
         ** Input: 是否成功
         ** Output: 无
         ** Explain: 注册通知回调
         *******************************************************************************/
        @Override
        public void onNotify(boolean success) {
            Log.i(TAG, "onNotify: status => " + success);
            // With notifications on, the device can answer, so unlocking comes next; a failure
            // ends whichever chain is pending, a read taking precedence.
            if (success) {
                Unlock();
            } else {
                if (IsReading) {
                    OnReadConfig(false);
                } else if (IsWriting) {
                    OnSaveConfig(false, null);
                }
            }
        }

        /*******************************************************************************
         ** Name: onUnlock
         ** Input: 状态
         ** Output: 无
         ** Explain: 解锁回调
         *******************************************************************************/
        @Override
        public void onUnlock(boolean unlock) {
            Log.i(TAG, "onUnlock: status => " + unlock);
            // After a successful unlock the flags decide which chain starts; a refused password
            // opens InputPassword, whose confirm calls Unlock again.
            if (unlock) {
                if (IsReading) {
                    StartReadConfig();
                } else if (IsWriting) {
                    StartSaveConfig();
                }
            } else {
                InputPassword();
            }
        }

        /*******************************************************************************
         ** Name: onDeviceInfo
         ** Input: 是否成功、设备名称等设备信息
         ** Output: 无
         ** Explain: 设备信息回调
         *******************************************************************************/
        @Override
        public void onDeviceInfo(boolean success, String deviceName, String macAddress, String softwareVersion, String firmwareVersion, int level) {
            if (success) {
                // Only a non-empty name from the device replaces the text field.
                if (!StringUtil.IsNullOrEmpty(deviceName))
                    etxtDeviceName.setText(deviceName);
                // 密码级别取自页面传入的 Level
                if (Level == 0)
                    txtAccessKey.setText(R.string.l_031);
                else {
                    txtAccessKey.setText(R.string.l_032);
                    // For a locked level the session password becomes the key a save writes back,
                    // so saving keeps the device's current key unless the user changes it.
                    Config_Password = Password;
                }
                Config_PasswordLevel = Level;
                // Date and time are read next; onGetDateTime continues the chain.
                _ConfigManager.GetDateTime();
            } else {
                OnReadConfig(false);
            }
        }

        /*******************************************************************************
         ** Name: onSetDeviceName
         ** Input: 是否成功
         ** Output: 无
         ** Explain: 设置设备名称回调
         *******************************************************************************/
        @Override
        public void onSetDeviceName(boolean success) {
            if (success) {
                // Time zone and data format come from the Config_* fields, DST is sent as false
                // and the device clock is set to the phone's current time.
                int TimeZone = Config_TimeZone;
                int DataFormat = Config_DataFormat;
                long systemTime = new Date().getTime();
                _ConfigManager.SetDateTime(TimeZone, false, DataFormat, systemTime);
            } else {
                OnSaveConfig(false, null);
            }

        }

        /*******************************************************************************
         ** Name: onSetDateTime
         ** Input: 是否成功
         ** Output: 无
         ** Explain: 设置日期、时间回调
         *******************************************************************************/
        @Override
        public void onSetDateTime(boolean success) {
            if (success) {
                try {
                    long LoggingInterval = (long) spinnerLoggingInterval_H.getSelectedItemPosition() * 60 * 60 + (long) spinnerLoggingInterval_M.getSelectedItemPosition() * 60 + (long) spinnerLoggingInterval_S.getSelectedItemPosition();
                    long StartDelay = (long) spinnerStartDelay_H.getSelectedItemPosition() * 60 * 60 + (long) spinnerStartDelay_M.getSelectedItemPosition() * 60 + (long) spinnerStartDelay_S.getSelectedItemPosition();
                    // While the start-time row is showing, that is in fixed-time mode, the delay
                    // is sent as 0; the start time is computed and sent in both modes. The fifth
                    // argument, 0, sits where onGetLogSetting reports LogFormat.
                    if (layoutStartDelay.getVisibility() != View.VISIBLE)
                        StartDelay = 0;
                    boolean RepeatStart = switchRepeatStart.isChecked();
                    boolean FullCoverage = switchFullCoverage.isChecked();
                    boolean StopButton = switchStopButton.isChecked();
                    int StartMode = Config_StartMode;
                    Calendar mCalendar = Calendar.getInstance();
                    mCalendar.set(spinnerStartTime_Year.getSelectedItemPosition() + 2018, spinnerStartTime_Month.getSelectedItemPosition(), spinnerStartTime_Day.getSelectedItemPosition() + 1, spinnerStartTime_H.getSelectedItemPosition(), spinnerStartTime_M.getSelectedItemPosition(), spinnerStartTime_S.getSelectedItemPosition());
                    long StartTime = mCalendar.getTime().getTime();
                    _ConfigManager.SetLogSetting(LoggingInterval, StartDelay, RepeatStart, FullCoverage, 0, StopButton, StartMode, StartTime);
                } catch (Exception ex) {
                    // An exception while reading the controls ends the save as failed instead of
                    // leaving the chain waiting.
                    OnSaveConfig(false, null);
                }
            } else {
                OnSaveConfig(false, null);
            }
        }

        /*******************************************************************************
         ** Name: onGetDateTime
         ** Input: 时区、夏令时、数据格式、毫秒数
         ** Output: 无
         ** Explain: 获取日期、时间回调
         *******************************************************************************/
        @Override
        public void onGetDateTime(boolean success, int TimeZone, boolean DST, int DataFormat, long systemTime) {
            if (success) {
                // DST and the device clock are received but not shown, and the format label is
                // forced to index 2 whatever the device reports; GetLogSetting is next.
                Config_TimeZone = TimeZone;
                for (int i = 0; i < AppBase.TimeZone.length; i++) {
                    if (Integer.parseInt(AppBase.TimeZone[i][1]) == TimeZone) {
                        txtTimeZone.setText(AppBase.TimeZone[i][0]);
                        break;
                    }
                }
                String[] DataFormatList = {"MM/DD/YY HH:MM:SS", "DD/MM/YY HH:MM:SS", "YY/MM/DD HH:MM:SS"};
                Config_DataFormat = 2;//强制为此格式
                txtDataFormat.setText(DataFormatList[Config_DataFormat]);
                _ConfigManager.GetLogSetting();
            } else
                OnReadConfig(false);
        }

        /*******************************************************************************
         ** Name: onSetLogSetting
         ** Input: 是否成功
         ** Output: 无
         ** Explain: 设置记录设置回调
         *******************************************************************************/
        @Override
        public void onSetLogSetting(boolean success) {
            if (success) {
                // Here the description is trimmed before the 55-character check, while
                // StartSaveConfig checked the untrimmed text, so leading and trailing spaces are
                // not sent.
                String mDescription = etxtDescription.getText().toString().trim();
                if (!StringUtil.IsNullOrEmpty(mDescription) && mDescription.length() > 55) {
                    OnSaveConfig(false, String.format(AppBase.GetString(R.string.l_033), 55));
                    return;
                }
                // Sent with the fixed language ja-JP and true in the tabular position, following
                // the order in which onGetPDFSetting reports language, tabular flag and
                // description; Config_Language and the tabular switch are not used.
                _ConfigManager.SetPDFSetting("ja-JP", true, mDescription);
            } else
                OnSaveConfig(false, null);
        }

        /*******************************************************************************
         ** Name: onGetLogSetting
         ** Input: 记录间隔、启动延迟时间、重复启动、是否填满记录、记录格式、是否开启启动停止按钮、启动方式、启动时间
         ** Output: 无
         ** Explain: 获取记录设置回调
         *******************************************************************************/
        @Override
        public void onGetLogSetting(boolean success, long LoggingInterval, long StartDelay,
                                    boolean RepeatStart, boolean FullCoverage, int LogFormat,
                                    boolean StopButton, int StartMode, long StartTime) {
            if (success) {
                try {
                    // Fills the controls with the same GetTimeSpan and date mappings as
                    // ShowConfigProfile, and sets the cycle label from the device's interval.
                    spinnerLoggingInterval_H.setSelection(DateUtil.GetTimeSpan(LoggingInterval)[1]);
                    spinnerLoggingInterval_M.setSelection(DateUtil.GetTimeSpan(LoggingInterval)[2]);
                    spinnerLoggingInterval_S.setSelection(DateUtil.GetTimeSpan(LoggingInterval)[3]);
                    ShowLoggingCycle(LoggingInterval);
                    spinnerStartDelay_H.setSelection(DateUtil.GetTimeSpan(StartDelay)[1]);
                    spinnerStartDelay_M.setSelection(DateUtil.GetTimeSpan(StartDelay)[2]);
                    spinnerStartDelay_S.setSelection(DateUtil.GetTimeSpan(StartDelay)[3]);
                    if (RepeatStart)
                        switchRepeatStart.setChecked(true);
                    else
                        switchRepeatStart.setChecked(false);
                    if (FullCoverage)
                        switchFullCoverage.setChecked(true);
                    else
                        switchFullCoverage.setChecked(false);
                    if (StopButton)
                        switchStopButton.setChecked(true);
                    else
                        switchStopButton.setChecked(false);
                    String[] StartModeList = {getString(R.string.l_011), getString(R.string.l_012)};
                    if (StartMode == 1) {
                        Config_StartMode = 1;
                        txtStartMode.setText(StartModeList[1]);
                        layoutStartTime.setVisibility(View.VISIBLE);
                        layoutStartDelay.setVisibility(View.GONE);
                        // 仅定时启动时显示启动时间
                        try {
                            Date mDate = new Date();
                            mDate.setTime(StartTime);
                            Calendar mCalendar = Calendar.getInstance();
                            mCalendar.setTime(mDate);
                            int _year = mCalendar.get(Calendar.YEAR), _month, _day, _h, _m, _s;
                            _month = mCalendar.get(Calendar.MONTH) + 1;
                            _day = mCalendar.get(Calendar.DAY_OF_MONTH);
                            _h = mCalendar.get(Calendar.HOUR_OF_DAY);
                            _m = mCalendar.get(Calendar.MINUTE);
                            _s = mCalendar.get(Calendar.SECOND);
                            // Years up to 2018 select the first entry and later ones select year -
                            // 2018, as in ShowConfigProfile.
                            if (_year > 2018)
                                spinnerStartTime_Year.setSelection(_year - 2018);
                            else
                                spinnerStartTime_Year.setSelection(0);
                            if (_month > 0)
                                spinnerStartTime_Month.setSelection(_month - 1);
                            else
                                spinnerStartTime_Month.setSelection(0);
                            if (_day > 0)
                                spinnerStartTime_Day.setSelection(_day - 1);
                            else
                                spinnerStartTime_Day.setSelection(0);
                            spinnerStartTime_H.setSelection(_h);
                            spinnerStartTime_M.setSelection(_m);
                            spinnerStartTime_S.setSelection(_s);
                        } catch (Exception ex) {
                        }
                    } else {
                        Config_StartMode = 0;
                        txtStartMode.setText(StartModeList[0]);
                        layoutStartTime.setVisibility(View.GONE);
                        layoutStartDelay.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onGetLogSetting => Exception:" + e.toString());
                }
                // GetPDFSetting is requested even if filling the controls threw, so a display
                // error does not stop the read.
                _ConfigManager.GetPDFSetting();
            } else
                OnReadConfig(false);
        }

        /*******************************************************************************
         ** Name: onSetPDFSetting
         ** Input: 是否成功
         ** Output: 无
         ** Explain: 设置PDF设置回调
         *******************************************************************************/
        @Override
        public void onSetPDFSetting(boolean success) {
            if (success) {
                // AlarmList is sent as it stands, including null when no alarm has an enabled
                // side.
                _ConfigManager.SetAlarm(AlarmList);
            } else
                OnSaveConfig(false, null);
        }

        /*******************************************************************************
         ** Name: onGetPDFSetting
         ** Input: 语言、表格数据、描述
         ** Output: 无
         ** Explain: 获取PDF设置回调
         *******************************************************************************/
        @Override
        public void onGetPDFSetting(boolean success, String Language, boolean isTabular, String Description) {
            if (success) {
                String[] LanguageList = {"zh-CN", "en-US", "ja-JP"};
                // Same language mapping as ShowConfigProfile: only en-US and ja-JP by name, other
                // non-empty codes become zh-CN, and an empty code changes nothing.
                if (!StringUtil.IsNullOrEmpty(Language)) {
                    if (Language.equals("en-US")) {
                        Config_Language = LanguageList[1];
                        txtLanguage.setText(getString(R.string.l_014));
                    } else if (Language.equals("ja-JP")) {
                        Config_Language = LanguageList[2];
                        txtLanguage.setText(getString(R.string.l_248));
                    } else {
                        Config_Language = LanguageList[0];
                        txtLanguage.setText(getString(R.string.l_013));
                    }
                }
                if (isTabular)
                    switchShowTabularData.setChecked(true);
                else
                    switchShowTabularData.setChecked(false);
                if (!StringUtil.IsNullOrEmpty(Description))
                    etxtDescription.setText(Description);
                // The alarm list is the last item read; onGetAlarm ends the chain.
                _ConfigManager.GetAlarm();
            } else
                OnReadConfig(false);
        }

        /*******************************************************************************
         ** Name: onSetAlarm
         ** Input: 是否成功
         ** Output: 无
         ** Explain: 设置报警回调
         *******************************************************************************/
        @Override
        public void onSetAlarm(boolean success) {
            if (success) {
                //设置密码
                if (Config_PasswordLevel == 0)
                    _ConfigManager.SetPassword(Config_PasswordLevel, Config_Password);//取消密码
                else {
                    // A nonzero level with no stored key skips the password write and finishes the
                    // save here, with the same success dialog as onSetPassword.
                    if (!StringUtil.IsNullOrEmpty(Config_Password))
                        _ConfigManager.SetPassword(Config_PasswordLevel, Config_Password);
                    else {
                        // IsWriting is copied first because OnSaveConfig clears it; the dialog
                        // appears only if a save was really running, and confirming it leaves the
                        // page.
                        boolean tempIsWriting = IsWriting;
                        OnSaveConfig(true, null);
                        if (tempIsWriting) {
                            _AlertDialog = new AlertDialog.Builder(BTUSBConfigActivity.this)
                                    .setTitle(R.string.l_023)
                                    .setMessage(R.string.l_027)
                                    .setPositiveButton(R.string.l_019, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            goBack();
                                        }
                                    }).show();
                        }
                    }
                }
            } else
                OnSaveConfig(false, null);
        }

        /*******************************************************************************
         ** Name: onGetAlarm
         ** Input: 是否成功、报警列表
         ** Output: 无
         ** Explain: 获取报警回调
         *******************************************************************************/
        @Override
        public void onGetAlarm(boolean success, List<AlarmSetting> AlarmList) {
            if (success) {
                // The parameter hides the field of the same name, so the writes below go through
                // BTUSBConfigActivity.this. The device list is kept only if at least one alarm has
                // its H or L side enabled.
                Boolean isAlarm = false;
                if (AlarmList != null) {
                    for (AlarmSetting _alarm : AlarmList) {
                        if (_alarm.getH_Enable() || _alarm.getL_Enable()) {
                            isAlarm = true;
                            break;
                        }
                    }
                }

                if (isAlarm) {
                    BTUSBConfigActivity.this.AlarmList = AlarmList;
                    //全记录时，重置报警
                    if (switchFullCoverage.isChecked() && AlarmList != null && AlarmList.size() > 0) {
                        for (AlarmSetting _alarm : AlarmList) {
                            _alarm.H_AlarmType = 0;
                            _alarm.H_DelayTime = 0;
                            _alarm.L_AlarmType = 0;
                            _alarm.L_DelayTime = 0;
                        }
                    }
                    txtAlarms.setText(R.string.l_015);
                } else {
                    BTUSBConfigActivity.this.AlarmList = null;
                    txtAlarms.setText(R.string.l_016);
                }
                // Reaching here with success completes the read chain and sets IsReadCompleted.
                OnReadConfig(true);
            } else
                OnReadConfig(false);
        }

        /*******************************************************************************
         ** Name: onSetPassword
         ** Input: 是否成功
         ** Output: 无
         ** Explain: 设置密码回调
         *******************************************************************************/
        @Override
        public void onSetPassword(boolean success) {
            if (success) {
                // Same ending as the skip in onSetAlarm: IsWriting is read before OnSaveConfig
                // clears it, and the success dialog leads back through goBack.
                boolean tempIsWriting = IsWriting;
                OnSaveConfig(true, null);
                if (tempIsWriting) {
                    _AlertDialog = new AlertDialog.Builder(BTUSBConfigActivity.this)
                            .setTitle(R.string.l_023)
                            .setMessage(R.string.l_027)
                            .setPositiveButton(R.string.l_019, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    goBack();
                                }
                            }).show();
                }
            } else {
                OnSaveConfig(false, null);
            }
        }
    };
}
