/*
 * Stores the mail server, port, sender login and default recipient in static fields that Init
 * copies from a MailSetting, and sends text or attachment mail from them. Each send builds a
 * MailInfo from these fields on the calling thread, then hands it to a new MailSender on a new
 * thread, so the call returns without waiting for delivery. Init must run before sending;
 * otherwise the fields keep their declared defaults.
 */
package com.dralaro.btusblogger.app_code.Utils.MailUtil;

import com.dralaro.btusblogger.app_code.Model.MailSetting;

import java.io.File;

public class SendMailUtil {

    private static String HOST = "";
    private static String PORT = "25";
    private static String FROM_ADD = "";
    private static String FROM_PSW = "";
    private static String TO_ADD = "";


    /**
     * A null setting returns early and leaves the current values in place; the numeric port is
     * turned into text by appending it to a string.
     */
    public static void Init(MailSetting _MailSetting) {
        if (_MailSetting == null)
            return;
        HOST = _MailSetting.getHOST();
        PORT = _MailSetting.getPORT() + "";
        FROM_ADD = _MailSetting.getEmail();
        FROM_PSW = _MailSetting.getPassword();
        TO_ADD = _MailSetting.getToEmail();
    }

    /**
     * The MailInfo is built before the thread starts, so it holds the settings current at call
     * time even if Init runs again while the mail is being sent.
     */
    public static void send(String strTo, String strTitle, String strContent, File attachment) {
        final MailInfo mailInfo = creatMail(strTo, strTitle, strContent);

        final MailSender sms = new MailSender();
        final File fin = attachment;
        new Thread(new Runnable() {
            @Override
            public void run() {
                sms.sendFileMail(mailInfo, fin);
            }
        }).start();

    }

    public static void send(String strTo, String strTitle, String strContent) {
        final MailInfo mailInfo = creatMail(strTo, strTitle, strContent);

        final MailSender sms = new MailSender();
        new Thread(new Runnable() {
            @Override
            public void run() {
                sms.sendTextMail(mailInfo);
            }
        }).start();
    }

    /**
     * Sends to the default recipient set by Init.
     */
    public static void send(String strTitle, String strContent) {
        send(TO_ADD, strTitle, strContent);
    }


    /**
     * Authentication is always requested, and the sender address is used both as the login name
     * and as the From address.
     */
    private static MailInfo creatMail(String strTo, String strTitle, String strContent) {
        MailInfo mailInfo = new MailInfo();
        mailInfo.setMailServerHost(HOST);
        mailInfo.setMailServerPort(PORT);
        mailInfo.setValidate(true);
        mailInfo.setUserName(FROM_ADD);
        mailInfo.setPassword(FROM_PSW);
        mailInfo.setFromAddress(FROM_ADD);
        mailInfo.setToAddress(strTo);
        mailInfo.setSubject(strTitle);
        mailInfo.setContent(strContent);
        return mailInfo;
    }


}
