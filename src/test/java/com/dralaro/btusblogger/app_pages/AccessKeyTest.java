/*
 * Drives the access key screen opened with Password and Level extras. It checks that the radio
 * buttons and the password box show those extras, and that confirm returns the picked level and
 * password as extras with RESULT_OK. It also checks that a malformed password is refused and that
 * back cancels.
 */
package com.dralaro.btusblogger.app_pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dralaro.btusblogger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccessKeyTest {

    private ConfigAccessKeyActivity activity;

    @Before
    public void setUp() {
        // Both extras are strings, and level "2" is expected to check the second radio button.
        Intent intent = new Intent().setClassName("com.dralaro.btusblogger", ConfigAccessKeyActivity.class.getName())
                .putExtra("Password", "123456").putExtra("Level", "2");
        activity = Robolectric.buildActivity(ConfigAccessKeyActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheGivenKeyAndReturnsThePickedOne() {
        assertTrue(((RadioButton) activity.findViewById(R.id.rbtnLevel2)).isChecked());
        EditText password = activity.findViewById(R.id.etxtPassword);
        assertEquals("123456", password.getText().toString());

        // Choosing level 1 and a new six-digit password makes confirm return "1" and "654321".
        activity.findViewById(R.id.rbtnLevel1).performClick();
        password.setText("654321");
        activity.findViewById(R.id.btnConfirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1", shadowOf(activity).getResultIntent().getStringExtra("Level"));
        assertEquals("654321", shadowOf(activity).getResultIntent().getStringExtra("Password"));
    }

    @Test
    public void aLockNeedsSixDigitsAndBackReturnsNothing() {
        ((EditText) activity.findViewById(R.id.etxtPassword)).setText("12ab");
        activity.findViewById(R.id.btnConfirm).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.t_password_digits), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Back finishes with RESULT_CANCELED and no result intent, so the caller gets neither
        // extra.
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
