/*
 * Mutable holder for mail-sending settings: server host and port, an SSL flag, the sender's
 * address and password, and the recipient address. Each value is stored and returned through a
 * plain getter and setter pair, with no checks on format or range.
 */
package com.dralaro.btusblogger.app_code.Model;

public class MailSetting {
    private String HOST;
    /**
     * Stays 0 until setPORT is called, and any int is accepted.
     */
    private int PORT;
    /**
     * False unless setSSL(true) is called.
     */
    private boolean SSL;
    private String Email;
    private String Password;
    private String ToEmail;

    public String getHOST() {
        return HOST;
    }

    public void setHOST(String HOST) {
        this.HOST = HOST;
    }

    public int getPORT() {
        return PORT;
    }

    public void setPORT(int PORT) {
        this.PORT = PORT;
    }

    public boolean isSSL() {
        return SSL;
    }

    public void setSSL(boolean SSL) {
        this.SSL = SSL;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getToEmail() {
        return ToEmail;
    }

    public void setToEmail(String toEmail) {
        ToEmail = toEmail;
    }

}
