/*
 * Runs a local GreenMail SMTP server with one account and points SendMailUtil at it through a
 * MailSetting. It then opens TestActivity and expects one mail, with the recipient and subject
 * checked below, to arrive.
 */
package com.dralaro.btusblogger.app_pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralaro.btusblogger.app_code.Model.MailSetting;
import com.dralaro.btusblogger.app_code.Utils.MailUtil.SendMailUtil;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestScreenTest {

    @Test
    public void sendsItsMailOnOpening() throws Exception {
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTP);
        smtp.setUser("logger@example.com", "logger@example.com", "secret");
        smtp.start();
        try {
            MailSetting setting = new MailSetting();
            setting.setHOST("127.0.0.1");
            setting.setPORT(ServerSetupTest.SMTP.getPort());
            setting.setEmail("logger@example.com");
            setting.setPassword("secret");
            // Init comes before the activity is built, since the mail goes out while the activity
            // is being created.
            SendMailUtil.Init(setting);

            Robolectric.buildActivity(TestActivity.class).setup();
            // waitForIncomingEmail returns false if one message has not arrived within 10000 ms,
            // so a slow or failed send fails here rather than on the array reads below.
            assertTrue(smtp.waitForIncomingEmail(10000, 1));
            assertEquals("tester@mail.example", smtp.getReceivedMessages()[0].getAllRecipients()[0].toString());
            assertEquals("测试", smtp.getReceivedMessages()[0].getSubject());
        } finally {
            // Stopping the server in finally frees the test SMTP port even when an assertion
            // fails.
            smtp.stop();
        }
    }
}
