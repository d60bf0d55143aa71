/*
 * Scans for Bluetooth LE loggers while the screen is open and lets the user pick one to register.
 * onResume calls Scan, which starts a scan with a 60-second timeout plus a timer that restarts
 * scanning whenever the manager goes idle and requests a list refresh; onDestroy stops both
 * through StopScan. Each advertisement is turned into a Scan object in the scan callback and
 * passed to the adapter, while RefreshUI limits redraws to at most one per second. Search text,
 * typed or filled in from the QR scanner through onActivityResult, becomes the adapter's Key and
 * clears the list. Choosing a row calls OnBind, which stores the device in DeviceInfoCache and
 * returns RESULT_OK to the caller.
 */
package com.dralaro.btusblogger.app_pages;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvania.bluetooth.BleManager;
import com.obvania.bluetooth.callback.BleScanCallback;
import com.obvania.bluetooth.data.BleDevice;
import com.obvania.bluetooth.data.BleScanState;
import com.obvania.bluetooth.scan.BleScanRuleConfig;
import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.DeviceInfoCache;
import com.dralaro.btusblogger.app_code.Model.Scan;
import com.zxing.activity.CaptureActivity;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScanDeviceActivity extends ListActivity {

    /*LOG TAG*/
    private final String TAG = "ScanDevice";

    /*控件*/
    private ImageView btnBack;
    private TextView txtActivityTitle;
    private TextView txtSearch;
    private ImageView btnScanCode;

    /*变量*/
    private ListView_ScanDeviceListAdapter _ListView_deviceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scan_device);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        btnBack = (ImageView) findViewById(R.id.btnBack);
        txtActivityTitle = (TextView) findViewById(R.id.txtActivityTitle);
        txtSearch = (TextView) findViewById(R.id.txtSearch);
        btnScanCode = (ImageView) findViewById(R.id.btnScanCode);

        /*返回事件*/
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        /*搜索事件*/
        txtSearch.addTextChangedListener(textWatcher);

        /*扫描事件*/
        btnScanCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled for 2 s so a double tap does not open the scanner twice. Request code 0
                // is the one onActivityResult checks.
                btnScanCode.setEnabled(false);
                Intent intent = new Intent(ScanDeviceActivity.this, CaptureActivity.class);
                startActivityForResult(intent, 0);
                btnScanCode.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnScanCode.setEnabled(true);
                    }
                }, 2000);
            }
        });

        /*设备适配器*/
        if (_ListView_deviceAdapter == null) {
            _ListView_deviceAdapter = new ListView_ScanDeviceListAdapter(this, _ListViewCallBack);
            setListAdapter(_ListView_deviceAdapter);
        }

        /*是否有开启蓝牙*/
        try {
            // The return only ends onCreate early; onResume still calls Scan afterwards.
            if (!BleManager.getInstance().isSupportBle() || !BleManager.getInstance().isBlueEnable()) {
                AppBase.ShowTips(getString(R.string.l_062));
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "onCreate => " + e.toString());
        }
    }

    /**
     * 扫描设备
     */
    public void Scan() {
        try {
            // An active scan is cancelled first so the new rule and callback start from a fresh
            // scan.
            if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
                BleManager.getInstance().cancelScan();
            }
            // Each scan stops after 60000 ms, and the timer below starts a new one once the state
            // returns to idle, so scanning continues for as long as the timer runs.
            BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().setScanTimeOut(60000).build();
            BleManager.getInstance().initScanRule(scanRuleConfig);
            BleManager.getInstance().scan(DeviceScanCallback);

            // Scan runs on every onResume, so the previous timer is cancelled first to keep only
            // one timer ticking.
            if (_Timer != null) {
                _Timer.cancel();
            }
            _Timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        // The lock is the TimerTask itself, which only this run method uses.
                        synchronized (this) {
                            if (BleManager.getInstance().getScanSate() == BleScanState.STATE_IDLE) {
                                BleManager.getInstance().scan(DeviceScanCallback);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    RefreshUI();
                                }
                            });
                        }
                    } catch (Exception e) {

                    }
                }
            };
            // The first tick is after 1000 ms and then every 500 ms. RefreshUI is posted on every
            // tick but decides for itself whether to redraw.
            _Timer.schedule(timerTask, 1000, 500);
        } catch (Exception e) {
            Log.e(TAG, "Scan => " + e.toString());
        }
    }

    /**
     * 停止扫描
     */
    public void StopScan() {
        try {
            if (_Timer != null) {
                _Timer.cancel();
            }
            if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
                BleManager.getInstance().cancelScan();
            }
        } catch (Exception e) {
            Log.e(TAG, "StopScan => " + e.toString());
        }
    }

    /**
     * 扫描结果返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scanner request with RESULT_OK is handled. The "result" extra is written into
        // the search box, which fires textWatcher.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                String scanResult = bundle.getString("result");
                txtSearch.setText(scanResult);
            }
        }
    }

    /*搜索事件*/
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence c, int start, int count, int after) {
            // Key is updated at once. Then, on the UI thread, the scan is cancelled and the list
            // cleared; the timer restarts scanning within about 500 ms, so the list refills under
            // the new Key.
            synchronized (this) {
                try {
                    _ListView_deviceAdapter.Key = txtSearch.getText().toString().trim();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
                                BleManager.getInstance().cancelScan();
                            }
                            _ListView_deviceAdapter.Clear();
                            _ListView_deviceAdapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 返回方法
     */
    public interface ListViewCallBack {
        void OnBind(Scan device);
    }

    /*低功耗扫描回调*/
    public BleScanCallback DeviceScanCallback = new BleScanCallback() {
        @Override
        public void onScanStarted(boolean success) {
            Log.i(TAG, "onScanStarted => " + success);
        }

        @Override
        public void onScanning(BleDevice result) {
            // The Scan object is passed to AddOrUpdate only when fromBroadcast returns true. The
            // adapter is not notified here, because RefreshUI does that.
            if (result == null) {
                return;
            }
            Log.i(TAG, "onScanning => " + result.getMac() + " " + result.getName());
            Scan scan = new Scan();
            if (scan.fromBroadcast(result))
                _ListView_deviceAdapter.AddOrUpdate(scan);
        }

        @Override
        public void onScanFinished(List<BleDevice> scanResultList) {
            Log.i(TAG, "onScanFinished => " + scanResultList.size());
        }
    };

    /**
     * RefreshTime holds the time of the last redraw. IsRefreshing is true while a redraw is posted
     * but has not yet run.
     */
    private Timer _Timer;
    public Date RefreshTime = new Date();
    public boolean IsRefreshing = false;

    /**
     * 刷新列表
     */
    private void RefreshUI() {
        try {
            // Trace with 500 ms ticks: a diff of 1200 ms redraws and resets RefreshTime, 500 and
            // 1000 are skipped because the test is strictly greater than 1000, and 1500 redraws
            // again, so the list redraws about every 1.5 s.
            if (IsRefreshing)
                return;
            if (_ListView_deviceAdapter != null) {
                Date curDate = new Date();
                long diff = curDate.getTime() - RefreshTime.getTime();
                // Set before posting. It is cleared inside the posted runnable after the redraw,
                // or at once in the skip branch or on an exception, so a failed tick cannot block
                // later ones.
                IsRefreshing = true;
                if (diff > 1000) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (this) {
                                try {
                                    _ListView_deviceAdapter.notifyDataSetChanged();
                                    // The title shows the l_115 text followed by the row count in
                                    // brackets, for example "[3]".
                                    txtActivityTitle.setText(AppBase.GetString(R.string.l_115) + "[" + _ListView_deviceAdapter.getCount() + "]");
                                } catch (Exception e) {

                                }
                                IsRefreshing = false;
                            }
                        }
                    });
                    RefreshTime = curDate;
                } else {
                    IsRefreshing = false;
                }
            }
        } catch (Exception e) {
            IsRefreshing = false;
        }
    }

    /**
     * 选中的设备
     */
    public ListViewCallBack _ListViewCallBack = new ListViewCallBack() {
        @Override
        public void OnBind(Scan scan) {
            // The chosen logger is registered: kept in the device cache and watched by the service.
            DeviceInfoCache cache = new DeviceInfoCache(scan.getMac());
            // The boolean from GetCache decides whether the device is also appended to
            // AppBase.AppDeviceBindList. Either way, the four fields below are set on the cache
            // entry.
            boolean registered = cache.GetCache();
            cache.setId(scan.getID());
            cache.setName(scan.getName());
            cache.setHardwareType(scan.getHardwareType());
            cache.setVersion(scan.getVersion());
            // Called after all four setters, so the entry is submitted with the ID, name, hardware
            // type and version together.
            cache.SubmitChange();
            if (!registered) {
                AppBase.AppDeviceBindList.add(scan);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The result intent carries no extras; RESULT_OK alone tells the caller a
                    // device was chosen. finish is posted to the UI thread so OnBind can be called
                    // from any thread.
                    Intent result = new Intent();
                    setResult(Activity.RESULT_OK, result);
                    finish();
                }
            });
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the QR scanner, which is why Scan
        // cancels any scan and timer already running.
        Scan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // StopScan is called only here, so scanning and the timer keep running while the activity
        // is paused, for example while the QR scanner is open.
        StopScan();
    }

}
