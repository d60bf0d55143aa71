/*
 * Checks the report summary page. setUp seeds one report with six readings and replaces its alarm
 * list with two settings. InfoActivity, opened with the report's id as a string extra, shows the
 * device, the statistics, the per-limit counts and states, and the recording settings. Each of its
 * tab buttons starts another page with the same ReportId. Further tests check the chart's
 * Fahrenheit scale and how a non-numeric or unknown id closes the page.
 */
package com.dralaro.btusblogger.app_pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dralaro.btusblogger.Fixtures;
import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.AppConfig;
import com.dralaro.btusblogger.app_code.Model.Report;
import com.github.mikephil.charting.charts.LineChart;
import com.obvania.bt.AlarmSetting;
import com.obvania.bt.TemperatureUnitType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SummaryTest {

    /**
     * Stored id of the seeded report, passed as text in ReportId.
     */
    private int id;

    @Before
    public void setUp() {
        Fixtures.reset();
        Report report = Fixtures.report("BT1234567890", "0001", 5.0, 9.0, 9.0, 5.0, 9.0, 5.0);
        // The fixture's alarms are cleared so that only the two settings below apply.
        report.AlarmList.clear();
        // H1 continuous 120 s: a run of two 60 s samples reaches it; L1 continuous 120 s: runs of one do not
        report.AlarmList.add(new AlarmSetting(true, 6.0, true, 8.0, 0, 120, 0, 120));
        // H2 cumulative 180 s: three samples in two runs reach it; L2 is never crossed
        report.AlarmList.add(new AlarmSetting(true, 4.0, true, 8.5, 0, 0, 1, 180));
        id = Fixtures.seed(report);
    }

    @After
    public void tearDown() {
        // The AppConfig unit fields are static and outlive a test, so the Fahrenheit switch made
        // by the chart test is undone here: back to Celsius with units off.
        AppConfig.EnableTemperatureUnit = false;
        AppConfig.TemperatureUnitTypeID = TemperatureUnitType.C;
    }

    /**
     * Carries reportId as an unparsed string, so a bad value such as "x" can be sent.
     */
    static Intent withReport(Class<?> page, String reportId) {
        return new Intent().setClassName("com.dralaro.btusblogger", page.getName()).putExtra("ReportId", reportId);
    }

    private static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    @Test
    public void showsTheReportAndOpensItsTabs() {
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class, withReport(InfoActivity.class, "" + id)).setup().get();
        // The summary is filled after setup returns; a non-empty device ID means it has loaded.
        Fixtures.waitFor(() -> text(activity, R.id.labDeviceID).length() > 0);

        assertEquals("Fridge", text(activity, R.id.labDeviceName));
        assertEquals("BT1234567890", text(activity, R.id.labDeviceID));
        assertEquals("C8:FD:19:00:00:01", text(activity, R.id.labMac));
        assertEquals("1.02", text(activity, R.id.labFirmwareVersion));
        assertEquals("1.5℃", text(activity, R.id.labTemperatureMin));
        assertEquals("9.5℃", text(activity, R.id.labTemperatureMAX));
        assertEquals("5.0℃", text(activity, R.id.labTemperatureAverage));
        assertEquals("5.2℃", text(activity, R.id.labTemperatureMKT));
        assertEquals("2026/01/01 00:00:00", text(activity, R.id.labBeginTime));
        assertEquals("2026/01/01 00:05:00", text(activity, R.id.labEndTime));
        assertEquals("00日 00時間 05分 00秒", text(activity, R.id.labTotalTime));
        // Six readings a minute apart span 00:00:00 to 00:05:00, five minutes in all.
        assertEquals("6", text(activity, R.id.labTotalCount));

        assertEquals("H1: 8.0℃(high)", text(activity, R.id.labH1));
        // The counts follow runs past each limit: the two runs above 8.0 and 8.5 give 2 each, and
        // the three single readings below 6.0 give 3 for L1.
        assertEquals("2", text(activity, R.id.labH1_TotalCount));
        assertEquals("Alarm", text(activity, R.id.labH1_Status));
        assertEquals("L1: 6.0℃(low)", text(activity, R.id.labL1));
        assertEquals("3", text(activity, R.id.labL1_TotalCount));
        assertEquals("Normal", text(activity, R.id.labL1_Status));
        assertEquals("H2: 8.5℃(high)", text(activity, R.id.labH2));
        assertEquals("2", text(activity, R.id.labH2_TotalCount));
        assertEquals("Alarm", text(activity, R.id.labH2_Status));
        // No label text is checked for L2, only its count and state.
        assertEquals("0", text(activity, R.id.labL2_TotalCount));
        assertEquals("Normal", text(activity, R.id.labL2_Status));

        assertEquals("00日 00時間 02分 00秒", text(activity, R.id.labStartDelay));
        assertEquals("00日 00時間 01分 00秒", text(activity, R.id.labLogInterval));
        assertEquals("Timed start", text(activity, R.id.labStartMode));
        assertEquals("Recording finished", text(activity, R.id.labStopMode));
        assertEquals("Route A", text(activity, R.id.labDescription));

        int[] tabs = {R.id.btnChart, R.id.btnTable, R.id.btnEvents, R.id.btnPDF};
        Class<?>[] pages = {ChartActivity.class, TableActivity.class, EventActivity.class, GeneratePDFActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(pages[i].getName(), next.getComponent().getClassName());
            // Each tab passes the same report id on as a string.
            assertEquals("" + id, next.getStringExtra("ReportId"));
        }
    }

    @Test
    public void theChartIsInTheAppsUnit() {
        ChartTest.fahrenheit();
        // The chart is loaded from the summary page after the app is switched to Fahrenheit.
        LineChart chart = ChartTest.loaded(Robolectric.buildActivity(InfoActivity.class, withReport(InfoActivity.class, "" + id)).setup().get());
        // H1 8.0℃; the readings and limits span 4.0..9.0℃, 39.2..48.2℉, a tenth added on each side
        assertEquals(46.4f, chart.getAxisLeft().getLimitLines().get(0).getLimit(), 1e-3);
        // The span of 39.2 to 48.2℉ is 9.0℉ wide, so a tenth is 0.9: the top becomes 48.2 + 0.9 =
        // 49.1 and the bottom 39.2 − 0.9 = 38.3.
        assertEquals(49.1f, chart.getAxisLeft().getAxisMaximum(), 1e-3);
        assertEquals(38.3f, chart.getAxisLeft().getAxisMinimum(), 1e-3);
    }

    @Test
    public void aBadReportIdGivesTheTipAndCloses() {
        InfoActivity notANumber = Robolectric.buildActivity(InfoActivity.class, withReport(InfoActivity.class, "x")).setup().get();
        // A non-numeric id fails while the page starts, so the page is already finishing when
        // setup returns and shows the l_010 tip.
        assertTrue(notANumber.isFinishing());
        assertEquals(AppBase.GetString(R.string.l_010), ShadowToast.getTextOfLatestToast());

        InfoActivity unknown = Robolectric.buildActivity(InfoActivity.class, withReport(InfoActivity.class, "9999")).setup().get();
        // A numeric id with no stored report only closes after its lookup, so the test waits
        // before checking the l_043 tip.
        Fixtures.waitFor(unknown::isFinishing);
        assertEquals(AppBase.GetString(R.string.l_043), ShadowToast.getTextOfLatestToast());
    }
}
