/*
 * Sends a file through the mail helper to a local GreenMail SMTP server. Init stores the settings
 * that the next send uses. A wrong password must leave the server's inbox empty, and the right one
 * must deliver a two-part message whose second part is the file.
 */
package com.dralaro.btusblogger.app_code.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dralaro.btusblogger.app_code.Model.MailSetting;
import com.dralaro.btusblogger.app_code.Utils.MailUtil.SendMailUtil;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

@RunWith(RobolectricTestRunner.class)
public class SendMailTest {

    private GreenMail smtp;

    /**
     * Points the helper at the loopback address and GreenMail's test SMTP port, with the password
     * as a parameter so the same sender can fail or pass login.
     */
    private static MailSetting setting(String password) {
        MailSetting setting = new MailSetting();
        setting.setHOST("127.0.0.1");
        setting.setPORT(ServerSetupTest.SMTP.getPort());
        setting.setEmail("logger@example.com");
        setting.setPassword(password);
        setting.setToEmail("office@example.com");
        return setting;
    }

    @Before
    public void setUp() {
        smtp = new GreenMail(ServerSetupTest.SMTP);
        // The account's login is the sender address and its password is "secret", so only
        // setting("secret") matches.
        smtp.setUser("logger@example.com", "logger@example.com", "secret");
        smtp.start();
    }

    @After
    public void tearDown() {
        smtp.stop();
    }

    @Test
    public void aWrongPasswordSendsNothingAndTheRightOneSendsTheAttachment() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Csv_C8FD19000001_0001.csv");
        FileUtil.WriteFile(file.getPath(), "a,b\n");
        SendMailUtil.Init(setting("wrong"));
        SendMailUtil.send("qa@example.com", "CSV", "attached", file);
        // A 3 s wait for one message that returns false shows that the rejected login delivered
        // nothing.
        assertFalse(smtp.waitForIncomingEmail(3000, 1));

        SendMailUtil.Init(setting("secret"));
        SendMailUtil.send("qa@example.com", "CSV", "attached", file);
        // The longer wait gives the send time to finish before the received message is read.
        assertTrue(smtp.waitForIncomingEmail(10000, 1));
        MimeMessage withFile = smtp.getReceivedMessages()[0];
        assertEquals("qa@example.com", withFile.getAllRecipients()[0].toString());
        assertEquals("logger@example.com", withFile.getFrom()[0].toString());
        MimeMultipart parts = (MimeMultipart) withFile.getContent();
        assertEquals(2, parts.getCount());
        // The attachment keeps the file's own name.
        assertEquals("Csv_C8FD19000001_0001.csv", parts.getBodyPart(1).getFileName());
    }
}
