/*
 * Lets the user set up to two levels of temperature alarms, each with a low and a high threshold,
 * an alarm type and a delay, and returns them to the caller as JSON. onCreate finds the views and
 * wires the listeners. It then calls SetControl, which fills every spinner and sets default
 * thresholds. After that, any JSON passed in the "AlarmList" extra is parsed into AlarmList and
 * pushed back into the controls. Temperatures are picked with two spinners, an integer part and a
 * tenths digit, which GetTemperatureSpinner and SetTemperatureSpinner convert to and from a
 * double. The confirm button validates the enabled thresholds and delays, rebuilds AlarmList and
 * sends it back as the activity result.
 */
package com.dralaro.btusblogger.app_pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;

import com.alibaba.fastjson.JSON;
import com.obvania.bt.AlarmSetting;
import com.obvania.bt.TemperatureUnitType;
import com.obvania.utils.DateUtil;
import com.obvania.utils.DoubleUtil;
import com.obvania.utils.StringUtil;
import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;

import java.util.ArrayList;
import java.util.List;

public class ConfigAlarmActivity extends Activity {
    private final String TAG = "ConfigAlarmActivity";
    private ImageView btnBack;
    /**
     * The two radio buttons are kept mutually exclusive by their own listeners rather than by a
     * group, and the alarm panel is shown only while rbtnAlarm is checked.
     */
    private RadioButton rbtnNoAlarm, rbtnAlarm;
    private LinearLayout linearLayoutAlarm;

    /**
     * Enable switches for the four thresholds: L1/H1 are level 1 and L2/H2 level 2. The listeners
     * in onCreate keep L1 and H1 equal and allow level 2 only while level 1 is on.
     */
    private Switch switchL1, switchH1, switchL2, switchH2;
    /**
     * Alarm-type pickers with two entries each; the selected position itself is stored as the
     * alarm type.
     */
    private Spinner spinnerL1, spinnerH1, spinnerL2, spinnerH2;
    /**
     * Delay pickers for hours (0-18), minutes and seconds (0-59); each position equals its number,
     * so the delay in seconds is H*3600+M*60+S.
     */
    private Spinner spinnerL1_H, spinnerL1_M, spinnerL1_S;
    private Spinner spinnerH1_H, spinnerH1_M, spinnerH1_S;
    private Spinner spinnerL2_H, spinnerL2_M, spinnerL2_S;
    private Spinner spinnerH2_H, spinnerH2_M, spinnerH2_S;
    /**
     * The _1 spinners pick the integer part of a temperature and the _2 spinners its tenths digit;
     * see SetControl for the position layout.
     */
    private Spinner spinnerL2_1, spinnerH2_1;
    private Spinner spinnerL2_2, spinnerH2_2;
    private Spinner spinnerL1_1, spinnerH1_1;
    private Spinner spinnerL1_2, spinnerH1_2;
    private Button btnConfirm;

    /**
     * Holds the list parsed from the incoming extra and, on confirm, the list sent back; null
     * means no alarm at all. Index 0 is level 1 and index 1 is level 2.
     */
    public List<AlarmSetting> AlarmList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since the platform refuses window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_config_alarm);

        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rbtnNoAlarm = (RadioButton) findViewById(R.id.rbtnNoAlarm);
        rbtnAlarm = (RadioButton) findViewById(R.id.rbtnAlarm);
        linearLayoutAlarm = (LinearLayout) findViewById(R.id.linearLayoutAlarm);

        switchL1 = (Switch) findViewById(R.id.switchL1);
        spinnerL1 = (Spinner) findViewById(R.id.spinnerL1);
        spinnerL1_H = (Spinner) findViewById(R.id.spinnerL1_H);
        spinnerL1_M = (Spinner) findViewById(R.id.spinnerL1_M);
        spinnerL1_S = (Spinner) findViewById(R.id.spinnerL1_S);
        spinnerL1_1 = (Spinner) findViewById(R.id.spinnerL1_1);
        spinnerL1_2 = (Spinner) findViewById(R.id.spinnerL1_2);

        switchH1 = (Switch) findViewById(R.id.switchH1);
        spinnerH1 = (Spinner) findViewById(R.id.spinnerH1);
        spinnerH1_H = (Spinner) findViewById(R.id.spinnerH1_H);
        spinnerH1_M = (Spinner) findViewById(R.id.spinnerH1_M);
        spinnerH1_S = (Spinner) findViewById(R.id.spinnerH1_S);
        spinnerH1_1 = (Spinner) findViewById(R.id.spinnerH1_1);
        spinnerH1_2 = (Spinner) findViewById(R.id.spinnerH1_2);

        switchL2 = (Switch) findViewById(R.id.switchL2);
        spinnerL2 = (Spinner) findViewById(R.id.spinnerL2);
        spinnerL2_H = (Spinner) findViewById(R.id.spinnerL2_H);
        spinnerL2_M = (Spinner) findViewById(R.id.spinnerL2_M);
        spinnerL2_S = (Spinner) findViewById(R.id.spinnerL2_S);
        spinnerL2_1 = (Spinner) findViewById(R.id.spinnerL2_1);
        spinnerL2_2 = (Spinner) findViewById(R.id.spinnerL2_2);

        switchH2 = (Switch) findViewById(R.id.switchH2);
        spinnerH2 = (Spinner) findViewById(R.id.spinnerH2);
        spinnerH2_H = (Spinner) findViewById(R.id.spinnerH2_H);
        spinnerH2_M = (Spinner) findViewById(R.id.spinnerH2_M);
        spinnerH2_S = (Spinner) findViewById(R.id.spinnerH2_S);
        spinnerH2_1 = (Spinner) findViewById(R.id.spinnerH2_1);
        spinnerH2_2 = (Spinner) findViewById(R.id.spinnerH2_2);


        btnConfirm = (Button) findViewById(R.id.btnConfirm);

        // Unchecking one radio button checks the other, so toggling either keeps one option
        // selected and the panel visibility in step with it.
        rbtnNoAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    linearLayoutAlarm.setVisibility(View.GONE);
                    rbtnAlarm.setChecked(false);
                } else {
                    linearLayoutAlarm.setVisibility(View.VISIBLE);
                    rbtnAlarm.setChecked(true);
                }
            }
        });

        rbtnAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    linearLayoutAlarm.setVisibility(View.VISIBLE);
                    rbtnNoAlarm.setChecked(false);
                } else {
                    linearLayoutAlarm.setVisibility(View.GONE);
                    rbtnNoAlarm.setChecked(true);
                }
            }
        });

        // Mirrors L1 into H1; because CompoundButton only notifies on a real change, this fires
        // H1's listener once, which finds both equal and stops. Turning level 1 off also clears
        // both level-2 switches.
        switchL1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (switchH1.isChecked() != b) {
                    switchH1.setChecked(b);
                }

                if (!switchL1.isChecked()) {
                    switchH2.setChecked(false);
                    switchL2.setChecked(false);
                }
            }
        });

        // Same mirroring and level-2 clearing, driven from the H1 side.
        switchH1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (switchL1.isChecked() != b) {
                    switchL1.setChecked(b);
                }

                if (!switchH1.isChecked()) {
                    switchH2.setChecked(false);
                    switchL2.setChecked(false);
                }
            }
        });

        // Turning on a level-2 threshold forces both level-1 switches on; turning it off changes
        // nothing else.
        switchL2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    if (!switchL1.isChecked()) {
                        switchL1.setChecked(true);
                    }

                    if (!switchH1.isChecked()) {
                        switchH1.setChecked(true);
                    }
                }
            }
        });

        switchH2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    if (!switchL1.isChecked()) {
                        switchL1.setChecked(true);
                    }

                    if (!switchH1.isChecked()) {
                        switchH1.setChecked(true);
                    }
                }
            }
        });

        // Validation stops at the first failing rule, shows its message and returns without
        // setting a result.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (rbtnAlarm.isChecked()) {
                        double l1 = GetTemperatureSpinner("L1");
                        double h1 = GetTemperatureSpinner("H1");

                        double l2 = GetTemperatureSpinner("L2");
                        double h2 = GetTemperatureSpinner("H2");

                        // Example: 1 h 2 min 5 s gives 3600+120+5 = 3725 seconds. The largest
                        // pick, 18:59:59, is 68399, which is above the 65530 limit checked below.
                        long l1_ts = spinnerL1_H.getSelectedItemPosition() * 60 * 60 + spinnerL1_M.getSelectedItemPosition() * 60 + spinnerL1_S.getSelectedItemPosition();
                        long h1_ts = spinnerH1_H.getSelectedItemPosition() * 60 * 60 + spinnerH1_M.getSelectedItemPosition() * 60 + spinnerH1_S.getSelectedItemPosition();

                        long l2_ts = spinnerL2_H.getSelectedItemPosition() * 60 * 60 + spinnerL2_M.getSelectedItemPosition() * 60 + spinnerL2_S.getSelectedItemPosition();
                        long h2_ts = spinnerH2_H.getSelectedItemPosition() * 60 * 60 + spinnerH2_M.getSelectedItemPosition() * 60 + spinnerH2_S.getSelectedItemPosition();

                        // Each threshold is checked only when its switch is on, so disabled
                        // thresholds may hold any picked value.
                        if (switchL1.isChecked()) {
                            // The integer spinner can reach -60.9 and 160.9, so picks whose tenths
                            // digit goes past -60 or 160 are rejected here.
                            if (l1 < -60.0 || l1 > 160.0) {
                                AppBase.ShowDialog(ConfigAlarmActivity.this, "L1 " + getString(R.string.l_052) + " -60 ~ 160 " + AppBase.GetTemperatureUnit(TemperatureUnitType.C));
                                return;
                            }
                            // A delay of 0 is allowed; otherwise it must be 10 to 65530 seconds.
                            // Example: 0:00:05 = 5 fails, and 18:12:11 = 65531 fails.
                            if ((l1_ts > 0 && l1_ts < 10) || l1_ts > 65530) {
                                AppBase.ShowDialog(ConfigAlarmActivity.this, "L1" + AppBase.GetString(R.string.l_153) + ":" + String.format(getString(R.string.l_266), AppBase.GetTimeSpanString(10) + " - " + AppBase.GetTimeSpanString(65530)));
                                return;
                            }
                        }

                        if (switchH1.isChecked()) {
                            if (h1 < -60.0 || h1 > 160.0) {
                                AppBase.ShowDialog(ConfigAlarmActivity.this, "H1 " + getString(R.string.l_052) + " -60 ~ 160 " + AppBase.GetTemperatureUnit(TemperatureUnitType.C));
                                return;
                            }
                            if ((h1_ts > 0 && h1_ts < 10) || h1_ts > 65530) {
                                AppBase.ShowDialog(ConfigAlarmActivity.this, "H1" + AppBase.GetString(R.string.l_153) + ":" + String.format(getString(R.string.l_266), AppBase.GetTimeSpanString(10) + " - " + AppBase.GetTimeSpanString(65530)));
                                return;
                            }
                        }

                        // Level-2 checks run only inside this block. The switch listeners keep
                        // level 2 off unless L1 and H1 are both on, so any enabled level-2
                        // threshold reaches them.
                        if (switchL1.isChecked() && switchH1.isChecked()) {
                            // The low threshold must be strictly below the high one; equal values
                            // are rejected.
                            if (l1 >= h1) {
                                AppBase.ShowDialog(ConfigAlarmActivity.this, getString(R.string.l_053));
                                return;
                            }

                            if (switchL2.isChecked()) {
                                if (l2 < -60.0 || l2 > 160.0) {
                                    AppBase.ShowDialog(ConfigAlarmActivity.this, "L2 " + getString(R.string.l_052) + " -60 ~ 160 " + AppBase.GetTemperatureUnit(TemperatureUnitType.C));
                                    return;
                                }
                                // The second-level low must lie strictly below the first-level
                                // low: e.g. L1 = 2.0 allows L2 = 1.9 but not 2.0.
                                if (l1 <= l2) {
                                    AppBase.ShowDialog(ConfigAlarmActivity.this, AppBase.GetString(R.string.l_233));
                                    return;
                                }
                                if ((l2_ts > 0 && l2_ts < 10) || l2_ts > 65530) {
                                    AppBase.ShowDialog(ConfigAlarmActivity.this, "L2" + AppBase.GetString(R.string.l_153) + ":" + String.format(getString(R.string.l_266), AppBase.GetTimeSpanString(10) + " - " + AppBase.GetTimeSpanString(65530)));
                                    return;
                                }
                            }

                            if (switchH2.isChecked()) {
                                if (h2 < -60.0 || h2 > 160.0) {
                                    AppBase.ShowDialog(ConfigAlarmActivity.this, "H2 " + getString(R.string.l_052) + " -60 ~ 160 " + AppBase.GetTemperatureUnit(TemperatureUnitType.C));
                                    return;
                                }
                                // Likewise, the second-level high must lie strictly above the
                                // first-level high.
                                if (h1 >= h2) {
                                    AppBase.ShowDialog(ConfigAlarmActivity.this, AppBase.GetString(R.string.l_234));
                                    return;
                                }
                                if ((h2_ts > 0 && h2_ts < 10) || h2_ts > 65530) {
                                    AppBase.ShowDialog(ConfigAlarmActivity.this, "H2" + AppBase.GetString(R.string.l_153) + String.format(getString(R.string.l_266), AppBase.GetTimeSpanString(10) + " - " + AppBase.GetTimeSpanString(65530)));
                                    return;
                                }
                            }

                            if (switchL2.isChecked() && switchH2.isChecked()) {
                                if (l2 >= h2) {
                                    AppBase.ShowDialog(ConfigAlarmActivity.this, getString(R.string.l_054));
                                    return;
                                }
                            }
                        }

                        // On this path the list gets two entries, level 1 then level 2. Each
                        // carries enable flags, values, alarm-type positions and delays in seconds
                        // for its low and high side, and onCreate reads them back by the same
                        // indices.
                        AlarmList = new ArrayList<>();
                        AlarmSetting l1Alarm = new AlarmSetting(switchL1.isChecked(), l1,
                                switchH1.isChecked(), h1,
                                spinnerL1.getSelectedItemPosition(), l1_ts,
                                spinnerH1.getSelectedItemPosition(), h1_ts);
                        AlarmList.add(l1Alarm);

                        AlarmSetting l2Alarm = new AlarmSetting(switchL2.isChecked(), l2,
                                switchH2.isChecked(), h2,
                                spinnerL2.getSelectedItemPosition(), l2_ts,
                                spinnerH2.getSelectedItemPosition(), h2_ts);

                        AlarmList.add(l2Alarm);

                        // If no threshold is enabled, the list is dropped, so the caller gets an
                        // empty string just as for the no-alarm choice.
                        if (!IsOpenAlarm(AlarmList)) {
                            AlarmList = null;
                        }
                    } else {
                        AlarmList = null;
                    }

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The result extra uses the same key as the incoming one: JSON of the list, or
                    // an empty string when there is no alarm.
                    bundle.putString("AlarmList", AlarmList != null ? JSON.toJSONString(AlarmList) : "");
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);

                    finish();
                } catch (Exception ex) {
                    // Any exception while reading or encoding shows a tip instead of finishing.
                    AppBase.ShowTips(getString(R.string.l_055));
                }
            }
        });

        // Adapters must be in place before the saved values below are loaded, because setSelection
        // positions refer to adapter entries. The defaults set here are then overwritten by any
        // loaded list.
        SetControl();

        try {
            // If the intent has no extras this throws; the exception is logged and the controls
            // keep the defaults from SetControl.
            String alarmList = this.getIntent().getExtras().getString("AlarmList");
            Log.i(TAG, "AlarmList: " + alarmList);

            // An empty string, as sent back for no alarm, leaves AlarmList null and selects the
            // no-alarm option.
            if (!StringUtil.IsNullOrEmpty(alarmList)) {
                AlarmList = JSON.parseArray(alarmList, AlarmSetting.class);
            }

            if (AlarmList == null) {
                linearLayoutAlarm.setVisibility(View.GONE);
                rbtnNoAlarm.setChecked(true);
                rbtnAlarm.setChecked(false);
            } else {
                linearLayoutAlarm.setVisibility(View.VISIBLE);
                rbtnNoAlarm.setChecked(false);
                rbtnAlarm.setChecked(true);

                if (AlarmList.size() > 0) {
                    AlarmSetting l1Alarm = AlarmList.get(0);
                    // Switch states are applied in the order L1, H1, L2, H2, and each fires the
                    // coupling listeners, so the final state follows those rules. For example, a
                    // saved L1 on with H1 off and level 2 off ends with all four switches off.
                    if (l1Alarm.getL_Enable()) {
                        switchL1.setChecked(true);
                    }else {
                        switchL1.setChecked(false);
                    }

                    spinnerL1.setSelection(l1Alarm.getL_AlarmType());
                    // GetTimeSpan splits the stored delay in seconds; elements 1, 2 and 3 feed the
                    // hour, minute and second pickers.
                    spinnerL1_H.setSelection(DateUtil.GetTimeSpan(l1Alarm.getL_DelayTime())[1]);
                    spinnerL1_M.setSelection(DateUtil.GetTimeSpan(l1Alarm.getL_DelayTime())[2]);
                    spinnerL1_S.setSelection(DateUtil.GetTimeSpan(l1Alarm.getL_DelayTime())[3]);
                    SetTemperatureSpinner("L1", l1Alarm.getL());

                    if (l1Alarm.getH_Enable()) {
                        switchH1.setChecked(true);
                    }else {
                        switchH1.setChecked(false);
                    }

                    spinnerH1.setSelection(l1Alarm.getH_AlarmType());
                    spinnerH1_H.setSelection(DateUtil.GetTimeSpan(l1Alarm.getH_DelayTime())[1]);
                    spinnerH1_M.setSelection(DateUtil.GetTimeSpan(l1Alarm.getH_DelayTime())[2]);
                    spinnerH1_S.setSelection(DateUtil.GetTimeSpan(l1Alarm.getH_DelayTime())[3]);
                    SetTemperatureSpinner("H1", l1Alarm.getH());
                }

                // Only entries that exist are loaded; a one-entry list leaves level 2 at its
                // defaults.
                if (AlarmList.size() > 1) {
                    AlarmSetting l2Alarm = AlarmList.get(1);
                    if (l2Alarm.getL_Enable()) {
                        switchL2.setChecked(true);
                    }else {
                        switchL2.setChecked(false);
                    }

                    spinnerL2.setSelection(l2Alarm.getL_AlarmType());
                    spinnerL2_H.setSelection(DateUtil.GetTimeSpan(l2Alarm.getL_DelayTime())[1]);
                    spinnerL2_M.setSelection(DateUtil.GetTimeSpan(l2Alarm.getL_DelayTime())[2]);
                    spinnerL2_S.setSelection(DateUtil.GetTimeSpan(l2Alarm.getL_DelayTime())[3]);
                    SetTemperatureSpinner("L2", l2Alarm.getL());

                    if (l2Alarm.getH_Enable()) {
                        switchH2.setChecked(true);
                    }else {
                        switchH2.setChecked(false);
                    }

                    spinnerH2.setSelection(l2Alarm.getH_AlarmType());
                    spinnerH2_H.setSelection(DateUtil.GetTimeSpan(l2Alarm.getH_DelayTime())[1]);
                    spinnerH2_M.setSelection(DateUtil.GetTimeSpan(l2Alarm.getH_DelayTime())[2]);
                    spinnerH2_S.setSelection(DateUtil.GetTimeSpan(l2Alarm.getH_DelayTime())[3]);
                    SetTemperatureSpinner("H2", l2Alarm.getH());
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "onCreate: " + ex.toString());
        }
    }

    /**
     * Fills every spinner, then selects default thresholds of 2.0 for the lows and 8.0 for the
     * highs; exceptions are only logged.
     */
    public void SetControl() {
        try {
            SetTimeSpanSpinner(spinnerL1_H, 18);
            SetTimeSpanSpinner(spinnerL1_M, 59);
            SetTimeSpanSpinner(spinnerL1_S, 59);

            SetTimeSpanSpinner(spinnerH1_H, 18);
            SetTimeSpanSpinner(spinnerH1_M, 59);
            SetTimeSpanSpinner(spinnerH1_S, 59);

            SetTimeSpanSpinner(spinnerL2_H, 18);
            SetTimeSpanSpinner(spinnerL2_M, 59);
            SetTimeSpanSpinner(spinnerL2_S, 59);

            SetTimeSpanSpinner(spinnerH2_H, 18);
            SetTimeSpanSpinner(spinnerH2_M, 59);
            SetTimeSpanSpinner(spinnerH2_S, 59);

            String[] arrTs = {
                    getString(R.string.l_056),
                    getString(R.string.l_057)
            };
            // One adapter with two alarm-type labels is shared by all four type spinners.
            ArrayAdapter<String> aTimeSpan = new ArrayAdapter<String>(this, R.layout.app_widgets_spinner_item, arrTs);
            aTimeSpan.setDropDownViewResource(R.layout.app_widgets_spinner_dropdown_stytle);
            spinnerL1.setAdapter(aTimeSpan);
            spinnerL1.setSelection(0);
            spinnerH1.setAdapter(aTimeSpan);
            spinnerH1.setSelection(0);
            spinnerL2.setAdapter(aTimeSpan);
            spinnerL2.setSelection(0);
            spinnerH2.setAdapter(aTimeSpan);
            spinnerH1.setSelection(0);

            // Integer part: positions 0-59 are -60..-1, position 60 is "-0", positions 61+ are 0..160
            String[] arr1 = new String[222];
            // Tenths digits 0-9, each at the position equal to its digit.
            String[] arr2 = new String[10];
            // arr1 ends up with 60 negatives, the -0 entry and the 161 values 0..160, so the last
            // position, 221, is 160.
            for (int i = 0; i < arr1.length; i++) {
                if (i < 60) {
                    arr1[i] = (i - 60) + "";
                }else {
                    if (i == 60) {
                        // The -0 entry lets values between -1 and 0, such as -0.5, be picked; it
                        // is separate from the plain 0 at position 61.
                        arr1[i] = "-0";
                    }else {
                        arr1[i] = (i - 61) + "";
                    }
                }
            }

            for (int i = 0; i < arr2.length; i++) {
                arr2[i] = i + "";
            }

            // The integer and tenths adapters are each shared across all four thresholds.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.app_widgets_spinner_item, arr1);
            adapter.setDropDownViewResource(R.layout.app_widgets_spinner_dropdown_stytle);
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.app_widgets_spinner_item, arr2);
            adapter2.setDropDownViewResource(R.layout.app_widgets_spinner_dropdown_stytle);

            spinnerH2_1.setAdapter(adapter);
            spinnerH2_2.setAdapter(adapter2);

            spinnerH1_1.setAdapter(adapter);
            spinnerH1_2.setAdapter(adapter2);

            spinnerL1_1.setAdapter(adapter);
            spinnerL1_2.setAdapter(adapter2);

            spinnerL2_1.setAdapter(adapter);
            spinnerL2_2.setAdapter(adapter2);

            // The default 2.0 lands at position 63 with tenths 0, and 8.0 at position 69.
            SetTemperatureSpinner("L1", 2.0);
            SetTemperatureSpinner("H1", 8.0);
            SetTemperatureSpinner("L2", 2.0);
            SetTemperatureSpinner("H2", 8.0);

        } catch (Exception ex) {
            Log.e(TAG, "SetControl => Exception:" + ex.toString());
        }
    }

    /**
     * Builds entries 0..max, each padded by StringUtil.PadLeft to two characters. The list
     * position equals the number, which the delay arithmetic in onCreate relies on.
     */
    public void SetTimeSpanSpinner(Spinner spinner, int max) {
        String[] arr = new String[max + 1];
        for (int i = 0; i <= max; i++) {
            arr[i] = StringUtil.PadLeft(i + "", 2);
        }

        ArrayAdapter<String> aTimeSpan = new ArrayAdapter<String>(this, R.layout.app_widgets_spinner_item, arr);
        aTimeSpan.setDropDownViewResource(R.layout.app_widgets_spinner_dropdown_stytle);
        spinner.setAdapter(aTimeSpan);
    }

    /**
     * Turns the integer and tenths picks of threshold L1, H1, L2 or H2 back into a double by
     * building a decimal string and parsing it. Example: position 55 with tenths 3 gives -5.3,
     * position 60 with tenths 3 gives -0.3, and position 63 with tenths 5 gives 2.5. An unknown
     * name or any exception yields NaN.
     */
    public double GetTemperatureSpinner(String item) {
        try {
            double result = Double.NaN;

            if (item.equals("H2")) {
                if (spinnerH2_1.getSelectedItemPosition() < 60) {
                    result = Double.parseDouble((spinnerH2_1.getSelectedItemPosition() - 60) + "." + spinnerH2_2.getSelectedItemPosition());
                }else {
                    if (spinnerH2_1.getSelectedItemPosition() == 60) {
                        // Position 60 minus 60 would be 0 and give a positive value, so the minus
                        // sign is written out here.
                        result = Double.parseDouble("-0." + spinnerH2_2.getSelectedItemPosition());
                    }else {
                        result = Double.parseDouble((spinnerH2_1.getSelectedItemPosition() - 61) + "." + spinnerH2_2.getSelectedItemPosition());
                    }
                }
            }else if (item.equals("L2")) {
                if (spinnerL2_1.getSelectedItemPosition() < 60) {
                    result = Double.parseDouble((spinnerL2_1.getSelectedItemPosition() - 60) + "." + spinnerL2_2.getSelectedItemPosition());
                }else {
                    if (spinnerL2_1.getSelectedItemPosition() == 60) {
                        result = Double.parseDouble("-0." + spinnerL2_2.getSelectedItemPosition());
                    }else {
                        result = Double.parseDouble((spinnerL2_1.getSelectedItemPosition() - 61) + "." + spinnerL2_2.getSelectedItemPosition());
                    }
                }
            }else if (item.equals("H1")) {
                if (spinnerH1_1.getSelectedItemPosition() < 60) {
                    result = Double.parseDouble((spinnerH1_1.getSelectedItemPosition() - 60) + "." + spinnerH1_2.getSelectedItemPosition());
                }else {
                    if (spinnerH1_1.getSelectedItemPosition() == 60) {
                        result = Double.parseDouble("-0." + spinnerH1_2.getSelectedItemPosition());
                    }else {
                        result = Double.parseDouble((spinnerH1_1.getSelectedItemPosition() - 61) + "." + spinnerH1_2.getSelectedItemPosition());
                    }
                }
            }else if (item.equals("L1")) {
                if (spinnerL1_1.getSelectedItemPosition() < 60) {
                    result = Double.parseDouble((spinnerL1_1.getSelectedItemPosition() - 60) + "." + spinnerL1_2.getSelectedItemPosition());
                }else {
                    if (spinnerL1_1.getSelectedItemPosition() == 60) {
                        result = Double.parseDouble("-0." + spinnerL1_2.getSelectedItemPosition());
                    }else {
                        result = Double.parseDouble((spinnerL1_1.getSelectedItemPosition() - 61) + "." + spinnerL1_2.getSelectedItemPosition());
                    }
                }
            }
            Log.i(TAG, "GetTemperatureSpinner: " + item + " " + result);

            return result;
        }catch (Exception ex) {
            return Double.NaN;
        }
    }

    /**
     * Inverse of GetTemperatureSpinner: splits val into its truncated integer part and its tenths
     * digit and selects the matching positions. Example: -5.3 gives position 55 and tenths 3, and
     * 2.5 gives position 63 and tenths 5. An unknown name selects nothing, and exceptions are
     * ignored.
     */
    public void SetTemperatureSpinner(String item, double val) {
        // The cast truncates toward zero, so a value such as -0.3 gets val1 = 0 and, through the
        // negative branch, position 60, the -0 entry.
        int val1 = (int) val;

        try {
            // The fractional part is scaled to tenths and made positive, because the tenths
            // spinner only holds 0-9; the sign is carried by the integer position instead.
            int val2 = Math.abs((int) (DoubleUtil.sub(val, val1) * 10));
            Log.i(TAG, "SetTemperatureSpinner: " + item + " " + val + " >>>>>> " + val1 + " " + val2);
            if (item.equals("H2")) {
                if (val < 0) {
                    spinnerH2_1.setSelection(60 + val1);
                }else {
                    // Values from 0 up to 1 go to position 61, the plain 0 entry.
                    if (val >= 0 && val < 1) {
                        spinnerH2_1.setSelection(61);
                    }else {
                        spinnerH2_1.setSelection(61 + val1);
                    }
                }
                spinnerH2_2.setSelection(val2);
            }else if (item.equals("L2")) {
                if (val < 0) {
                    spinnerL2_1.setSelection(60 + val1);
                }else {
                    if (val >= 0 && val < 1) {
                        spinnerL2_1.setSelection(61);
                    }else {
                        spinnerL2_1.setSelection(61 + val1);
                    }
                }
                spinnerL2_2.setSelection(val2);
            }else if (item.equals("H1")) {
                if (val < 0) {
                    spinnerH1_1.setSelection(60 + val1);
                }else {
                    if (val >= 0 && val < 1) {
                        spinnerH1_1.setSelection(61);
                    }else {
                        spinnerH1_1.setSelection(61 + val1);
                    }
                }
                spinnerH1_2.setSelection(val2);
            }else if (item.equals("L1")) {
                if (val < 0) {
                    spinnerL1_1.setSelection(60 + val1);
                }else {
                    if (val >= 0 && val < 1) {
                        spinnerL1_1.setSelection(61);
                    }else {
                        spinnerL1_1.setSelection(61 + val1);
                    }
                }
                spinnerL1_2.setSelection(val2);
            }
        }catch (Exception ex) {

        }
    }

    /**
     * Returns true as soon as any entry enables its low or high side; a null or empty list, or one
     * with every side off, gives false.
     */
    public boolean IsOpenAlarm(List<AlarmSetting> list) {
        boolean flag = false;
        if (list != null && list.size() != 0) {
            for (AlarmSetting item : list) {
                if (item.getH_Enable() || item.getL_Enable()) {
                    return true;
                }
            }
        }
        return flag;
    }
}
