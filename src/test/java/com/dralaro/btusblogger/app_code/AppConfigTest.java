package com.dralaro.btusblogger.app_code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dralaro.btusblogger.app_code.Model.MailSetting;
import com.dralaro.btusblogger.app_code.Utils.FileUtil;
import com.obvania.bt.TemperatureUnitType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    private String path;

    @Before
    public void setUp() {
        // InitConfig reads this file and SubmitChange writes it.
        path = FileUtil.GetPath(RuntimeEnvironment.getApplication()) + "AppConfig.dat";
        // Each test starts from these in-memory values; the file itself is not reset.
        defaults();
    }

    /**
     * InitConfig keeps these values for any line it skips, so the bad-line asserts check against
     * them.
     */
    private static void defaults() {
        AppConfig.PlayAlarm = false;
        AppConfig.EnableTemperatureUnit = false;
        AppConfig.TemperatureUnitTypeID = TemperatureUnitType.C;
        AppConfig.SystemTimeZone = true;
        AppConfig.TimeZone = 0;
        AppConfig.PDFShowData = true;
        AppConfig.ExcelShowData = true;
        AppConfig.Mail = null;
        AppConfig.UploadUrl = "http://www.upload-service.example/ajax/iapp.ashx?m=ReceiveData";
    }

    @Test
    public void settingsSurviveARestart() throws Exception {
        AppConfig.PlayAlarm = true;
        AppConfig.EnableTemperatureUnit = true;
        AppConfig.TemperatureUnitTypeID = TemperatureUnitType.Re;
        AppConfig.SystemTimeZone = false;
        AppConfig.TimeZone = 540;
        AppConfig.PDFShowData = false;
        AppConfig.ExcelShowData = false;
        MailSetting mail = new MailSetting();
        mail.setHOST("smtp.example");
        mail.setPORT(25);
        mail.setSSL(true);
        mail.setEmail("me@example.com");
        mail.setPassword("secret");
        // no recipient yet
        mail.setToEmail("");
        AppConfig.Mail = mail;
        AppConfig.UploadUrl = "http://127.0.0.1:8080/upload";
        AppConfig.SubmitChange();

        // Memory is reset before InitConfig, so every assert below proves the value came from the
        // file.
        defaults();
        AppConfig.InitConfig(RuntimeEnvironment.getApplication());
        assertTrue(AppConfig.PlayAlarm);
        assertTrue(AppConfig.EnableTemperatureUnit);
        assertEquals(TemperatureUnitType.Re, AppConfig.TemperatureUnitTypeID);
        assertFalse(AppConfig.SystemTimeZone);
        assertEquals(540, AppConfig.TimeZone);
        assertFalse(AppConfig.PDFShowData);
        assertFalse(AppConfig.ExcelShowData);
        assertEquals("smtp.example", AppConfig.Mail.getHOST());
        assertEquals(25, AppConfig.Mail.getPORT());
        assertTrue(AppConfig.Mail.isSSL());
        assertEquals("me@example.com", AppConfig.Mail.getEmail());
        assertEquals("secret", AppConfig.Mail.getPassword());
        assertEquals("", AppConfig.Mail.getToEmail());
        assertEquals("http://127.0.0.1:8080/upload", AppConfig.UploadUrl);

        // the next save keeps the empty recipient empty
        AppConfig.SubmitChange();
        List<String> lines = FileUtil.ReadFile(path);
        // Index 7 is the mail line: host, port, SSL as 1, sender, password, then an empty
        // recipient after the last comma.
        assertEquals("smtp.example,25,1,me@example.com,secret,", lines.get(7));
    }

    @Test
    public void aBadLineKeepsTheDefaults() throws Exception {
        // an out-of-range unit and a bad time zone are skipped; a bad time zone flag ends reading
        FileUtil.WriteFile(path, "1\n1\n7\nx\n540\n0\n0\n\nnot a url\n");
        AppConfig.InitConfig(RuntimeEnvironment.getApplication());
        // Lines before the bad flag were read; lines after it, including 540, were not.
        assertTrue(AppConfig.PlayAlarm);
        assertTrue(AppConfig.EnableTemperatureUnit);
        assertEquals(TemperatureUnitType.C, AppConfig.TemperatureUnitTypeID);
        assertTrue(AppConfig.SystemTimeZone);
        assertEquals(0, AppConfig.TimeZone);
        assertTrue(AppConfig.PDFShowData);
        assertNull(AppConfig.Mail);

        defaults();
        // A bad time zone value is skipped, but reading goes on to the lines after it.
        FileUtil.WriteFile(path, "0\n0\n1\n1\nzone\n1\n1\nhost,port\nnot a url\n");
        AppConfig.InitConfig(RuntimeEnvironment.getApplication());
        assertEquals(TemperatureUnitType.F, AppConfig.TemperatureUnitTypeID);
        assertEquals(0, AppConfig.TimeZone);
        // the mail line stops at its bad port
        assertEquals("host", AppConfig.Mail.getHOST());
        assertNull(AppConfig.Mail.getEmail());
        // An upload URL that cannot be parsed leaves the default in place.
        assertTrue(AppConfig.UploadUrl.startsWith("http://www.upload-service.example"));

        // saved without a mail setting, there is none after a restart
        defaults();
        // Mail is null here, so the file is written without a mail setting.
        AppConfig.SubmitChange();
        AppConfig.InitConfig(RuntimeEnvironment.getApplication());
        assertNull(AppConfig.Mail);
    }
}
