/*
 * Shows a wake-up countdown while the phone advertises over Bluetooth LE, then moves on to
 * RegisteredDeviceActivity. onCreate reads an optional device ID from the intent, checks that BLE
 * is supported and enabled, builds a BleAdvertise on Lollipop or later and calls Start. Start
 * advertises a UUID and payload derived from _DeivceID, or a fixed UUID without payload, and a 500
 * ms timer advances count and the progress bar for 25 seconds. A failed advertise start, an older
 * Android version or an error in Start go to the same next screen; pausing or destroying calls
 * Stop.
 */
package com.dralaro.btusblogger.app_pages;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvania.bluetooth.Advertise.BleAdvertise;
import com.obvania.bluetooth.BleManager;
import com.obvania.bluetooth.utils.HexUtil;
import com.obvania.utils.StringUtil;
import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;

import java.util.Timer;
import java.util.TimerTask;

public class WakeUpActivity extends Activity {

    private final String TAG="WakeUpActivity";
    private ImageView btnBack;
    private TextView txtActivityTitle;
    private TextView txtTips;
    private ProgressBar progress;
    private TextView txtProgress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wake_up);

        btnBack = (ImageView)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        txtActivityTitle =(TextView)findViewById(R.id.txtActivityTitle);
        txtTips = (TextView)findViewById(R.id.txtTips);
        txtProgress = (TextView)findViewById(R.id.txtProgress);
        progress = (ProgressBar)findViewById(R.id.progress);
        // 1、获得传过来的ID
        try {
            // getExtras() is null when the activity opens without extras; the exception is
            // swallowed and _DeivceID stays null, so Start uses the fixed UUID.
            String txtID = getIntent().getExtras().getString("ID");
            if (txtID!=null && !txtID.isEmpty()){
                _DeivceID = txtID;
                txtActivityTitle.setText(R.string.l_120);
            }

        } catch (Exception ex) {

        }
        // 2、判断是否支持蓝牙
        try {

            // Returns before the advertiser is created, leaving the screen open with no timer
            // running; an exception from the check is only logged and setup continues.
            if (false==BleManager.getInstance().isSupportBle()||false==BleManager.getInstance().isBlueEnable()){
                AppBase.ShowTips(getString(R.string.l_062));
                return;
            }
        }catch (Exception ex){
            Log.e(TAG, "onCreate => " + ex.toString());
        }

        BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService(this.BLUETOOTH_SERVICE);
        // The BLE advertiser API exists from Lollipop on; older versions show a tip and go
        // straight to the next screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 初始化广播其
            _BleAdvertise = new BleAdvertise(bluetoothManager, new AdvertiseCallback() {
                @Override
                public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                    super.onStartSuccess(settingsInEffect);
                }

                @Override
                public void onStartFailure(int errorCode) {
                    super.onStartFailure(errorCode);

                    // Posted to the UI thread before showing the tip and replacing this screen
                    // with the device list.
                    WakeUpActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppBase.ShowTips(WakeUpActivity.this.getString(R.string.l_121));
                            Intent activity = new Intent(WakeUpActivity.this, RegisteredDeviceActivity.class);
                            startActivity(activity);
                            finish();
                        }
                    });

                }
            });
            Start();
        }else{
            AppBase.ShowTips(getString(R.string.l_122));
            Intent activity = new Intent(WakeUpActivity.this, RegisteredDeviceActivity.class);
            startActivity(activity);
            finish();
        }
    }


    /**
     * Drives the progress ticks; replaced on every Start.
     */
    private Timer _Timer;
    /**
     * Stays null below Lollipop, so Start and Stop check it before use.
     */
    public BleAdvertise _BleAdvertise = null;
    /**
     * Null or any length other than 12 makes Start use the fixed UUID.
     */
    public String _DeivceID = null;

    public void Start(){
        try {
            // Cancels a previous timer so repeated Start calls never leave two timers ticking
            // count.
            if (_Timer!=null){
                _Timer.cancel();
            }
            _Timer = new Timer();

            String uuid = "";
            byte[] data = null;

            if (!StringUtil.IsNullOrEmpty(_DeivceID)&&_DeivceID.length()==12){
                // Takes characters 10-11 then 8-9, swapping the last two pairs: ID AB1234567890
                // gives 00009078-0000-1000-8000-00805f9b34fb.
                uuid ="0000"+_DeivceID.substring(10,12)+_DeivceID.substring(8,10)+"-0000-1000-8000-00805f9b34fb";
                // The first two characters are turned into hex of their bytes by HexUtil, the
                // other ten are appended as they are, and the combined hex text is parsed back
                // into the advertised bytes.
                data = HexUtil.hexStringToBytes(HexUtil.formatHexString(_DeivceID.substring(0,2).getBytes())+_DeivceID.substring(2,12));
            }else{
                uuid = "99999999-9999-990f-a22e-efc0f59e2aae";
                data = null;
            }

            if (_BleAdvertise!=null){
                _BleAdvertise.startAction(uuid,data);
            }

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    try {

                        synchronized (this) {

                            count++;
                            WakeUpActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {

                                        // Each tick adds 2 percent and half a second: count 10
                                        // shows 20% and 5s, count 50 reaches 100% at 25s and opens
                                        // the device list.
                                        int percent = count*2;
                                        percent = percent>100?100:percent;
                                        progress.setProgress(percent);
                                        txtProgress.setText(((int)(count*0.5))+"s");

                                        if (percent==100){
                                            Intent activity = new Intent(WakeUpActivity.this, RegisteredDeviceActivity.class);
                                            startActivity(activity);
                                            finish();
                                        }


                                    } catch (Exception ex) {
                                        Log.e(TAG, "Start => " + ex.toString());
                                    }

                                }
                            });
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "Start => " + ex.toString());
                    }
                }
            };

            // The first tick runs at once, then every 500 ms, which is why elapsed time is shown
            // as count*0.5 seconds.
            _Timer.schedule(task, 0,500);

        } catch (Exception ex) {
            Log.e(TAG, "Start => " + ex.toString());

            // Any error while starting advertising or the timer shows the failure tip and moves on
            // rather than leaving the countdown stalled.
            AppBase.ShowTips(getString(R.string.l_121));
            Intent activity = new Intent(WakeUpActivity.this, RegisteredDeviceActivity.class);
            startActivity(activity);
            finish();
        }
    }

    public void Stop(){

        try{

            if (_Timer!=null){
                // Timer.cancel does nothing on an already cancelled timer, so Stop can run from
                // both onPause and onDestroy.
                _Timer.cancel();
            }
            if (_BleAdvertise!=null){
                _BleAdvertise.stopAction();
            }

        }catch (Exception ex){

            Log.e(TAG, "StopScan => " + ex.toString());
        }

    }

    /**
     * Timer ticks since the screen started; only ever incremented, never reset by Start.
     */
    int count = 0;



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops advertising and finishes it, so coming back never resumes a
        // half-finished countdown.
        Stop();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Stop();
    }
}
