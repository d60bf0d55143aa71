/*
 * Opens the alarm editor with an AlarmList JSON extra, works its switches and spinners, and reads
 * the JSON it returns on confirm. The helpers split the two outcomes. confirm expects the screen
 * to finish with RESULT_OK and parses the result, while refusal expects it to stay open and
 * returns the dialog message. The tests cover how limits are split over spinners, the links
 * between level switches, the order of validation errors and the empty result when there is no
 * alarm.
 */
package com.dralaro.btusblogger.app_pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;

import com.alibaba.fastjson.JSON;
import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;
import com.obvania.bt.AlarmSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmEditorTest {

    private static ConfigAlarmActivity open(String alarmJson) {
        Intent intent = new Intent().setClassName("com.dralaro.btusblogger", ConfigAlarmActivity.class.getName()).putExtra("AlarmList", alarmJson);
        return Robolectric.buildActivity(ConfigAlarmActivity.class, intent).setup().get();
    }

    private static Spinner spinner(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static Switch toggle(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static List<AlarmSetting> confirm(ConfigAlarmActivity activity) {
        activity.findViewById(R.id.btnConfirm).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String json = shadowOf(activity).getResultIntent().getStringExtra("AlarmList");
        // An empty result string means no alarm and is returned as null, so callers compare
        // against null and not an empty list.
        return json.isEmpty() ? null : JSON.parseArray(json, AlarmSetting.class);
    }

    /**
     * The screen must stay open after the click, and the latest alert dialog's message tells which
     * check refused.
     */
    private static String refusal(ConfigAlarmActivity activity) {
        activity.findViewById(R.id.btnConfirm).performClick();
        assertFalse(activity.isFinishing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void showsTheGivenAlarmsAndReturnsThemAsJson() {
        // The arguments run low enable, low limit, high enable, high limit, low type, low delay,
        // high type and high delay, as the getters checked on the returned list bear out.
        String given = JSON.toJSONString(Arrays.asList(
                new AlarmSetting(true, 2.0, true, 8.0, 0, 120, 1, 300),
                new AlarmSetting(true, -5.5, true, 30.0, 1, 60, 0, 0)));
        ConfigAlarmActivity activity = open(given);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutAlarm).getVisibility());
        assertTrue(toggle(activity, R.id.switchL2).isChecked());
        // A limit is split over two spinners, integer part and tenths, so −5.5 shows "-5" and "5".
        assertEquals("2", spinner(activity, R.id.spinnerL1_1).getSelectedItem());
        assertEquals("-5", spinner(activity, R.id.spinnerL2_1).getSelectedItem());
        assertEquals("5", spinner(activity, R.id.spinnerL2_2).getSelectedItem());
        // The first alarm's high type 1 selects position 1, and its 300 s high delay shows "05" in
        // the minute spinner.
        assertEquals(1, spinner(activity, R.id.spinnerH1).getSelectedItemPosition());
        assertEquals("05", spinner(activity, R.id.spinnerH1_M).getSelectedItem());

        List<AlarmSetting> returned = confirm(activity);
        assertEquals(2, returned.size());
        assertTrue(returned.get(0).getL_Enable());
        assertEquals(2.0, returned.get(0).getL(), 1e-9);
        assertEquals(8.0, returned.get(0).getH(), 1e-9);
        assertEquals(120, returned.get(0).getL_DelayTime());
        assertEquals(1, returned.get(0).getH_AlarmType());
        assertEquals(300, returned.get(0).getH_DelayTime());
        assertEquals(-5.5, returned.get(1).getL(), 1e-9);
        assertEquals(30.0, returned.get(1).getH(), 1e-9);
        assertEquals(1, returned.get(1).getL_AlarmType());
    }

    @Test
    public void theSpinnerTellsMinusZeroFromZero() {
        ConfigAlarmActivity activity = open(JSON.toJSONString(Arrays.asList(new AlarmSetting(true, -0.5, true, 0.5, 0, 0, 0, 0))));
        Spinner low = spinner(activity, R.id.spinnerL1_1);
        // The integer part of −0.5 is zero, so the sign is carried by a separate "-0" item and the
        // value is not read back as +0.5, while 0.5 shows "0".
        assertEquals("-0", low.getSelectedItem());
        assertEquals("0", spinner(activity, R.id.spinnerH1_1).getSelectedItem());
        assertEquals("-1", low.getAdapter().getItem(59));
        assertEquals(-0.5, confirm(activity).get(0).getL(), 1e-9);
    }

    @Test
    public void levelOneAndTwoStayLinked() {
        // An empty AlarmList extra opens with no alarm picked and the limit panel hidden.
        ConfigAlarmActivity activity = open("");
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutAlarm).getVisibility());
        activity.findViewById(R.id.rbtnAlarm).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutAlarm).getVisibility());
        assertFalse(toggle(activity, R.id.switchL1).isChecked());

        // Switching on a level-2 limit also switches on both level-1 limits.
        toggle(activity, R.id.switchH2).setChecked(true);
        assertTrue(toggle(activity, R.id.switchL1).isChecked());
        assertTrue(toggle(activity, R.id.switchH1).isChecked());
        toggle(activity, R.id.switchL2).setChecked(true);

        // Switching off a level-1 limit clears the other level-1 switch and both level-2 switches.
        toggle(activity, R.id.switchH1).setChecked(false);
        assertFalse(toggle(activity, R.id.switchL1).isChecked());
        assertFalse(toggle(activity, R.id.switchL2).isChecked());
        assertFalse(toggle(activity, R.id.switchH2).isChecked());
    }

    @Test
    public void refusesEachInvalidCombination() {
        ConfigAlarmActivity activity = open(JSON.toJSONString(Arrays.asList(
                new AlarmSetting(true, 8.0, true, 8.0, 0, 0, 0, 0),
                new AlarmSetting(true, 2.0, true, 9.0, 0, 0, 0, 0))));
        // Each later step clears the refusal just seen so the next check is reached; here the
        // first alarm's equal limits, 8.0 and 8.0, give l_053.
        assertEquals(AppBase.GetString(R.string.l_053), refusal(activity));

        activity.SetTemperatureSpinner("L1", 2.0);
        assertEquals(AppBase.GetString(R.string.l_233), refusal(activity));

        activity.SetTemperatureSpinner("L2", 1.0);
        activity.SetTemperatureSpinner("H2", 8.0);
        assertEquals(AppBase.GetString(R.string.l_234), refusal(activity));

        activity.SetTemperatureSpinner("H2", 9.0);
        // Position 5 of the L1 seconds spinner gives 5 s, below the 10 s minimum in the message,
        // and position 10 then gives the accepted 10 s delay.
        spinner(activity, R.id.spinnerL1_S).setSelection(5);
        assertEquals("L1 delay:must be within 00日 00時間 00分 10秒 - 00日 18時間 12分 10秒.", refusal(activity));

        spinner(activity, R.id.spinnerL1_S).setSelection(10);
        assertEquals(10, confirm(activity).get(0).getL_DelayTime());
    }

    @Test
    public void noAlarmReturnsAnEmptyList() {
        ConfigAlarmActivity activity = open(JSON.toJSONString(Arrays.asList(new AlarmSetting(true, 2.0, true, 8.0, 0, 0, 0, 0))));
        // Picking no alarm discards the given alarm, and the result is empty.
        activity.findViewById(R.id.rbtnNoAlarm).performClick();
        assertEquals(null, confirm(activity));

        // alarm chosen with every limit off is no alarm either
        ConfigAlarmActivity none = open("");
        // With alarm picked but all four switches off, the result is the same empty string.
        none.findViewById(R.id.rbtnAlarm).performClick();
        assertEquals(null, confirm(none));
    }
}
