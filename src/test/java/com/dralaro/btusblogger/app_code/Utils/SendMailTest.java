package com.dralaro.btusblogger.app_code.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralaro.btusblogger.app_code.Model.MailSetting;
import com.dralaro.btusblogger.app_code.Utils.MailUtil.SendMailUtil;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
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

    @Before
    public void setUp() {
        smtp = new GreenMail(ServerSetupTest.SMTP);
        smtp.setUser("logger@example.com", "logger@example.com", "secret");
        smtp.start();
        MailSetting setting = new MailSetting();
        setting.setHOST("127.0.0.1");
        setting.setPORT(ServerSetupTest.SMTP.getPort());
        setting.setEmail("logger@example.com");
        setting.setPassword("secret");
        setting.setToEmail("office@example.com");
        SendMailUtil.Init(setting);
    }

    @After
    public void tearDown() {
        smtp.stop();
    }

    @Test
    public void sendsATextMailAndAMailWithAnAttachment() throws Exception {
        SendMailUtil.send("Report", "Fridge is fine");
        assertTrue(smtp.waitForIncomingEmail(10000, 1));
        MimeMessage text = smtp.getReceivedMessages()[0];
        assertEquals("Report", text.getSubject());
        assertEquals("office@example.com", text.getAllRecipients()[0].toString());
        assertEquals("logger@example.com", text.getFrom()[0].toString());
        assertTrue(GreenMailUtil.getBody(text).contains("Fridge is fine"));

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Csv_C8FD19000001_0001.csv");
        FileUtil.WriteFile(file.getPath(), "a,b\n");
        SendMailUtil.send("qa@example.com", "CSV", "attached", file);
        assertTrue(smtp.waitForIncomingEmail(10000, 2));
        MimeMessage withFile = smtp.getReceivedMessages()[1];
        assertEquals("qa@example.com", withFile.getAllRecipients()[0].toString());
        MimeMultipart parts = (MimeMultipart) withFile.getContent();
        assertEquals(2, parts.getCount());
        assertEquals("Csv_C8FD19000001_0001.csv", parts.getBodyPart(1).getFileName());
    }

    @Test
    public void aWrongPasswordSendsNothing() throws Exception {
        MailSetting setting = new MailSetting();
        setting.setHOST("127.0.0.1");
        setting.setPORT(ServerSetupTest.SMTP.getPort());
        setting.setEmail("logger@example.com");
        setting.setPassword("wrong");
        setting.setToEmail("office@example.com");
        SendMailUtil.Init(setting);
        SendMailUtil.send("Report", "Fridge is fine");
        assertTrue(!smtp.waitForIncomingEmail(3000, 1));
    }
}
