package com.dralaro.btusblogger.app_pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.dralaro.btusblogger.Fixtures;
import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.AppConfig;
import com.dralaro.btusblogger.app_code.Model.MailSetting;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jakarta.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class MailSettingTest {

    /**
     * The screen always sends to port 25.
     */
    private GreenMail smtp;

    @Before
    public void setUp() {
        // The port must be 25, since the page's port field is locked and the page sends there.
        smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        // The login matches the saved email and password, so the test send can authenticate.
        smtp.setUser("logger@example.com", "logger@example.com", "secret");
        smtp.start();
        MailSetting saved = new MailSetting();
        saved.setHOST("127.0.0.1");
        saved.setPORT(25);
        saved.setEmail("logger@example.com");
        saved.setPassword("secret");
        saved.setToEmail("office@example.com");
        AppConfig.Mail = saved;
    }

    @After
    public void tearDown() {
        smtp.stop();
        AppConfig.Mail = null;
    }

    private static void type(MailSettingActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void settingsArePrefilledSavedAndTested() throws Exception {
        MailSettingActivity activity = Robolectric.buildActivity(MailSettingActivity.class).setup().get();
        assertEquals("127.0.0.1", ((EditText) activity.findViewById(R.id.etxtSMTP)).getText().toString());
        assertEquals("office@example.com", ((EditText) activity.findViewById(R.id.etxtToMail)).getText().toString());
        assertEquals("25", ((EditText) activity.findViewById(R.id.etxtPort)).getText().toString());
        // The port is shown but cannot be edited.
        assertFalse(activity.findViewById(R.id.etxtPort).isEnabled());

        type(activity, R.id.etxtToMail, "qa@example.com");
        activity.findViewById(R.id.btnSubmit).performClick();
        // Clearing the static setting and reloading the config proves that submit wrote it to
        // storage, not just to memory.
        AppConfig.Mail = null;
        AppConfig.InitConfig(activity.getApplication());
        assertEquals("qa@example.com", AppConfig.Mail.getToEmail());

        // The test send uses the new recipient, with l_258 as the subject, and the l_260 dialog
        // appears once it has gone.
        activity.findViewById(R.id.btnTest).performClick();
        // Waits up to ten seconds for one message to arrive.
        assertTrue(smtp.waitForIncomingEmail(10000, 1));
        MimeMessage mail = smtp.getReceivedMessages()[0];
        assertEquals(AppBase.GetString(R.string.l_258), mail.getSubject());
        assertEquals("qa@example.com", mail.getAllRecipients()[0].toString());
        Fixtures.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && AppBase.GetString(R.string.l_260).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void aCommaIsRefused() {
        MailSettingActivity activity = Robolectric.buildActivity(MailSettingActivity.class).setup().get();
        // Two addresses joined by a comma are refused with l_256, and the saved sender address
        // stays as it was.
        type(activity, R.id.etxtEmail, "a@example.com,b@example.com");
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals(AppBase.GetString(R.string.l_256), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("logger@example.com", AppConfig.Mail.getEmail());
    }
}
