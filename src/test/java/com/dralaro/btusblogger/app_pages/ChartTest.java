/*
 * Runs the single-report chart page and the multi-report comparison page under Robolectric and
 * checks what they plot: the points, the mark and alarm limit lines, the left-axis range and the
 * marker text shown for a touched point. Each test seeds reports through Fixtures, builds the
 * activity from an intent, then waits in loaded until the chart has data before reading it. The
 * static helpers loaded, markerAt and fahrenheit are also used by the PDF page tests. fahrenheit
 * changes static AppConfig fields, so it must run before the activity is built, and tearDown puts
 * them back afterwards.
 */
package com.dralaro.btusblogger.app_pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dralaro.btusblogger.Fixtures;
import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.AppConfig;
import com.dralaro.btusblogger.app_code.Model.Report;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.obvania.bt.LoggingData;
import com.obvania.bt.TemperatureUnitType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Native graphics lets markerAt draw the chart to a real bitmap, so the chart's layout and pixel
 * transform are computed as they would be on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartTest {

    @Before
    public void setUp() {
        // Each test starts from Fixtures' reset state, so report ids and stored reports do not
        // carry over from one test to the next.
        Fixtures.reset();
    }

    @After
    public void tearDown() {
        // These AppConfig fields are static and outlive the activity, so a test that called
        // fahrenheit would leave every later test in ℉ unless they are restored here.
        AppConfig.EnableTemperatureUnit = false;
        AppConfig.TemperatureUnitTypeID = TemperatureUnitType.C;
    }

    /**
     * The chart is filled after setup returns, so callers block until getData is non-null; reading
     * the datasets any earlier would give null.
     */
    static LineChart loaded(android.app.Activity activity) {
        LineChart chart = activity.findViewById(R.id.chart);
        Fixtures.waitFor(() -> chart.getData() != null);
        return chart;
    }

    /**
     * Touches the point at x, y of the chart, drawn as on the screen, and gives the marker's text.
     */
    static String markerAt(LineChart chart, float x, float y) {
        // Drawing the chart once lays it out at its view size, so the transformer below maps
        // values to the same pixels a finger would touch.
        chart.getChartBitmap();
        Transformer transformer = chart.getTransformer(YAxis.AxisDependency.LEFT);
        long now = SystemClock.uptimeMillis();
        // Converts the data point (x, y) to screen pixels through the left-axis transformer and
        // sends one ACTION_DOWN there, which highlights the nearest entry and refreshes the marker
        // view.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, transformer.pixelX(x), transformer.pixelY(y), 0));
        // The marker's text is read from its labContent view after the touch has updated it.
        return ((TextView) chart.getMarker().findViewById(R.id.labContent)).getText().toString();
    }

    /**
     * The app shows ℉; the reports hold ℃.
     */
    static void fahrenheit() {
        // Both flags are needed: the unit type is applied only when EnableTemperatureUnit is on,
        // and the values stored in the seeded reports stay in ℃.
        AppConfig.EnableTemperatureUnit = true;
        AppConfig.TemperatureUnitTypeID = TemperatureUnitType.F;
    }

    @Test
    public void plotsEverySampleWithMarksAndLimitsAndShowsATouchedPoint() {
        // Five values are passed, but the assertions below expect four plotted points; 9.5 is the
        // third point and sits at x 2, which the marker later shows as 00:02:00.
        int id = Fixtures.seed(Fixtures.report("BT1234567890", "0001", 5.0, 6.0, 9.5, -1000, 1.5));
        ChartActivity activity = Robolectric.buildActivity(ChartActivity.class, SummaryTest.withReport(ChartActivity.class, "" + id)).setup().get();
        LineChart chart = loaded(activity);

        List<Entry> points = chart.getData().getDataSets().get(0).getValues();
        assertEquals(4, points.size());
        assertEquals(2f, points.get(2).getX(), 0);
        assertEquals(9.5f, points.get(2).getY(), 0);
        // A single time-axis limit line, labelled 1, marks the report's mark point.
        assertEquals(1, chart.getXAxis().getLimitLines().size());
        assertEquals("1", chart.getXAxis().getLimitLines().get(0).getLabel());
        // The two value-axis limit lines are the report's H1 and L1 alarms, with the high alarm
        // first.
        assertEquals(2, chart.getAxisLeft().getLimitLines().size());
        assertEquals("High alarm H1:8.0℃", chart.getAxisLeft().getLimitLines().get(0).getLabel());
        assertEquals("Low alarm L1:2.0℃", chart.getAxisLeft().getLimitLines().get(1).getLabel());

        // Touching (2, 9.5) brings up that sample's time and value, joined by a newline.
        assertEquals("Time:2026/01/01 00:02:00\nTemperature:9.5℃", markerAt(chart, 2, 9.5f));
    }

    @Test
    public void inTheAppsUnitTheAxisLimitsAndMarkersFollowThePoints() {
        fahrenheit();
        int id = Fixtures.seed(Fixtures.report("BT1234567890", "0001", 5.0, 9.5, 1.5));
        LineChart chart = loaded(Robolectric.buildActivity(ChartActivity.class, SummaryTest.withReport(ChartActivity.class, "" + id)).setup().get());
        // H1 8.0℃ and L1 2.0℃; the range 1.5..9.5℃ is 34.7..49.1℉, a tenth added on each side
        assertEquals(46.4f, chart.getAxisLeft().getLimitLines().get(0).getLimit(), 1e-3);
        assertEquals(35.6f, chart.getAxisLeft().getLimitLines().get(1).getLimit(), 1e-3);
        // The axis follows the readings, not the limits: 49.1 − 34.7 = 14.4, a tenth is 1.44, so
        // the maximum is 49.1 + 1.44 = 50.54 and the minimum is 34.7 − 1.44 = 33.26.
        assertEquals(50.54f, chart.getAxisLeft().getAxisMaximum(), 1e-3);
        assertEquals(33.26f, chart.getAxisLeft().getAxisMinimum(), 1e-3);
        assertEquals("Time:2026/01/01 00:01:00\nTemperature:49.1℉", markerAt(chart, 1, 49.1f));

        // The comparison page takes its reports as an integer list under ReportIds; a one-element
        // list shows a single report.
        Intent intent = new Intent().setClassName("com.dralaro.btusblogger", MultChartActivity.class.getName())
                .putIntegerArrayListExtra("ReportIds", new ArrayList<>(Arrays.asList(id)));
        LineChart comparison = loaded(Robolectric.buildActivity(MultChartActivity.class, intent).setup().get());
        assertEquals(50.54f, comparison.getAxisLeft().getAxisMaximum(), 1e-3);
        assertEquals(33.26f, comparison.getAxisLeft().getAxisMinimum(), 1e-3);
        // On the comparison chart x counts seconds, so the sample one minute in sits at x 60,
        // while the single-report page puts it at x 1.
        assertEquals("Time:2026/01/01 00:01:00\nTemperature:49.1℉", markerAt(comparison, 60, 49.1f));
    }

    @Test
    public void comparisonPlotsEachReportOnOneTimeAxis() {
        int first = Fixtures.seed(Fixtures.report("BT1234567890", "0001", 5.0, 6.0, 7.0));
        Report later = Fixtures.report("BT1234567891", "0002", 8.0, 9.0);
        // Moving the begin time, end time and every sample by 120000 ms starts the second report
        // two minutes after the first.
        later.BeginTime += 120000L;
        later.EndTime += 120000L;
        for (int i = 0; i < later.DataList.size(); i++) {
            // LoggingData is rebuilt rather than changed in place; the list index is kept,
            // numbered from 1, and only the create time is shifted.
            later.DataList.set(i, new LoggingData(i + 1, later.DataList.get(i).getTemperature(), -1000, later.DataList.get(i).getDataTypeID(), later.DataList.get(i).getCreateTime() + 120000L));
        }
        int second = Fixtures.seed(later);
        Intent intent = new Intent().setClassName("com.dralaro.btusblogger", MultChartActivity.class.getName())
                .putIntegerArrayListExtra("ReportIds", new ArrayList<>(Arrays.asList(first, second)));
        LineChart chart = loaded(Robolectric.buildActivity(MultChartActivity.class, intent).setup().get());

        // One dataset per report, in the order of the ids, each labelled device id, a dash, then
        // serial id.
        List<ILineDataSet> sets = chart.getData().getDataSets();
        assertEquals(2, sets.size());
        assertEquals("BT1234567890-0001", sets.get(0).getLabel());
        assertEquals("BT1234567891-0002", sets.get(1).getLabel());
        // The first report's third sample is two minutes in, so x is 120 seconds.
        assertEquals(120f, sets.get(0).getValues().get(2).getX(), 0);
        // the later report starts two minutes after the first
        assertEquals(120f, sets.get(1).getValues().get(0).getX(), 0);
        assertEquals(180f, sets.get(1).getValues().get(1).getX(), 0);
        // Each report gets its own line color so the lines can be told apart.
        assertTrue(sets.get(0).getColor() != sets.get(1).getColor());

        // without its list of reports the page gives the failure tip and closes
        MultChartActivity none = Robolectric.buildActivity(MultChartActivity.class, new Intent().setClassName("com.dralaro.btusblogger", MultChartActivity.class.getName()).putExtra("ReportId", "" + first)).setup().get();
        Fixtures.waitFor(none::isFinishing);
        assertEquals(AppBase.GetString(R.string.l_044), ShadowToast.getTextOfLatestToast());
    }
}
