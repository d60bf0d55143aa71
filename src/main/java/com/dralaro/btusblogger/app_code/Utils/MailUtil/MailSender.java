/*
 * Turns a MailInfo into a JavaMail message and sends it in one blocking call. The SMTP host, port
 * and authentication switch go into the session properties. The body is a UTF-8 text part,
 * followed by one file part when a file is given, and sendTextMail takes the same path with no
 * file. Every exception, from a bad address to a refused connection, is caught and reported only
 * as false plus a log line.
 */
package com.dralaro.btusblogger.app_code.Utils.MailUtil;

import android.util.Log;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * Sends a MailInfo over SMTP with JavaMail; failures are logged and give false.
 */
public class MailSender {
    private final String TAG = "MailSender";

    public boolean sendTextMail(MailInfo mailInfo) {
        return sendFileMail(mailInfo, null);
    }

    /**
     * The file is attached when it is given and exists.
     */
    public boolean sendFileMail(final MailInfo mailInfo, File file) {
        try {
            Properties properties = new Properties();
            properties.put("mail.smtp.host", mailInfo.getMailServerHost());
            properties.put("mail.smtp.port", mailInfo.getMailServerPort());
            properties.put("mail.smtp.auth", mailInfo.isValidate() ? "true" : "false");
            // Without validation no Authenticator is given, so the session never tries to log in;
            // with it, the credentials are read from mailInfo only when the server asks for them.
            Session session = Session.getInstance(properties, !mailInfo.isValidate() ? null : new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(mailInfo.getUserName(), mailInfo.getPassword());
                }
            });

            Message message = new MimeMessage(session);
            message.setFrom(new InternetAddress(mailInfo.getFromAddress()));
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(mailInfo.getToAddress()));
            message.setSubject(mailInfo.getSubject());
            message.setSentDate(new Date());

            // A multipart message is built even when there is no file, so text-only mail carries a
            // single part.
            Multipart multipart = new MimeMultipart();
            MimeBodyPart text = new MimeBodyPart();
            text.setText(mailInfo.getContent(), "UTF-8");
            multipart.addBodyPart(text);
            if (file != null && file.exists()) {
                MimeBodyPart attachment = new MimeBodyPart();
                attachment.setDataHandler(new DataHandler(new FileDataSource(file)));
                // The name is MIME-encoded so that a file name with non-ASCII characters survives
                // in the header.
                attachment.setFileName(MimeUtility.encodeText(file.getName()));
                multipart.addBodyPart(attachment);
            }
            message.setContent(multipart);

            Transport.send(message);
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "sendFileMail => " + ex.toString());
            return false;
        }
    }
}
