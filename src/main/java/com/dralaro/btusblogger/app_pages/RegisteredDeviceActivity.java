/*
 * Shows the registered devices in a list, keeps a Bluetooth LE scan running while the screen is in
 * front, and raises an alarm dialog and a looping sound for devices that report alarms. onResume
 * calls Scan, whose timer starts a new scan whenever the scanner is idle and then posts RefreshUI.
 * Each advertisement that the scan callback parses into a Scan goes to the list adapter. RefreshUI
 * redraws the list at most about once a second and may reopen the alarm dialog. The adapter
 * reports row taps back through ListViewCallBack, and the sound toggle, search box and onDestroy
 * share the media player, the scan timer and the BleManager singleton.
 */
package com.dralaro.btusblogger.app_pages;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvania.bluetooth.BleManager;
import com.obvania.bluetooth.callback.BleScanCallback;
import com.obvania.bluetooth.data.BleDevice;
import com.obvania.bluetooth.data.BleScanState;
import com.obvania.bluetooth.scan.BleScanRuleConfig;
import com.obvania.utils.StringUtil;
import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.AppConfig;
import com.dralaro.btusblogger.app_code.DeviceInfoCache;
import com.dralaro.btusblogger.app_code.Model.Scan;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RegisteredDeviceActivity extends ListActivity {

    private final String TAG = "RegisteredDevice";
    private ImageView btnBack;
    private TextView txtActivityTitle;
    private ImageView btnPlaySound;
    private TextView txtSearch;
    private LinearLayout btnWakeUp;

    /**
     * Whether the alarm sound may play. onCreate loads it from AppConfig.PlayAlarm, and the sound
     * button flips it and writes it back.
     */
    private boolean IsPlaySound = true;

    /**
     * Timer that keeps starting scans. Scan cancels any earlier instance before creating a new
     * one, so repeated Scan calls leave one timer ticking, and StopScan cancels it.
     */
    private Timer _Timer;

    private ListView_RegisteredDeviceListAdapter _ListView_deviceAdapter;

    /**
     * Receives the results of each scan that the timer task starts.
     */
    public BleScanCallback DeviceScanCallback = new BleScanCallback() {

        @Override
        public void onScanStarted(boolean b) {
            Log.i(TAG, "onScanStarted => " + b);
            // When the scan could not start, the BleManager singleton is torn down.
            if (b == false) {
                BleManager.getInstance().destroy();
            }
        }

        @Override
        public void onScanning(BleDevice bleDevice) {
            if (bleDevice == null) return;
            Log.i(TAG, "onScanning => " + bleDevice.getMac() + " " + bleDevice.getName());

            // Only advertisements that Scan.fromBroadcast accepts reach the adapter; any other
            // advertisement is dropped here.
            Scan scan = new Scan();
            boolean b = scan.fromBroadcast(bleDevice);
            if (b == true) {
                _ListView_deviceAdapter.Update(scan);
            }
        }

        @Override
        public void onScanFinished(List<BleDevice> list) {
            Log.i(TAG, "onScanFinished => " + list.size());
        }
    };
    /**
     * Time of the last list redraw, plus a guard against overlapping redraws. RefreshUI reads and
     * writes both.
     */
    public Date RefreshTime = new Date();
    public boolean IsRefreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_registered_device);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        btnBack = (ImageView) findViewById(R.id.btnBack);
        txtActivityTitle = (TextView) findViewById(R.id.txtActivityTitle);
        btnPlaySound = (ImageView) findViewById(R.id.btnPlaySound);
        txtSearch = (TextView) findViewById(R.id.txtSearch);
        btnWakeUp = (LinearLayout) findViewById(R.id.btnWakeUp);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtSearch.addTextChangedListener(textWatcher);
        btnPlaySound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IsPlaySound == true) {
                    IsPlaySound = false;
                } else {
                    IsPlaySound = true;
                }
                // The new choice is written back to AppConfig and submitted. When alarms are
                // pending, PlaySound then starts or stops the looping sound to match the new
                // setting.
                AppConfig.PlayAlarm = IsPlaySound;
                AppConfig.SubmitChange();
                if (AlarmDevices != null && AlarmDevices.size() > 0) {
                    PlaySound();
                }
            }
        });
        btnWakeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike OnWakeUp, this opens the wake-up screen with no device ID extra, and this
                // screen closes.
                Intent intent = new Intent(RegisteredDeviceActivity.this, WakeUpActivity.class);
                RegisteredDeviceActivity.this.startActivity(intent);
                RegisteredDeviceActivity.this.finish();
            }
        });
        // The adapter is created once and is given _ListViewCallBack, so row actions come back to
        // this activity.
        if (_ListView_deviceAdapter == null) {
            _ListView_deviceAdapter = new ListView_RegisteredDeviceListAdapter(RegisteredDeviceActivity.this, _ListViewCallBack);
            this.setListAdapter(_ListView_deviceAdapter);
        }

        // Loaded before any scan runs, because onResume, which starts scanning, follows onCreate.
        IsPlaySound = AppConfig.PlayAlarm;
        try {
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int mediavol = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, mediavol, 0);
        } catch (Exception el) {
        }

        // The alarm dialog is built up front so ShowAlarm can show it straight away. ShowAlarm
        // rebuilds it only if AlarmDialog is null.
        InitAlarmDialog();
    }

    /**
     * Prepares the scanner and starts the timer that keeps scans going. Connected devices are
     * dropped and any running scan is cancelled, so the new scan rule applies from a fresh scan.
     */
    public void Scan() {
        try {
            List<BleDevice> conns = BleManager.getInstance().getAllConnectedDevice();
            if (conns != null && conns.size() > 0) {
                BleManager.getInstance().disconnectAllDevice();
            }
            if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
                BleManager.getInstance().cancelScan();
            }
            // Each scan stops after 10 seconds (10 * 1000 ms). The timer task then sees the idle
            // state and starts the next scan, so scans repeat back to back.
            BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                    .setScanTimeOut(10 * 1000)              // 扫描超时时间
                    .setAutoConnect(false)               // 连接时的autoConnect参数
                    .build();
            BleManager.getInstance().initScanRule(scanRuleConfig);

            if (_Timer != null) {
                _Timer.cancel();
            }
            _Timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    try {
                        synchronized (this) {
                            // A new scan starts only when the scanner is idle, so a tick during a
                            // running scan only refreshes the UI.
                            if (BleManager.getInstance().getScanSate() == BleScanState.STATE_IDLE) {
                                BleManager.getInstance().scan(DeviceScanCallback);
                            }

                            // RefreshUI touches views, so the timer thread posts it to the UI
                            // thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    RefreshUI();
                                }
                            });
                        }
                    } catch (Exception ee) {
                    }
                }
            };
            // The first tick comes after 1000 ms, then one every 500 ms until the timer is
            // cancelled.
            _Timer.schedule(task, 1000, 500);
        } catch (Exception e) {
            Log.e(TAG, "Scan => " + e.toString());
        }
    }

    /**
     * The timer is cancelled before the scan, so later ticks cannot start a new scan after the
     * running one is cancelled.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Throttles redraws with a strict > 1000 ms check. With ticks every 500 ms, after a redraw at
     * t=0 the ticks at 500 and 1000 are skipped and the next redraw comes at about 1500, so
     * roughly every third tick redraws.
     */
    private void RefreshUI() {
        try {
            if (IsRefreshing == true) return;
            if (_ListView_deviceAdapter != null) {
                Date nowTime = new Date();
                long ms = nowTime.getTime() - RefreshTime.getTime();
                // The flag is set before the check so an overlapping call returns early. Every
                // path below clears it again, including the exception path.
                IsRefreshing = true;
                if (ms > 1000) {
                    // RefreshUI is itself run on the UI thread, so runOnUiThread executes this
                    // runnable at once instead of queueing it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (this) {
                                try {
                                    _ListView_deviceAdapter.notifyDataSetChanged();
                                    // The title shows the label plus the adapter's row count; for
                                    // example, 12 rows gives the label followed by [12].
                                    txtActivityTitle.setText(AppBase.GetString(R.string.l_107) + "[" + _ListView_deviceAdapter.getCount() + "]");
                                    // ShowAlarm(null) only reopens an alarm dialog that the user
                                    // closed more than 10 seconds ago.
                                    ShowAlarm(null);
                                } catch (Exception e) {
                                }
                                IsRefreshing = false;
                            }
                        }
                    });
                    // The time is taken before the redraw, so the next interval is measured from
                    // the start of this one.
                    RefreshTime = nowTime;
                } else {
                    IsRefreshing = false;
                }
            }
        } catch (Exception e) {
            IsRefreshing = false;
        }
    }

    //region ListView_RegisteredDeviceListAdapter

    public interface ListViewCallBack {
        /**
         * Actions that the list adapter reports for a row. Each of the four device actions below
         * ignores a null device.
         */
        public void OnView(Scan device);

        public void OnWakeUp(Scan device);

        public void OnDelete(Scan device);

        public void OnAlarm(Scan device);

        public void OnPlaySound(boolean playSound);
    }

    /**
     * Time of the last accepted view or wake-up tap. Taps within 2 seconds of it are ignored, so a
     * double tap opens only one screen.
     */
    public Date ClickDateTime = new Date();

    public ListViewCallBack _ListViewCallBack = new ListViewCallBack() {
        @Override
        public void OnView(final Scan device) {
            if (device == null) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: a tap 1.5 s after the last accepted one fails the 2 * 1000 ms check
                    // and does nothing; a tap at 2.5 s passes and resets the time.
                    if (new Date().getTime() - ClickDateTime.getTime() > 2 * 1000) {
                        ClickDateTime = new Date();

                        try {
                            // Scanning stops before leaving. The activity finishes even if
                            // starting DeviceActivity threw, and the lock level travels as a
                            // string extra.
                            StopScan();
                            Intent i = new Intent(RegisteredDeviceActivity.this, DeviceActivity.class);
                            Bundle b = new Bundle();
                            b.putString("ID", device.getID());
                            b.putString("Mac", device.getMac());
                            b.putString("Level", "" + device.getLocklevel());
                            i.putExtras(b);
                            RegisteredDeviceActivity.this.startActivity(i);
                        } catch (Exception e) {
                        }
                        finish();
                    }
                }
            });
        }

        @Override
        public void OnWakeUp(final Scan device) {
            if (device == null) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (new Date().getTime() - ClickDateTime.getTime() > 2 * 1000) {
                        ClickDateTime = new Date();

                        try {
                            // Only the device ID travels to the wake-up screen; scanning stops
                            // first, as in OnView.
                            StopScan();
                            Intent i = new Intent(RegisteredDeviceActivity.this, WakeUpActivity.class);
                            Bundle b = new Bundle();
                            b.putString("ID", device.getID());
                            i.putExtras(b);
                            RegisteredDeviceActivity.this.startActivity(i);
                        } catch (Exception e) {
                        }
                        finish();
                    }
                }
            });
        }

        @Override
        public void OnDelete(final Scan device) {
            if (device == null) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Removes the cached info and every bound entry with the same Mac. The
                        // loop runs from the end, so removing index i does not shift entries that
                        // have not been checked yet.
                        new DeviceInfoCache(device.getMac()).Delete();
                        for (int i = AppBase.AppDeviceBindList.size() - 1; i >= 0; i--) {
                            if (device.getMac().equals(AppBase.AppDeviceBindList.get(i).getMac())) {
                                AppBase.AppDeviceBindList.remove(i);
                            }
                        }
                        // The running scan is cancelled before the rows are rebuilt. The timer
                        // starts a fresh scan on a later tick once the state is idle.
                        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
                            BleManager.getInstance().cancelScan();
                        }
                        _ListView_deviceAdapter.Search();
                        _ListView_deviceAdapter.notifyDataSetChanged();
                        AppBase.ShowTips(getString(R.string.l_108));
                    } catch (Exception e) {
                    }
                }
            });
        }

        @Override
        public void OnAlarm(final Scan device) {
            if (device == null) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String alarm;
                        String name = StringUtil.IsNullOrEmpty(device.getName()) == false ? device.getName() : "";
                        alarm = name + "(" + device.getID() + ") ";
                        if (device.getAlarmStatus() == 1) {
                            alarm += AppBase.GetString(R.string.l_109);
                        } else if (device.getAlarmStatus() == 2) {
                            alarm += AppBase.GetString(R.string.l_110);
                        } else if (device.getAlarmStatus() == 3) {
                            alarm += AppBase.GetString(R.string.l_111);
                        }
                        alarm += ", DateTime : " + AppBase.GetShowDateTime(device.getLastActiveTime());
                        // The device joins the alarm list and dialog if its Mac is new. The
                        // looping sound starts unless sound is off or it is already playing.
                        ShowAlarm(device);
                        PlaySound();
                    } catch (Exception e) {
                    }
                }
            });
        }

        @Override
        public void OnPlaySound(boolean playSound) {
            // The looping alarm sound stops when the last alarm clears.
            if (!playSound && mediaPlayer != null) {
                mediaPlayer.stop();
            }
        }
    };
    //endregion

    //region TextWatcher
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            synchronized (this) {
                try {
                    // The trimmed text becomes the adapter's filter key before Search runs. The
                    // scan is cancelled, and a later timer tick starts a new one.
                    _ListView_deviceAdapter.Key = txtSearch.getText().toString().trim();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
                                    BleManager.getInstance().cancelScan();
                                }
                                _ListView_deviceAdapter.Search();
                                _ListView_deviceAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                            }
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
    //endregion

    //region 音樂檔案播放
    public MediaPlayer mediaPlayer = null;
    /**
     * When sound is on, starts the looping alarm; otherwise stops it and shows the muted icon. A
     * call while the alarm is already playing changes nothing.
     */
    private void PlaySound() {
        try {
            if (IsPlaySound == true) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    return;
                }
                // A player stopped earlier is released before MediaPlayer.create prepares a new one
                // from the raw resource.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                // MediaPlayer.create returns a prepared player, or null on failure. On failure
                // setLooping throws, and the catch below turns sound off.
                mediaPlayer = MediaPlayer.create(RegisteredDeviceActivity.this, R.raw.alarm);
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
                btnPlaySound.setImageResource(R.mipmap.volume_on);
            } else {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
                btnPlaySound.setImageResource(R.mipmap.volume_off);
            }
        } catch (Exception e) {
            // A failure switches sound off for this screen only; AppConfig.PlayAlarm keeps its
            // saved value.
            IsPlaySound = false;
            btnPlaySound.setImageResource(R.mipmap.volume_off);
            AppBase.ShowTips(getString(R.string.l_112));
        }
    }
    //endregion

    //region 警報
    public List<Scan> AlarmDevices = new ArrayList<>();
    /**
     * One builder is reused for every show. Each dialog it creates gets the same inflated view, so
     * that view must be detached from the previous dialog before show is called again.
     */
    AlertDialog.Builder AlarmDialog = null;
    public TextView labAlarmCont;
    ListView_AlarmListAdapter _ListView_AlarmListAdapter;
    /**
     * Inflated by InitAlarmDialog and shared by every dialog the builder creates. A null parent
     * means no dialog currently holds it.
     */
    View view;

    /**
     * Builds the dialog's view, list adapter and builder. The alarm adapter is created only on the
     * first call, while the view and builder are replaced on each call.
     */
    public void InitAlarmDialog() {
        view = getLayoutInflater().inflate(R.layout.activity_registered_alarm, null);
        labAlarmCont = (TextView) view.findViewById(R.id.labAlarmCont);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        if (_ListView_AlarmListAdapter == null) {
            _ListView_AlarmListAdapter = new ListView_AlarmListAdapter(RegisteredDeviceActivity.this);
            listView.setAdapter(_ListView_AlarmListAdapter);
        }

        AlarmDialog = new AlertDialog.Builder(RegisteredDeviceActivity.this);
        AlarmDialog.setView(view);
        // Back presses and outside taps do not close the dialog. The button handler is therefore
        // what records the close time and clears isOpen for ShowAlarm.
        AlarmDialog.setCancelable(false);
        AlarmDialog.setNegativeButton(R.string.l_050, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isOpen = false;
                LastCloseAlarmTime = new Date();
                // The view is shown again by the next dialog, which needs it free of this one.
                ((ViewGroup) view.getParent()).removeView(view);
            }
        });
    }

    /**
     * True while the dialog is on screen or about to be. Because it starts true, ShowAlarm(null)
     * does nothing until the user has closed a dialog once.
     */
    public boolean isOpen = true;
    public Date LastCloseAlarmTime = new Date();

    /**
     * With a device, adds it to AlarmDevices if its Mac is new and shows the dialog. With null,
     * reopens a closed dialog for the devices already listed, whose count the label shows.
     */
    public void ShowAlarm(final Scan device) {
        synchronized (this) {
            try {
                if (device == null) {
                    if (isOpen == true) return;

                    long ms = new Date().getTime() - LastCloseAlarmTime.getTime();
                    // Example: if the dialog closed at t=0, a refresh at t=8 s returns with
                    // nothing shown, and one at t=11 s reopens it with the current count.
                    if (ms > 10 * 1000) {
                        isOpen = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (AlarmDialog == null) {
                                    InitAlarmDialog();
                                }
                                labAlarmCont.setText(String.format(AppBase.GetString(R.string.l_230), AlarmDevices.size()));
                                AlarmDialog.show();
                            }
                        });
                    }
                } else {
                    boolean find = false;
                    for (int i = 0; i < AlarmDevices.size(); i++) {
                        Scan scan = AlarmDevices.get(i);
                        // Macs are compared with null treated as equal to null, so a device that
                        // is already listed is not added twice.
                        if (device.Mac == null ? scan.Mac == null : device.Mac.equals(scan.Mac)) {
                            find = true;
                        }
                    }
                    if (find == false) {
                        AlarmDevices.add(device);
                        isOpen = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _ListView_AlarmListAdapter.Add(device);
                                _ListView_AlarmListAdapter.notifyDataSetChanged();
                                if (AlarmDialog == null) {
                                    InitAlarmDialog();
                                }
                                labAlarmCont.setText(String.format(AppBase.GetString(R.string.l_230), AlarmDevices.size()));
                                // A dialog still showing the view already lists the new device.
                                if (view.getParent() == null) {
                                    AlarmDialog.show();
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
            }
        }
    }
    //endregion

    @Override
    protected void onResume() {
        super.onResume();
        // Scanning restarts each time the screen comes to the front. Scan replaces any timer that
        // is still left over.
        Scan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mediaPlayer != null) {
            // The player is stopped if it is still playing, and released either way.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        StopScan();
        // The BleManager singleton is destroyed only after scanning has stopped.
        BleManager.getInstance().destroy();
    }
}
