/*
 * Checks the saved-profile list screen under Robolectric. setUp stores one profile, named and
 * described "Route A", through ConfigProfileCache before any activity starts. Each test then
 * builds ConfigActivity and waits for that single row. From there it either opens the row
 * read-only, returns its name to a caller, or deletes it with a long press. Fixtures.reset runs
 * first, so the list holds only this profile.
 */
package com.dralaro.btusblogger.app_pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralaro.btusblogger.Fixtures;
import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.ConfigProfileCache;
import com.dralaro.btusblogger.app_code.Model.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    private int year;

    @Before
    public void setUp() {
        Fixtures.reset();
        // Next year is used so the start time lies in the future whenever the test runs; the
        // profile page later shows this same year in its year spinner.
        year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        Calendar start = Calendar.getInstance();
        start.set(year, Calendar.MARCH, 4, 5, 6, 7);
        // saved as the settings screen's save-as-profile button saves its form
        Config config = new Config();
        // 3723 s is 1 h 2 min 3 s, which the profile page splits into hour "01" and seconds "03".
        config.LoggingInterval = 3723;
        config.StartMode = 1;
        // The start carries March and 7 seconds, which the page shows as month "03" and seconds
        // "07".
        config.StartTime = start.getTimeInMillis();
        config.Description = "Route A";
        ConfigProfileCache profile = new ConfigProfileCache("Route A");
        profile.setConfig(config);
        // SubmitChange writes the profile so that ConfigActivity can read it back from the cache.
        profile.SubmitChange();
    }

    /**
     * Reads the text of a TextView found by id; the cast fails if the view is of another type.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ListView listed(ConfigActivity activity) {
        ListView list = activity.getListView();
        // Rows are filled after setup returns, so the helper polls until the one saved profile is
        // shown before any row is touched.
        Fixtures.waitFor(() -> list.getChildCount() == 1);
        return list;
    }

    @Test
    public void aSavedProfileIsListedAndOpensReadOnly() {
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        ListView list = listed(activity);
        assertEquals("Route A", ((TextView) list.getChildAt(0).findViewById(R.id.labName)).getText().toString());

        // A plain click with no isResult extra starts ConfigProfileActivity, which is then built
        // from that same intent so it loads the clicked profile.
        list.getChildAt(0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfigProfileActivity.class.getName(), open.getComponent().getClassName());
        ConfigProfileActivity profile = Robolectric.buildActivity(ConfigProfileActivity.class, open).setup().get();
        assertEquals("01", ((Spinner) profile.findViewById(R.id.spinnerLoggingInterval_H)).getSelectedItem());
        assertEquals("03", ((Spinner) profile.findViewById(R.id.spinnerLoggingInterval_S)).getSelectedItem());
        assertEquals("Timed start", text(profile, R.id.txtStartMode));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.layoutStartTime).getVisibility());
        assertEquals("" + year, ((Spinner) profile.findViewById(R.id.spinnerStartTime_Year)).getSelectedItem());
        assertEquals("03", ((Spinner) profile.findViewById(R.id.spinnerStartTime_Month)).getSelectedItem());
        assertEquals("07", ((Spinner) profile.findViewById(R.id.spinnerStartTime_S)).getSelectedItem());
        // Alarms and the access key were never set on the Config, so the page shows its defaults
        // for both.
        assertEquals("Off", text(profile, R.id.txtAlarms));
        assertEquals("Not set", text(profile, R.id.txtAccessKey));
        assertEquals("Route A", text(profile, R.id.etxtDescription));
    }

    @Test
    public void startedForAResultTheListReturnsThePickedName() {
        // With isResult set to "1", a click finishes the list with RESULT_OK and the picked name
        // in configName instead of opening the profile page.
        Intent intent = new Intent().setClassName("com.dralaro.btusblogger", ConfigActivity.class.getName()).putExtra("isResult", "1");
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class, intent).setup().get();
        listed(activity).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Route A", shadowOf(activity).getResultIntent().getStringExtra("configName"));
    }

    @Test
    public void aLongPressDeletesIt() {
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        ListView list = listed(activity);
        list.getChildAt(0).performLongClick();
        // Confirming the dialog removes both the row and the stored profile; the row count is
        // checked after a wait, the store directly.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fixtures.waitFor(() -> list.getChildCount() == 0);
        assertEquals(0, ConfigProfileCache.GetConfigProfileList().size());
    }
}
