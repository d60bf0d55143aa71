/*
 * Tests the report list. setUp seeds six reports through Fixtures.seed, keeps their returned ids
 * in order and waits until ReportActivity shows all six rows. Tests tick rows through their check
 * boxes and drive the comparison and delete buttons. They then check the tip dialogs, the started
 * comparison page and the stored reports.
 */
package com.dralaro.btusblogger.app_pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dralaro.btusblogger.Fixtures;
import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportListTest {

    /**
     * ids.get(i) is the stored id of the report for BT123456789 followed by i+1, which row i
     * shows.
     */
    private final List<Integer> ids = new ArrayList<>();
    private ReportActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        Fixtures.reset();
        for (int i = 1; i <= 6; i++) {
            ids.add(Fixtures.seed(Fixtures.report("BT123456789" + i, "000" + i, 5.0, 6.0, 7.0)));
        }
        activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
        list = activity.getListView();
        Fixtures.waitFor(() -> list.getChildCount() == 6);
    }

    /**
     * Clicking the check box toggles it, so ticking the same row twice clears it again.
     */
    private void tick(int row) {
        ((CheckBox) list.getChildAt(row).findViewById(R.id.checkBoxId)).performClick();
    }

    private String lastDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void listsTheReportsAndComparesOneToFive() {
        assertEquals("BT1234567891", ((TextView) list.getChildAt(0).findViewById(R.id.labName)).getText().toString());
        assertEquals("2026/01/01 00:03:00", ((TextView) list.getChildAt(0).findViewById(R.id.labCreateTime)).getText().toString());

        activity.findViewById(R.id.btnComparison).performClick();
        // With nothing ticked, the button shows the l_220 tip and starts no activity.
        assertEquals(AppBase.GetString(R.string.l_220), lastDialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());

        tick(1);
        tick(3);
        activity.findViewById(R.id.btnComparison).performClick();
        Intent compare = shadowOf(activity).getNextStartedActivity();
        assertEquals(MultChartActivity.class.getName(), compare.getComponent().getClassName());
        // The reports in rows 1 and 3 are passed as ReportIds in list order.
        assertEquals(ids.get(1), compare.getIntegerArrayListExtra("ReportIds").get(0));
        assertEquals(ids.get(3), compare.getIntegerArrayListExtra("ReportIds").get(1));

        // Rows 1 and 3 are still ticked, so ticking these four leaves all six ticked.
        for (int row : new int[]{0, 2, 4, 5}) {
            tick(row);
        }
        // the button is enabled again after two seconds
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.btnComparison).performClick();
        // With all six ticked, the button shows the l_114 tip and starts nothing.
        assertEquals(AppBase.GetString(R.string.l_114), lastDialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deletesTheTickedReportsAndALongPressedOne() {
        activity.findViewById(R.id.btnDelete).performClick();
        // Delete with nothing ticked shows the l_219 tip.
        assertEquals(AppBase.GetString(R.string.l_219), lastDialogMessage());

        tick(0);
        tick(1);
        activity.findViewById(R.id.btnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fixtures.waitFor(() -> list.getChildCount() == 4);
        assertEquals(4, AppBase.getReportHelperInstance().GetReports(0, 0).size());
        // Rows 0 and 1 are gone, so the third report now heads the list.
        assertEquals("BT1234567893", ((TextView) list.getChildAt(0).findViewById(R.id.labName)).getText().toString());

        list.getChildAt(0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fixtures.waitFor(() -> list.getChildCount() == 3);
        // The long-pressed row held the third report, ids.get(2), which is now gone from the
        // store.
        assertNull(AppBase.getReportHelperInstance().GetReport(ids.get(2)));
    }
}
