/*
 * Mutable bean carrying everything MailSender needs for one message, with a plain getter and
 * setter for each field and no checks. The port is kept as text and defaults to 25, the standard
 * SMTP port. Validate starts off, so UserName and Password go unused until it is set.
 */
package com.dralaro.btusblogger.app_code.Utils.MailUtil;

/**
 * One mail to send: the SMTP server, the login when validate is on, and the message.
 */
public class MailInfo {
    private String MailServerHost;
    private String MailServerPort = "25";
    /**
     * When true, MailSender asks the server for SMTP authentication and supplies UserName and
     * Password.
     */
    private boolean Validate = false;
    private String UserName;
    private String Password;
    private String FromAddress;
    private String ToAddress;
    private String Subject;
    /**
     * Sent as the UTF-8 plain-text body; any attachment is passed to MailSender separately and is
     * not stored here.
     */
    private String Content;

    public String getMailServerHost() {
        return MailServerHost;
    }

    public void setMailServerHost(String mailServerHost) {
        MailServerHost = mailServerHost;
    }

    public String getMailServerPort() {
        return MailServerPort;
    }

    public void setMailServerPort(String mailServerPort) {
        MailServerPort = mailServerPort;
    }

    public boolean isValidate() {
        return Validate;
    }

    public void setValidate(boolean validate) {
        Validate = validate;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getFromAddress() {
        return FromAddress;
    }

    public void setFromAddress(String fromAddress) {
        FromAddress = fromAddress;
    }

    public String getToAddress() {
        return ToAddress;
    }

    public void setToAddress(String toAddress) {
        ToAddress = toAddress;
    }

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }
}
