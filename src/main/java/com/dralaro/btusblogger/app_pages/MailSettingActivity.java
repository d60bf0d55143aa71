/*
 * Screen for editing the SMTP mail settings. On start it fills the fields from AppConfig.Mail and
 * fixes the port at 25 in a disabled field. GetMailSetting builds a MailSetting from the fields
 * and refuses any value that contains a comma. Submit stores the result in AppConfig.Mail, saves
 * it with SubmitChange and reinitialises SendMailUtil. Test does the same, then sends a test
 * message on a background thread behind a progress dialog and shows a message once the attempt
 * ends.
 */
package com.dralaro.btusblogger.app_pages;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.AppConfig;
import com.dralaro.btusblogger.app_code.Model.MailSetting;
import com.dralaro.btusblogger.app_code.Utils.MailUtil.SendMailUtil;

public class MailSettingActivity extends Activity {
    //UI
    private ImageView btnBack;
    private EditText etxtSMTP;
    private EditText etxtPort;
    private EditText etxtEmail;
    private EditText etxtPassword;
    private EditText etxtToMail;
    private Button btnTest;
    private Button btnSubmit;

    private ProgressDialog _ProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //UI setting
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mail_setting);

        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        etxtSMTP = (EditText) findViewById(R.id.etxtSMTP);
        etxtPort = (EditText) findViewById(R.id.etxtPort);
        etxtEmail = (EditText) findViewById(R.id.etxtEmail);
        etxtPassword = (EditText) findViewById(R.id.etxtPassword);
        etxtToMail = (EditText) findViewById(R.id.etxtToMail);
        btnTest = (Button) findViewById(R.id.btnTest);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MailSetting setting = GetMailSetting();
                if (setting != null) {
                    // An earlier progress dialog still on screen is closed first, so repeated taps
                    // do not stack dialogs.
                    if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
                        _ProgressDialog.dismiss();
                    }
                    _ProgressDialog = new ProgressDialog(MailSettingActivity.this);
                    _ProgressDialog = ProgressDialog.show(MailSettingActivity.this, "", MailSettingActivity.this.getString(R.string.l_021), true, false, null);
                    try {
                        // The entered settings are saved and applied before the test, so the test
                        // message uses them. An exception here is ignored and the send is still
                        // attempted.
                        AppConfig.Mail = setting;
                        AppConfig.SubmitChange();
                        SendMailUtil.Init(setting);
                    } catch (Exception ex) {

                    }
                    // The send runs off the UI thread so the screen stays responsive while it is
                    // in progress.
                    final Thread logThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                SendMailUtil.send(AppBase.GetString(R.string.l_258), AppBase.GetString(R.string.l_259));
                                // The two-second pause keeps the dialog up a little after a send
                                // that did not throw; if send throws, the pause is skipped.
                                Thread.sleep(2 * 1000);
                            } catch (Exception ex) {

                            }
                            // The progress dialog and the result dialog are UI objects, so closing
                            // and showing them is posted back to the UI thread.
                            MailSettingActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    _ProgressDialog.dismiss();
                                    AppBase.ShowDialog(MailSettingActivity.this, AppBase.GetString(R.string.l_260));
                                }
                            });
                        }
                    });
                    logThread.start();
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MailSetting setting = GetMailSetting();
                if (setting != null) {
                    AppConfig.Mail = setting;
                    AppConfig.SubmitChange();
                    SendMailUtil.Init(setting);
                    AppBase.ShowTips(AppBase.GetString(R.string.l_027));
                }
            }
        });

        // The port is display-only and always 25, matching the fixed setPORT(25) in
        // GetMailSetting.
        etxtPort.setText("25");
        etxtPort.setEnabled(false);

        // Without a saved setting the other fields stay empty.
        if (AppConfig.Mail != null) {
            etxtSMTP.setText(AppConfig.Mail.getHOST());
            etxtEmail.setText(AppConfig.Mail.getEmail());
            etxtPassword.setText(AppConfig.Mail.getPassword());
            etxtToMail.setText(AppConfig.Mail.getToEmail());
        }
    }

    /**
     * Returns null when any field contains a comma, after showing the l_256 dialog, or when
     * reading the fields throws. Both buttons skip saving when they get null.
     */
    public MailSetting GetMailSetting() {
        try {
            if (etxtSMTP.getText().toString().indexOf(",") != -1
                    || etxtEmail.getText().toString().indexOf(",") != -1
                    || etxtPassword.getText().toString().indexOf(",") != -1
                    || etxtToMail.getText().toString().indexOf(",") != -1) {
                AppBase.ShowDialog(this, AppBase.GetString(R.string.l_256));
                return null;
            }

            MailSetting mail = new MailSetting();
            mail.setHOST(etxtSMTP.getText().toString());
            mail.setPORT(25);
            mail.setEmail(etxtEmail.getText().toString());
            mail.setPassword(etxtPassword.getText().toString());
            mail.setToEmail(etxtToMail.getText().toString());
            return mail;
        } catch (Exception ex) {
            return null;
        }
    }
}
