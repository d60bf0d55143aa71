/*
 * Screen for choosing how a logger is locked and with which password. Incoming extras fill in the
 * form. Confirm checks the choice and hands both values back to the caller through setResult,
 * while Back closes with no result. The level travels as text in both directions.
 */
package com.dralaro.btusblogger.app_pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;

/**
 * Picks the lock level (0, 1 or 2) and the 6-digit password, returned as the String extras
 * "Level" and "Password".
 */
public class ConfigAccessKeyActivity extends Activity {

    private ImageView btnBack;
    private RadioButton[] rbtnLevels;
    private EditText etxtPassword;
    private Button btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_config_access_key);

        btnBack = (ImageView) findViewById(R.id.btnBack);
        rbtnLevels = new RadioButton[]{(RadioButton) findViewById(R.id.rbtnLevel0), (RadioButton) findViewById(R.id.rbtnLevel1), (RadioButton) findViewById(R.id.rbtnLevel2)};
        etxtPassword = (EditText) findViewById(R.id.etxtPassword);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The last checked button wins, and with none checked the level stays 0.
                int level = 0;
                for (int i = 0; i < rbtnLevels.length; i++) {
                    if (rbtnLevels[i].isChecked()) {
                        level = i;
                    }
                }
                // matches tests the whole string, so "12345" or "1234567" fail while "012345"
                // passes; level 0 sends any text, even an empty one, unchecked.
                String password = etxtPassword.getText().toString();
                // A locked logger takes only a 6-digit password.
                if (level > 0 && !password.matches("[0-9]{6}")) {
                    AppBase.ShowDialog(ConfigAccessKeyActivity.this, getString(R.string.t_password_digits));
                    return;
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("Password", password);
                bundle.putString("Level", "" + level);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Missing extras or a non-numeric Level throw and are ignored, leaving level 0. The
        // password is set first, so it still shows when only Level is bad. A level outside 0 to 2,
        // such as 5, also falls back to 0.
        int level = 0;
        try {
            etxtPassword.setText(getIntent().getExtras().getString("Password"));
            level = Integer.parseInt(getIntent().getExtras().getString("Level"));
        } catch (Exception ex) {
        }
        rbtnLevels[level >= 0 && level <= 2 ? level : 0].setChecked(true);
    }
}
