/*
 * Opens the table page for a report seeded through Fixtures, passing the seeded id in the intent
 * built by SummaryTest.withReport, and checks what the list shows. One test reads each row's
 * number, time and reading once the list fills, then presses Back. The other checks that a report
 * with no samples, and a blank id string, each close the page with their own toast.
 */
package com.dralaro.btusblogger.app_pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralaro.btusblogger.Fixtures;
import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.Model.Report;
import com.obvania.bt.TemperatureUnitType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TableTest {

    @Before
    public void setUp() {
        Fixtures.reset();
    }

    @Test
    public void listsEverySampleWithItsTimeAndValue() {
        // 170℉ is 76.7℃, within the logger's range; 330℉ and -80℉ are past it
        Report report = Fixtures.report("BT1234567890", "0001", 41.0, -1000, 330.0, -80.0, 170.0);
        report.TemperatureUnitTypeID = TemperatureUnitType.F;
        int id = Fixtures.seed(report);
        TableActivity activity = Robolectric.buildActivity(TableActivity.class, SummaryTest.withReport(TableActivity.class, "" + id)).setup().get();
        ListView list = activity.getListView();
        // Rows appear only after the report is loaded, so the test polls until the list has laid
        // out all five rather than reading it straight after setup.
        Fixtures.waitFor(() -> list.getChildCount() == 5);

        // Times are expected one minute apart, in sample order.
        String[] times = {"2026/01/01 00:00:00", "2026/01/01 00:01:00", "2026/01/01 00:02:00", "2026/01/01 00:03:00", "2026/01/01 00:04:00"};
        // The -1000 sample shows as "--" and the two out-of-range samples as HI and LO. The rest
        // keep one decimal and take the ℉ sign from the report's unit.
        String[] values = {"41.0℉", "--", "HI", "LO", "170.0℉"};
        for (int i = 0; i < 5; i++) {
            View row = list.getChildAt(i);
            // The row number is the 1-based position in the list, not a stored id.
            assertEquals("" + (i + 1), ((TextView) row.findViewById(R.id.labID)).getText().toString());
            assertEquals(times[i], ((TextView) row.findViewById(R.id.labDataTime)).getText().toString());
            assertEquals(values[i], ((TextView) row.findViewById(R.id.labTemperature)).getText().toString());
        }

        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aReportWithoutSamplesGivesTheTipAndCloses() {
        int id = Fixtures.seed(Fixtures.report("BT1234567890", "0002"));
        TableActivity activity = Robolectric.buildActivity(TableActivity.class, SummaryTest.withReport(TableActivity.class, "" + id)).setup().get();
        // This page closes only after it has loaded the report and found no samples, so finishing
        // is polled. The blank id below closes during setup, so it is checked at once.
        Fixtures.waitFor(activity::isFinishing);
        assertEquals(AppBase.GetString(R.string.l_043), ShadowToast.getTextOfLatestToast());

        TableActivity bad = Robolectric.buildActivity(TableActivity.class, SummaryTest.withReport(TableActivity.class, "")).setup().get();
        assertTrue(bad.isFinishing());
        assertEquals(AppBase.GetString(R.string.l_010), ShadowToast.getTextOfLatestToast());
    }
}
