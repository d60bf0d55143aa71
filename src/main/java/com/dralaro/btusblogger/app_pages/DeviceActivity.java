/*
 * Shows a registered logger from its cached details and downloads its log over BLE into a stored
 * report. The download is a chain in which each DataManager request is issued from the callback of
 * the one before: connect, notify, unlock, set config, data info, alarms, marks, then receive. A
 * step that reports failure ends the chain through OnDownloadFailed. Values gathered along the way
 * are kept in fields until onData hands over the samples and SaveReport builds the report.
 */
package com.dralaro.btusblogger.app_pages;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvania.bluetooth.BleManager;
import com.obvania.bluetooth.callback.BleGattCallback;
import com.obvania.bluetooth.data.BleDevice;
import com.obvania.bluetooth.exception.BleException;
import com.obvania.bt.AlarmSetting;
import com.obvania.bt.DeviceType;
import com.obvania.bt.IDataCallback;
import com.obvania.bt.LoggingData;
import com.obvania.bt.TemperatureUnitType;
import com.obvania.bt.btusb.DataManager;
import com.obvania.utils.StringUtil;
import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.DeviceInfoCache;
import com.dralaro.btusblogger.app_code.Model.Event;
import com.dralaro.btusblogger.app_code.Model.Report;
import com.dralaro.btusblogger.app_code.ReportHelper;

import java.util.Date;
import java.util.List;

/**
 * One registered logger: shows it and downloads its logged data into a report.
 */
public class DeviceActivity extends Activity {

    private final String TAG = "DeviceActivity";
    private ImageView btnBack;
    private TextView labDeviceName;
    private TextView labDeviceID;
    private TextView labMac;
    private TextView labDeviceType;
    private Button btnDownload;
    private Button btnConfigure;
    private ProgressDialog _ProgressDialog;

    /**
     * Set from the launching Intent; InMac is upper-cased and is what DeviceInfoCache is built
     * from.
     */
    public String InID = null;
    public String InMac = null;
    public String InLevel = null;
    public DeviceInfoCache _Cache = null;
    public BleDevice _BleDevice = null;
    public DataManager _DataManager = null;
    /**
     * Header values from the logger, read by index in SaveReport; null until onRequestDataInfo
     * succeeds.
     */
    private String[] DataInfo = null;
    private List<AlarmSetting> AlarmList = null;
    /**
     * Sample numbers the logger holds as marks, filled by onGetMark.
     */
    private List<Integer> MarkList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device);

        btnBack = (ImageView) findViewById(R.id.btnBack);
        labDeviceName = (TextView) findViewById(R.id.labDeviceName);
        labDeviceID = (TextView) findViewById(R.id.labDeviceID);
        labMac = (TextView) findViewById(R.id.labMac);
        labDeviceType = (TextView) findViewById(R.id.labDeviceType);
        btnDownload = (Button) findViewById(R.id.btnDownload);
        btnConfigure = (Button) findViewById(R.id.btnConfigure);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Download();
            }
        });
        btnConfigure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing cached password is passed as empty text. This page finishes after
                // starting the configure page, so it is not left on the back stack.
                String password = _Cache.getPassword() == null ? "" : _Cache.getPassword();
                Intent intent = new Intent(DeviceActivity.this, BTUSBConfigActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("Mac", InMac);
                bundle.putString("DeviceId", InID);
                bundle.putString("Password", password);
                bundle.putString("Level", InLevel);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });

        // Only a missing Mac, or no extras at all, throws here, through toUpperCase on null; a
        // missing ID or Level just stays null.
        try {
            InID = getIntent().getExtras().getString("ID");
            InMac = getIntent().getExtras().getString("Mac").toUpperCase();
            InLevel = getIntent().getExtras().getString("Level");
        } catch (Exception ex) {
            AppBase.ShowTips(getString(R.string.l_010));
            goBack();
            return;
        }

        _Cache = new DeviceInfoCache(InMac);
        _Cache.GetCache();
        labDeviceName.setText(_Cache.getName());
        labDeviceID.setText(InID);
        labMac.setText(InMac);
        // An empty or missing cached version shows N/A; otherwise the text is the TempU08 type
        // name plus the version.
        labDeviceType.setText(StringUtil.IsNullOrEmpty(_Cache.getVersion()) ? "N/A" : AppBase.GetDeviceType(DeviceType.TempU08) + "(v" + _Cache.getVersion() + ")");
    }

    public void goBack() {
        startActivity(new Intent(DeviceActivity.this, RegisteredDeviceActivity.class));
        finish();
    }

    /**
     * Connects, then runs the download steps one callback after the other.
     */
    public void Download() {
        // The dialog is indeterminate and cannot be cancelled. It stays up until SaveReport or
        // OnDownloadFailed dismisses it, and onProgress rewrites its text.
        _ProgressDialog = ProgressDialog.show(this, "", getString(R.string.l_267), true, false, null);
        BleManager.getInstance().connect(InMac, bleGattCallback);
    }

    /**
     * Ends a download from whichever step failed: it hides the dialog if it is showing, tells the
     * user, and disconnects only while a device is still linked.
     */
    public void OnDownloadFailed() {
        if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
            _ProgressDialog.dismiss();
        }
        AppBase.ShowTips(getString(R.string.t_download_failed));
        if (_BleDevice != null) {
            BleManager.getInstance().disconnect(_BleDevice);
        }
    }

    /**
     * Stores the download as a report (or adds it to the stored one of the same logging run),
     * records where it was downloaded and opens the report.
     */
    public void SaveReport(List<LoggingData> list) {
        Report report = new Report();
        report.DeviceID = InID;
        report.SerialID = DataInfo[1];
        report.DeviceTypeID = DeviceType.TempU08;
        report.DeviceName = _Cache.getName();
        report.Version = _Cache.getVersion();
        report.Mac = InMac;
        // Positions in DataInfo as used here: 1 for serial and begin time, 2 interval, 3 record
        // status, 4 delay, 6 unit name, 8 start mode, 10 description, 11 MKT. Text that does not
        // parse throws, and onData turns that into a failed download.
        report.TemperatureUnitTypeID = TemperatureUnitType.valueOf(DataInfo[6]);
        report.LoggingInterval = Long.parseLong(DataInfo[2]);
        report.StartDelay = Long.parseLong(DataInfo[4]);
        report.StartMode = Integer.parseInt(DataInfo[8]);
        report.RecordStatus = Integer.parseInt(DataInfo[3]);
        report.Description = DataInfo[10];
        report.MKT = StringUtil.IsNullOrEmpty(DataInfo[11]) ? -1000 : Double.parseDouble(DataInfo[11]);
        report.BeginTime = Long.parseLong(DataInfo[1]);
        for (LoggingData data : list) {
            // A mark point N is the sample that DataManager numbers N.
            report.DataList.add(MarkList != null && MarkList.contains(data.getID())
                    ? new LoggingData(data.getID(), data.getTemperature(), data.getHumidity(), LoggingData.DataType.Mark, data.getCreateTime()) : data);
        }
        report.TotalCount = list.size();
        report.EndTime = list.get(list.size() - 1).getCreateTime();
        // Divides the millisecond gap by 1000: a begin of 1,000,000 and a last sample at 4,600,000
        // give 3600 seconds.
        report.TotalTime = (report.EndTime - report.BeginTime) / 1000;
        double sum = 0;
        int count = 0;
        // Samples whose temperature is -1000 are skipped, and the first valid one seeds both max
        // and min. For 20.5, -1000 and 22.0 this gives max 22.0, min 20.5 and average 21.25. With
        // no valid sample all three stay -1000, and the humidity statistics are never set here.
        for (LoggingData data : list) {
            if (data.getTemperature() != -1000) {
                report.T_Max = count == 0 ? data.getTemperature() : Math.max(report.T_Max, data.getTemperature());
                report.T_Min = count == 0 ? data.getTemperature() : Math.min(report.T_Min, data.getTemperature());
                sum += data.getTemperature();
                count++;
            }
        }
        if (count > 0) {
            report.T_Average = sum / count;
        }
        if (AlarmList != null) {
            report.AlarmList.addAll(AlarmList);
        }
        report.CreateTime = new Date().getTime();

        // A report already stored under this MAC and serial is extended instead of duplicated,
        // with Add getting the count of samples it already holds. A new report is created and then
        // read back so that its ID is known.
        ReportHelper helper = AppBase.getReportHelperInstance();
        Report stored = helper.GetReport(InMac, report.SerialID);
        if (stored != null) {
            helper.Add(report, stored.DataList.size());
        } else {
            helper.Create(report);
            stored = helper.GetReport(InMac, report.SerialID);
        }
        // The event is tied to the stored report's ID and uses the app's last location and the
        // same time as CreateTime.
        helper.AddEvent(stored.ID, new Event(0, Event.EventType.DownloadData, AppBase.AppLatlng, getString(R.string.t_downloaded), report.CreateTime));

        if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
            _ProgressDialog.dismiss();
        }
        Intent intent = new Intent(DeviceActivity.this, InfoActivity.class);
        intent.putExtra("ReportId", "" + stored.ID);
        startActivity(intent);
    }

    /**
     * Drops the BLE link if this page is destroyed mid-download; onDisConnected has already
     * cleared _BleDevice if the link was closed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (_BleDevice != null) {
            BleManager.getInstance().disconnect(_BleDevice);
        }
    }

    public BleGattCallback bleGattCallback = new BleGattCallback() {
        @Override
        public void onStartConnect() {
        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {
            Log.e(TAG, "onConnectFail: " + exception.toString());
            OnDownloadFailed();
        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            // Keeps the device for later disconnects and starts the chain on a fresh DataManager;
            // Notify is the first step, answered in onNotify.
            _BleDevice = bleDevice;
            _DataManager = new DataManager();
            _DataManager.InitSetting(bleDevice, dataCallback);
            _DataManager.Notify();
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
            // Clearing the device stops OnDownloadFailed and onDestroy from disconnecting a link
            // that is already gone.
            _BleDevice = null;
        }
    };

    public IDataCallback dataCallback = new IDataCallback() {
        @Override
        public void onNotify(boolean success) {
            if (success) {
                _DataManager.Unlock(_Cache.getPassword());
            } else {
                OnDownloadFailed();
            }
        }

        @Override
        public void onUnlock(boolean unlocked, boolean isDefPassword) {
            // The chain goes on only when the logger reports both unlocked and isDefPassword; any
            // other pair counts as a failure.
            if (unlocked && isDefPassword) {
                _DataManager.SetConfig(0, 0);
            } else {
                OnDownloadFailed();
            }
        }

        @Override
        public void onSetConfig(boolean success) {
            if (success) {
                _DataManager.RequestDataInfo();
            } else {
                OnDownloadFailed();
            }
        }

        @Override
        public void onRequestDataInfo(boolean success, String[] info) {
            if (success) {
                DataInfo = info;
                _DataManager.GetAlarm();
            } else {
                OnDownloadFailed();
            }
        }

        @Override
        public void onGetAlarm(boolean success, List<AlarmSetting> list) {
            if (success) {
                AlarmList = list;
                _DataManager.GetMark();
            } else {
                OnDownloadFailed();
            }
        }

        @Override
        public void onReceive(boolean success, boolean isHistory) {
            // A successful receive does nothing here, since the samples arrive in onData; only a
            // failure ends the download.
            if (!success) {
                OnDownloadFailed();
            }
        }

        @Override
        public void onProgress(int progress) {
            if (_ProgressDialog != null) {
                _ProgressDialog.setMessage(progress + "%");
            }
        }

        @Override
        public void onData(List<LoggingData> list) {
            // An empty or missing sample list counts as a failed download, which also guarantees
            // SaveReport a last element to read.
            if (list == null || list.size() == 0) {
                OnDownloadFailed();
                return;
            }
            try {
                SaveReport(list);
            } catch (Exception ex) {
                // Any parse or storage error from SaveReport ends the download the same way as a
                // link failure.
                Log.e(TAG, "SaveReport => " + ex.toString());
                OnDownloadFailed();
            }
        }

        @Override
        public void onGetLogStatus(boolean success, int status) {
        }

        @Override
        public void onGetMark(boolean success, List<Integer> list) {
            if (success) {
                MarkList = list;
                // The last request of the chain; nothing else is issued after it.
                _DataManager.Receive(true);
            } else {
                OnDownloadFailed();
            }
        }

        @Override
        public void onPassword(boolean success) {
        }

        @Override
        public void onFligthMode(boolean success) {
        }

        @Override
        public void onStart(boolean success) {
        }

        @Override
        public void onStop(boolean success) {
        }

        @Override
        public void onMark(boolean success) {
        }
    };
}
