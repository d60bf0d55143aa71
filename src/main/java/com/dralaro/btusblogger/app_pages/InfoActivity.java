/*
 * Shows one stored logger report. onCreate reads the report id from the launching intent, wires
 * buttons that pass the same id on to the chart, table, event and PDF screens, then calls
 * LoadData. LoadData shows a progress dialog, fetches the report on a background thread, and posts
 * back to the UI thread. There LoadChart draws the temperature line chart, and the labels are
 * filled with device, statistics, timing, alarm and mode details. The alarm section rescans the
 * readings once per enabled high or low threshold to count exceed segments and decide whether that
 * threshold's delay was reached. _Report and ChartX are shared state: the worker writes _Report
 * and the UI thread reads it, and ChartX maps chart x indices back to reading timestamps for the
 * axis formatter and the marker view.
 */
package com.dralaro.btusblogger.app_pages;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.obvania.bt.AlarmSetting;
import com.obvania.bt.LoggingData;
import com.obvania.utils.StringUtil;
import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.Model.Report;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen without a title bar, built from the activity_info layout; onCreate looks up each view
 * once and keeps it in the fields below for the rest of the screen's life.
 */
public class InfoActivity extends Activity {

    private final String TAG = InfoActivity.class.getSimpleName();

    private Dialog _AlertDialog;
    private ProgressDialog _ProgressDialog;
    /**
     * Report loaded by the worker thread in LoadData; null until then. The UI runnable closes the
     * screen when it is null or has no readings, and LoadChart returns early when it is null.
     */
    private Report _Report = null;
    /**
     * Parsed from the ReportId extra in onCreate; it stays 0 until parsing succeeds. Each
     * navigation button forwards it as text under the same key.
     */
    public int ReportId = 0;
    /**
     * Timestamp of each reading, indexed like DataList and like the chart's x values, so chart
     * index i maps to ChartX[i]. Null until LoadChart fills it; the axis formatter returns an
     * empty label while it is null.
     */
    private long[] ChartX = null;

    private ImageView btnBack;

    private LinearLayout linearLayoutChart;
    private LineChart chart;

    private TextView labDeviceName;
    private TextView labDeviceID;
    private TextView labMac;
    private TextView labFirmwareVersion;

    private TextView labTemperatureMin;
    private TextView labTemperatureMAX;
    private TextView labTemperatureAverage;
    private TextView labTemperatureMKT;

    private TextView labBeginTime;
    private TextView labEndTime;
    private TextView labTotalTime;
    private TextView labTotalCount;

    private TextView labL1;
    private TextView labL1_TotalCount;
    private TextView labL1_Status;
    private TextView labH1;
    private TextView labH1_TotalCount;
    private TextView labH1_Status;

    private TextView labL2;
    private TextView labL2_TotalCount;
    private TextView labL2_Status;
    private TextView labH2;
    private TextView labH2_TotalCount;
    private TextView labH2_Status;

    private TextView labStartDelay;
    private TextView labLogInterval;
    private TextView labStartMode;
    private TextView labStopMode;

    private TextView labDescription;

    private Button btnPDF;

    private LinearLayout btnInfo;
    private LinearLayout btnChart;
    private LinearLayout btnTable;
    private LinearLayout btnEvents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView; Android throws if a
        // window feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_info);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        this.btnBack = (ImageView) findViewById(R.id.btnBack);
        this.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        this.linearLayoutChart = (LinearLayout) findViewById(R.id.linearLayoutChart);
        this.chart = (LineChart) findViewById(R.id.chart);

        this.labDeviceName = (TextView) findViewById(R.id.labDeviceName);
        this.labDeviceID = (TextView) findViewById(R.id.labDeviceID);
        this.labMac = (TextView) findViewById(R.id.labMac);
        this.labFirmwareVersion = (TextView) findViewById(R.id.labFirmwareVersion);
        this.labTemperatureMin = (TextView) findViewById(R.id.labTemperatureMin);
        this.labTemperatureMAX = (TextView) findViewById(R.id.labTemperatureMAX);
        this.labTemperatureAverage = (TextView) findViewById(R.id.labTemperatureAverage);
        this.labTemperatureMKT = (TextView) findViewById(R.id.labTemperatureMKT);

        this.labBeginTime = (TextView) findViewById(R.id.labBeginTime);
        this.labEndTime = (TextView) findViewById(R.id.labEndTime);
        this.labTotalTime = (TextView) findViewById(R.id.labTotalTime);
        this.labTotalCount = (TextView) findViewById(R.id.labTotalCount);

        this.labL1 = (TextView) findViewById(R.id.labL1);
        this.labL1_TotalCount = (TextView) findViewById(R.id.labL1_TotalCount);
        this.labL1_Status = (TextView) findViewById(R.id.labL1_Status);
        this.labH1 = (TextView) findViewById(R.id.labH1);
        this.labH1_TotalCount = (TextView) findViewById(R.id.labH1_TotalCount);
        this.labH1_Status = (TextView) findViewById(R.id.labH1_Status);

        this.labL2 = (TextView) findViewById(R.id.labL2);
        this.labL2_TotalCount = (TextView) findViewById(R.id.labL2_TotalCount);
        this.labL2_Status = (TextView) findViewById(R.id.labL2_Status);
        this.labH2 = (TextView) findViewById(R.id.labH2);
        this.labH2_TotalCount = (TextView) findViewById(R.id.labH2_TotalCount);
        this.labH2_Status = (TextView) findViewById(R.id.labH2_Status);

        this.labStartDelay = (TextView) findViewById(R.id.labStartDelay);
        this.labLogInterval = (TextView) findViewById(R.id.labLogInterval);
        this.labStartMode = (TextView) findViewById(R.id.labStartMode);
        this.labStopMode = (TextView) findViewById(R.id.labStopMode);

        this.labDescription = (TextView) findViewById(R.id.labDescription);

        this.btnPDF = (Button) findViewById(R.id.btnPDF);
        this.btnInfo = (LinearLayout) findViewById(R.id.btnInfo);
        this.btnChart = (LinearLayout) findViewById(R.id.btnChart);
        this.btnTable = (LinearLayout) findViewById(R.id.btnTable);
        this.btnEvents = (LinearLayout) findViewById(R.id.btnEvents);

        // Tapping the chart preview opens the same chart screen as btnChart. The view disables
        // itself and postDelayed re-enables it after 2000 ms, so taps in those two seconds start
        // no second activity.
        this.linearLayoutChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayoutChart.setEnabled(false);

                Intent newIntent = new Intent(InfoActivity.this, ChartActivity.class);
                Bundle bundle = new Bundle();
                // The id is sent as text under the key ReportId, the same key and form this screen
                // reads back in onCreate.
                bundle.putString("ReportId", "" + ReportId);
                newIntent.putExtras(bundle);
                startActivity(newIntent);

                linearLayoutChart.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        linearLayoutChart.setEnabled(true);
                    }
                }, 2000);
            }
        });

        // btnChart, btnTable, btnEvents and btnPDF follow the same disable, launch,
        // re-enable-after-2000-ms pattern, each starting its own screen with the current ReportId.
        this.btnChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnChart.setEnabled(false);

                Intent newIntent = new Intent(InfoActivity.this, ChartActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ReportId", "" + ReportId);
                newIntent.putExtras(bundle);
                startActivity(newIntent);

                btnChart.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnChart.setEnabled(true);
                    }
                }, 2000);
            }
        });

        this.btnTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnTable.setEnabled(false);

                // Opens the table screen for this report.
                Intent newIntent = new Intent(InfoActivity.this, TableActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ReportId", "" + ReportId);
                newIntent.putExtras(bundle);
                startActivity(newIntent);

                btnTable.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnTable.setEnabled(true);
                    }
                }, 2000);
            }
        });

        this.btnEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnEvents.setEnabled(false);

                // Opens the events screen for this report.
                Intent newIntent = new Intent(InfoActivity.this, EventActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ReportId", "" + ReportId);
                newIntent.putExtras(bundle);
                startActivity(newIntent);

                btnEvents.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnEvents.setEnabled(true);
                    }
                }, 2000);
            }
        });

        this.btnPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnPDF.setEnabled(false);

                // Opens the PDF screen for this report.
                Intent newIntent = new Intent(InfoActivity.this, GeneratePDFActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ReportId", "" + ReportId);
                newIntent.putExtras(bundle);
                startActivity(newIntent);

                btnPDF.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnPDF.setEnabled(true);
                    }
                }, 2000);
            }
        });

        // A missing extras bundle, a missing key or non-numeric text all throw here. The catch
        // logs the exception, shows the l_010 tip and finishes, and the return keeps LoadData from
        // running with ReportId still 0.
        try {
            ReportId = Integer.parseInt(getIntent().getExtras().getString("ReportId"));
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            AppBase.ShowTips(AppBase.GetString(R.string.l_010));
            finish();
            return;
        }

        // Reached only after ReportId parsed successfully.
        LoadData();

    }

    /**
     * Loads the report off the UI thread and fills the screen. Exceptions thrown while setting up
     * the dialog or starting the thread close the screen through the outer catch.
     */
    protected void LoadData() {

        try {

            // A dialog still open from an earlier call is dismissed first, so calling LoadData
            // again does not stack progress dialogs.
            if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
                this._ProgressDialog.dismiss();
            }
            new ProgressDialog(InfoActivity.this);
            // The true and false arguments make the dialog indeterminate and not cancelable, so
            // the user cannot close it while the report loads; it stays until the worker dismisses
            // it.
            this._ProgressDialog = ProgressDialog.show(InfoActivity.this, "",
                    AppBase.GetString(R.string.l_042), true, false, null);

            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Waits one second before querying, so the progress dialog stays visible
                        // for at least that long even when the report loads at once.
                        Thread.sleep(1000);

                        // The assignment is made before runOnUiThread below posts the runnable,
                        // and the runnable reads _Report only when it runs.
                        _Report = AppBase.getReportHelperInstance().GetReport(ReportId);

                        // The dialog is dismissed from the worker thread before the UI work is
                        // posted. If GetReport throws, the catch below dismisses it and closes
                        // the screen with a tip.
                        _ProgressDialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    // A report without readings is handled like a missing one: the
                                    // l_043 tip is shown and the screen closes. Everything after
                                    // this check can assume DataList has at least one element.
                                    if (_Report == null || _Report.DataList == null || _Report.DataList.size() == 0) {
                                        AppBase.ShowTips(AppBase.GetString(R.string.l_043));
                                        finish();
                                        return;
                                    }

                                    // The chart is built before the labels. LoadChart catches and
                                    // logs its own exceptions, so a chart failure still leaves the
                                    // labels below filled.
                                    LoadChart();

                                    //基本信息
                                    if (!StringUtil.IsNullOrEmpty(_Report.DeviceName)) {
                                        // An empty or null device name shows as an empty label.
                                        labDeviceName.setText(_Report.DeviceName);
                                    } else {
                                        labDeviceName.setText("");
                                    }
                                    labDeviceID.setText(_Report.DeviceID);
                                    labMac.setText(_Report.Mac);
                                    labFirmwareVersion.setText(_Report.Version);
                                    // A statistic equal to -1000 shows as "--"; any other value is
                                    // formatted by GetShowStringTemperature with the report's
                                    // temperature unit type.
                                    labTemperatureMin.setText(_Report.T_Min != -1000 ? AppBase.GetShowStringTemperature(_Report.T_Min, _Report.TemperatureUnitTypeID) : "--");
                                    labTemperatureMAX.setText(_Report.T_Max != -1000 ? AppBase.GetShowStringTemperature(_Report.T_Max, _Report.TemperatureUnitTypeID) : "--");
                                    labTemperatureAverage.setText(_Report.T_Average != -1000 ? AppBase.GetShowStringTemperature(_Report.T_Average, _Report.TemperatureUnitTypeID) : "--");
                                    labTemperatureMKT.setText(_Report.MKT != -1000 ? AppBase.GetShowStringTemperature(_Report.MKT, _Report.TemperatureUnitTypeID) : "--");

                                    //时间信息
                                    labBeginTime.setText(AppBase.GetShowDateTime(_Report.BeginTime));
                                    labEndTime.setText(AppBase.GetShowDateTime(_Report.EndTime));
                                    labTotalTime.setText(AppBase.GetTimeSpanString((int) _Report.TotalTime));
                                    // TotalCount is shown as a plain number; the begin and end
                                    // times go through GetShowDateTime and the total time through
                                    // GetTimeSpanString.
                                    labTotalCount.setText("" + _Report.TotalCount);

                                    //报警信息
                                    labH1.setText("H1 ");
                                    // Each alarm row is reset to its bare name with empty count
                                    // and status, so a slot that is missing or disabled below
                                    // shows only the name.
                                    labH1_TotalCount.setText("");
                                    labH1_Status.setText("");
                                    labL1.setText("L1 ");
                                    labL1_TotalCount.setText("");
                                    labL1_Status.setText("");
                                    labH2.setText("H2 ");
                                    labH2_TotalCount.setText("");
                                    labH2_Status.setText("");
                                    labL2.setText("L2 ");
                                    labL2_TotalCount.setText("");
                                    labL2_Status.setText("");

                                    // AlarmList entry 0 feeds the H1 and L1 rows and entry 1 feeds
                                    // H2 and L2; entries past index 1 are never read here.
                                    if (_Report.AlarmList != null) {

                                        if (_Report.AlarmList.size() > 0) {

                                            AlarmSetting alarmSetting = _Report.AlarmList.get(0);

                                            // The high threshold is evaluated only when it is
                                            // enabled and not -1000; otherwise the reset row text
                                            // stays.
                                            if (alarmSetting.H_Enable && alarmSetting.getH() != -1000) {

                                                labH1.setText("H1: " + AppBase.GetShowStringTemperature(alarmSetting.getH(), _Report.TemperatureUnitTypeID) + AppBase.GetString(R.string.l_090));

                                                // H1_TotalExceedCount counts separate runs of
                                                // readings above H, H1_AlarmExceedsCount counts each
                                                // reading above H, the list holds the current
                                                // unbroken run, and H1_IsContinuing latches true
                                                // once the delay time is met.
                                                int H1_TotalExceedCount = 0;
                                                int H1_AlarmExceedsCount = 0;
                                                List<LoggingData> H1_AlarmContinuingExceededList = new ArrayList<>();
                                                boolean H1_IsContinuing = false;

                                                // Example with LoggingInterval 60, H_DelayTime 180
                                                // and readings above, above, not above, above,
                                                // above, above. With alarm type 0 the run reaches
                                                // 120 s, is cleared, then reaches 3 x 60 = 180 on
                                                // the sixth reading, and 180 >= 180 latches the
                                                // status. With any other type the running total
                                                // reaches 180 on the fourth reading. Both types give
                                                // a segment count of 2.
                                                for (int i = 0; i < _Report.DataList.size(); i++) {

                                                    LoggingData loggingData = _Report.DataList.get(i);

                                                    // Readings equal to -1000 are skipped without
                                                    // clearing the run list, so a run carries on across
                                                    // them. A reading exactly at H clears the run,
                                                    // because only strictly greater values count as
                                                    // exceeding.
                                                    if (loggingData.getTemperature() != -1000) {
                                                        if (loggingData.getTemperature() > alarmSetting.getH()) {

                                                            //超出次数
                                                            H1_AlarmExceedsCount++;

                                                            // An empty run list means this reading starts a new
                                                            // segment.
                                                            if (H1_AlarmContinuingExceededList.size() == 0) {
                                                                //超出段数
                                                                H1_TotalExceedCount++;
                                                            }

                                                            //累计超出段数信息
                                                            H1_AlarmContinuingExceededList.add(loggingData);

                                                            // Once latched, the delay check is skipped for later
                                                            // readings, but the counts and the run list keep
                                                            // updating so the segment count stays complete.
                                                            if (!H1_IsContinuing) {

                                                                //累计超出时长
                                                                long totalSeconds;
                                                                // Type 0 measures only the current unbroken run; any
                                                                // other type measures all readings above H so far,
                                                                // even across gaps.
                                                                if (alarmSetting.getH_AlarmType() == 0) {
                                                                    //连续超出报警
                                                                    totalSeconds = H1_AlarmContinuingExceededList.size() * _Report.LoggingInterval;
                                                                } else {
                                                                    //累计超出报警
                                                                    totalSeconds = H1_AlarmExceedsCount * _Report.LoggingInterval;
                                                                }
                                                                // The comparison is >=, so reaching the delay
                                                                // exactly is enough; a delay of 0 latches on the
                                                                // first reading above H.
                                                                if (totalSeconds >= alarmSetting.getH_DelayTime()) {
                                                                    H1_IsContinuing = true;
                                                                }
                                                            }
                                                        } else {
                                                            // A valid reading at or below H ends the run, so the
                                                            // next reading above H starts a new segment.
                                                            H1_AlarmContinuingExceededList.clear();
                                                        }
                                                    }
                                                }

                                                labH1_TotalCount.setText("" + H1_TotalExceedCount);
                                                // A reached delay shows l_076 in red; otherwise
                                                // l_075 is shown and the text color is not changed.
                                                if (H1_IsContinuing) {
                                                    labH1_Status.setText(R.string.l_076);
                                                    labH1_Status.setTextColor(Color.parseColor("#ff0000"));
                                                } else {
                                                    labH1_Status.setText(R.string.l_075);
                                                }
                                            }


                                            // Same scan as H1 with the comparison reversed:
                                            // readings strictly below L count, and the L_ getters
                                            // supply the alarm type and delay time.
                                            if (alarmSetting.L_Enable && alarmSetting.getL() != -1000) {

                                                // The row text uses l_091 after the threshold, where
                                                // the high rows use l_090.
                                                labL1.setText("L1: " + AppBase.GetShowStringTemperature(alarmSetting.getL(), _Report.TemperatureUnitTypeID) + AppBase.GetString(R.string.l_091));

                                                int L1_TotalExceedCount = 0;
                                                int L1_AlarmExceedsCount = 0;
                                                List<LoggingData> L1_AlarmContinuingExceededList = new ArrayList<>();
                                                boolean L1_IsContinuing = false;

                                                for (int i = 0; i < _Report.DataList.size(); i++) {

                                                    LoggingData loggingData = _Report.DataList.get(i);

                                                    if (loggingData.getTemperature() != -1000) {
                                                        if (loggingData.getTemperature() < alarmSetting.getL()) {

                                                            //超出次数
                                                            L1_AlarmExceedsCount++;

                                                            if (L1_AlarmContinuingExceededList.size() == 0) {
                                                                //超出段数
                                                                L1_TotalExceedCount++;
                                                            }

                                                            //累计超出段数信息
                                                            L1_AlarmContinuingExceededList.add(loggingData);

                                                            if (!L1_IsContinuing) {

                                                                //累计超出时长
                                                                long totalSeconds;
                                                                // Type 0 again measures only the current run below
                                                                // L, and other types measure all readings below L so
                                                                // far.
                                                                if (alarmSetting.getL_AlarmType() == 0) {
                                                                    //连续超出报警
                                                                    totalSeconds = L1_AlarmContinuingExceededList.size() * _Report.LoggingInterval;
                                                                } else {
                                                                    //累计超出报警
                                                                    totalSeconds = L1_AlarmExceedsCount * _Report.LoggingInterval;
                                                                }
                                                                if (totalSeconds >= alarmSetting.getL_DelayTime()) {
                                                                    L1_IsContinuing = true;
                                                                }


                                                            }
                                                        } else {
                                                            // A valid reading at or above L ends the current
                                                            // run.
                                                            L1_AlarmContinuingExceededList.clear();
                                                        }
                                                    }

                                                }

                                                labL1_TotalCount.setText("" + L1_TotalExceedCount);
                                                if (L1_IsContinuing) {
                                                    labL1_Status.setText(R.string.l_076);
                                                    labL1_Status.setTextColor(Color.parseColor("#ff0000"));
                                                } else {
                                                    labL1_Status.setText(R.string.l_075);
                                                }

                                            }

                                        }


                                        // The second alarm setting repeats both scans into the H2
                                        // and L2 rows; it is read only when the list has at least
                                        // two entries.
                                        if (_Report.AlarmList.size() > 1) {

                                            AlarmSetting alarmSetting = _Report.AlarmList.get(1);

                                            if (alarmSetting.H_Enable && alarmSetting.getH() != -1000) {

                                                labH2.setText("H2: " + AppBase.GetShowStringTemperature(alarmSetting.getH(), _Report.TemperatureUnitTypeID) + AppBase.GetString(R.string.l_090));

                                                int H2_TotalExceedCount = 0;
                                                int H2_AlarmExceedsCount = 0;
                                                List<LoggingData> H2_AlarmContinuingExceededList = new ArrayList<>();
                                                boolean H2_IsContinuing = false;

                                                for (int i = 0; i < _Report.DataList.size(); i++) {

                                                    LoggingData loggingData = _Report.DataList.get(i);

                                                    if (loggingData.getTemperature() != -1000) {
                                                        // Strictly above the second high threshold, with the
                                                        // same run and latch rules as H1.
                                                        if (loggingData.getTemperature() > alarmSetting.getH()) {

                                                            //超出次数
                                                            H2_AlarmExceedsCount++;

                                                            if (H2_AlarmContinuingExceededList.size() == 0) {
                                                                //超出段数
                                                                H2_TotalExceedCount++;
                                                            }

                                                            //累计超出段数信息
                                                            H2_AlarmContinuingExceededList.add(loggingData);

                                                            if (!H2_IsContinuing) {

                                                                //累计超出时长
                                                                long totalSeconds;
                                                                if (alarmSetting.getH_AlarmType() == 0) {
                                                                    //连续超出报警
                                                                    totalSeconds = H2_AlarmContinuingExceededList.size() * _Report.LoggingInterval;
                                                                } else {
                                                                    //累计超出报警
                                                                    totalSeconds = H2_AlarmExceedsCount * _Report.LoggingInterval;
                                                                }
                                                                if (totalSeconds >= alarmSetting.getH_DelayTime()) {
                                                                    H2_IsContinuing = true;
                                                                }
                                                            }
                                                        } else {
                                                            H2_AlarmContinuingExceededList.clear();
                                                        }
                                                    }

                                                }

                                                labH2_TotalCount.setText("" + H2_TotalExceedCount);
                                                if (H2_IsContinuing) {
                                                    labH2_Status.setText(R.string.l_076);
                                                    labH2_Status.setTextColor(Color.parseColor("#ff0000"));
                                                } else {
                                                    labH2_Status.setText(R.string.l_075);
                                                }

                                            }


                                            if (alarmSetting.L_Enable && alarmSetting.getL() != -1000) {

                                                labL2.setText("L2: " + AppBase.GetShowStringTemperature(alarmSetting.getL(), _Report.TemperatureUnitTypeID) + AppBase.GetString(R.string.l_091));

                                                int L2_TotalExceedCount = 0;
                                                int L2_AlarmExceedsCount = 0;
                                                List<LoggingData> L2_AlarmContinuingExceededList = new ArrayList<>();
                                                boolean L2_IsContinuing = false;

                                                for (int i = 0; i < _Report.DataList.size(); i++) {

                                                    LoggingData loggingData = _Report.DataList.get(i);

                                                    if (loggingData.getTemperature() != -1000) {
                                                        // Strictly below the second low threshold, with the
                                                        // same run and latch rules as L1.
                                                        if (loggingData.getTemperature() < alarmSetting.getL()) {

                                                            //超出次数
                                                            L2_AlarmExceedsCount++;

                                                            if (L2_AlarmContinuingExceededList.size() == 0) {
                                                                //超出段数
                                                                L2_TotalExceedCount++;
                                                            }

                                                            //累计超出段数信息
                                                            L2_AlarmContinuingExceededList.add(loggingData);

                                                            if (!L2_IsContinuing) {

                                                                //累计超出时长
                                                                long totalSeconds;
                                                                if (alarmSetting.getL_AlarmType() == 0) {
                                                                    //连续超出报警
                                                                    totalSeconds = L2_AlarmContinuingExceededList.size() * _Report.LoggingInterval;
                                                                } else {
                                                                    //累计超出报警
                                                                    totalSeconds = L2_AlarmExceedsCount * _Report.LoggingInterval;
                                                                }
                                                                if (totalSeconds >= alarmSetting.getL_DelayTime()) {
                                                                    L2_IsContinuing = true;
                                                                }


                                                            }
                                                        } else {
                                                            L2_AlarmContinuingExceededList.clear();
                                                        }
                                                    }

                                                }

                                                labL2_TotalCount.setText("" + L2_TotalExceedCount);

                                                if (L2_IsContinuing) {
                                                    labL2_Status.setText(R.string.l_076);
                                                    labL2_Status.setTextColor(Color.parseColor("#ff0000"));
                                                } else {
                                                    labL2_Status.setText(R.string.l_075);
                                                }

                                            }
                                        }

                                    }

                                    //其它信息
                                    labStartDelay.setText(AppBase.GetTimeSpanString((int) _Report.StartDelay));
                                    labLogInterval.setText(AppBase.GetTimeSpanString((int) _Report.LoggingInterval));
                                    // StartMode 1 and 2 each have their own resource string; any
                                    // other value falls back to l_095.
                                    if (_Report.StartMode == 1) {
                                        labStartMode.setText(R.string.l_094);
                                    } else if (_Report.StartMode == 2) {
                                        labStartMode.setText(R.string.l_249);
                                    } else {
                                        labStartMode.setText(R.string.l_095);
                                    }

                                    // l_096 is the default text; RecordStatus 1 through 6 each
                                    // replace it with a different resource string, and any other
                                    // status keeps the default.
                                    String stopMode = AppBase.GetString(R.string.l_096);
                                    if (_Report.RecordStatus == 1) {
                                        stopMode = AppBase.GetString(R.string.l_097);
                                    } else if (_Report.RecordStatus == 2) {
                                        stopMode = AppBase.GetString(R.string.l_098);
                                    } else if (_Report.RecordStatus == 3) {
                                        stopMode = AppBase.GetString(R.string.l_099);
                                    } else if (_Report.RecordStatus == 4) {
                                        stopMode = AppBase.GetString(R.string.l_100);
                                    } else if (_Report.RecordStatus == 5) {
                                        stopMode = AppBase.GetString(R.string.l_101);
                                    } else if (_Report.RecordStatus == 6) {
                                        stopMode = AppBase.GetString(R.string.l_264);
                                    }
                                    labStopMode.setText(stopMode);

                                    // A null or empty description leaves the label's existing text
                                    // as it is instead of clearing it.
                                    if (!StringUtil.IsNullOrEmpty(_Report.Description)) {
                                        labDescription.setText(_Report.Description);
                                    }

                                } catch (Exception ex) {
                                }

                            }
                        });

                    } catch (Exception ex) {
                        _ProgressDialog.dismiss();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                AppBase.ShowTips(AppBase.GetString(R.string.l_044));
                                finish();
                            }
                        });
                    }
                }
            }).start();

        } catch (Exception ex) {
            finish();
        }
    }

    /**
     * Builds a line chart from _Report. Readings form one black data set whose x is the reading's
     * index in DataList. Marked readings get vertical green lines and enabled alarm thresholds get
     * dashed horizontal lines. The left axis range is padded around both readings and thresholds.
     * An exception is logged and may leave the chart partly set up.
     */
    private void LoadChart() {

        try {

            if (_Report == null)
                return;


            //以下代码为调用MPAndroidChart包
            this.chart.setBackgroundColor(Color.WHITE);
            this.chart.setGridBackgroundColor(Color.WHITE);

            Description des = new Description();
            des.setText("");
            chart.setDescription(des);

            // Leaves extra room below the plot area, where myXAxisRenderer draws x labels split
            // into several rows.
            chart.setExtraBottomOffset(15f);

            //设置不可缩放
            this.chart.setTouchEnabled(false);
            this.chart.setDragEnabled(false);
            this.chart.setScaleEnabled(false);
            this.chart.setPinchZoom(false);

            XAxis xAxis = chart.getXAxis();

            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // Granularity 1 keeps axis steps on whole indices, so the formatter's int cast lands
            // on a real reading. Passing false makes the label count of 3 a target rather than a
            // forced count.
            xAxis.setGranularity(1);
            xAxis.setLabelCount(3, false);

            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // A null ChartX or an index outside it falls through to an empty label; an
                    // out-of-range index throws and is caught here.
                    try {
                        if (ChartX != null) {
                            return AppBase.GetShowDateTime(ChartX[(int) value]);
                        }
                    } catch (Exception ex) {
                    }
                    return "";
                }
            });

            // The right axis is hidden, so only the left axis shows temperatures and holds the
            // alarm limit lines.
            YAxis rightAxis = chart.getAxisRight();
            rightAxis.setDrawLabels(false);
            rightAxis.setDrawGridLines(false);
            rightAxis.setDrawAxisLine(false);

            List<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            List<Entry> leftYDataList;
            leftYDataList = new ArrayList<>();
            //X轴时间值
            ChartX = new long[_Report.DataList.size()];
            //各种报警温度值（用于动态设置最大值和最小值）
            double AlarmTemperature_Max = Double.NaN;
            double AlarmTemperature_Min = Double.NaN;
            //标记编号
            int markValue = 1;

            for (int i = 0; i < _Report.DataList.size(); i++) {

                LoggingData loggingData = _Report.DataList.get(i);

                // The timestamp is stored before the zero check, so a reading with time 0 keeps
                // its index (holding 0) but gets no point and no mark line.
                ChartX[i] = loggingData.getCreateTime();

                if (loggingData.getCreateTime() == 0) {
                    continue;
                }

                try {

                    if (loggingData.getTemperature() != -1000) //不显示-1000度
                    {
                        // The point is plotted in the report's display unit. The min/max tracking
                        // below uses the raw value and is converted before the axis is set; the
                        // limit lines are converted in setLimitLine.
                        leftYDataList.add(new Entry(i, Float.parseFloat(AppBase.GetShowTemperature(loggingData.getTemperature(), _Report.TemperatureUnitTypeID)[0])));

                        //设置最大值
                        if (loggingData.getTemperature() > AlarmTemperature_Max || Double.isNaN(AlarmTemperature_Max)) {
                            AlarmTemperature_Max = loggingData.getTemperature();
                        }
                        //设置最小值
                        if (loggingData.getTemperature() < AlarmTemperature_Min || Double.isNaN(AlarmTemperature_Min)) {
                            AlarmTemperature_Min = loggingData.getTemperature();
                        }
                    }

                    // Readings of type Mark or MarKAlarm get a vertical green line at their index,
                    // labelled with the running mark number. This check sits outside the
                    // temperature branch, so it also applies to readings whose temperature is
                    // -1000.
                    if (loggingData.getDataTypeID() == LoggingData.DataType.Mark || loggingData.getDataTypeID() == LoggingData.DataType.MarKAlarm) {

                        LimitLine limitLine = new LimitLine(i, "" + markValue);
                        limitLine.setLineWidth(2f);
                        limitLine.setLineColor(Color.GREEN);
                        limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                        xAxis.addLimitLine(limitLine);

                        markValue += 1;
                    }

                } catch (Exception ex) {
                    // A failing reading is logged and the loop moves on to the next one.
                    Log.e(TAG, ex.toString());
                }

            }

            //添加到数据列表，温度颜色为黑色
            dataSets.add(setData(this.chart, leftYDataList, Color.BLACK, AppBase.GetString(R.string.l_045) + AppBase.GetTemperatureUnit(AppBase.GetShowTemperatureUnitType(_Report.TemperatureUnitTypeID))));


            //是否设置温度最大值或者最小值
            if (_Report.AlarmList != null) {

                if (_Report.AlarmList.size() > 0) {

                    AlarmSetting alarmSetting = _Report.AlarmList.get(0);

                    if (alarmSetting.H_Enable && alarmSetting.getH() != -1000) {
                        //H1报警温度-红色
                        setLimitLine(this.chart, (float) alarmSetting.getH(), Color.rgb(255, 0, 0), AppBase.GetString(R.string.l_109) + "H1:" + AppBase.GetShowStringTemperature(alarmSetting.getH(), _Report.TemperatureUnitTypeID), LimitLine.LimitLabelPosition.LEFT_TOP);
                        //设置最大值
                        if (alarmSetting.getH() > AlarmTemperature_Max || Double.isNaN(AlarmTemperature_Max)) {
                            AlarmTemperature_Max = alarmSetting.getH();
                        }
                        //设置最小值
                        if (alarmSetting.getH() < AlarmTemperature_Min || Double.isNaN(AlarmTemperature_Min)) {
                            AlarmTemperature_Min = alarmSetting.getH();
                        }
                    }

                    if (alarmSetting.L_Enable && alarmSetting.getL() != -1000) {
                        //L1报警温度-蓝色
                        setLimitLine(this.chart, (float) alarmSetting.getL(), Color.rgb(0, 0, 255), AppBase.GetString(R.string.l_110) + "L1:" + AppBase.GetShowStringTemperature(alarmSetting.getL(), _Report.TemperatureUnitTypeID), LimitLine.LimitLabelPosition.RIGHT_TOP);
                        //设置最大值
                        if (alarmSetting.getL() > AlarmTemperature_Max || Double.isNaN(AlarmTemperature_Max)) {
                            AlarmTemperature_Max = alarmSetting.getL();
                        }
                        //设置最小值
                        if (alarmSetting.getL() < AlarmTemperature_Min || Double.isNaN(AlarmTemperature_Min)) {
                            AlarmTemperature_Min = alarmSetting.getL();
                        }
                    }

                }

                if (_Report.AlarmList.size() > 1) {

                    AlarmSetting alarmSetting = _Report.AlarmList.get(1);

                    if (alarmSetting.H_Enable && alarmSetting.getH() != -1000) {
                        //H2报警温度-红色
                        setLimitLine(this.chart, (float) alarmSetting.getH(), Color.rgb(255, 0, 0), AppBase.GetString(R.string.l_109) + "H2:" + AppBase.GetShowStringTemperature(alarmSetting.getH(), _Report.TemperatureUnitTypeID), LimitLine.LimitLabelPosition.LEFT_TOP);
                        //设置最大值
                        if (alarmSetting.getH() > AlarmTemperature_Max || Double.isNaN(AlarmTemperature_Max)) {
                            AlarmTemperature_Max = alarmSetting.getH();
                        }
                        //设置最小值
                        if (alarmSetting.getH() < AlarmTemperature_Min || Double.isNaN(AlarmTemperature_Min)) {
                            AlarmTemperature_Min = alarmSetting.getH();
                        }
                    }

                    if (alarmSetting.L_Enable && alarmSetting.getL() != -1000) {
                        //L2报警温度-蓝色
                        setLimitLine(this.chart, (float) alarmSetting.getL(), Color.rgb(0, 0, 255), AppBase.GetString(R.string.l_110) + "L2:" + AppBase.GetShowStringTemperature(alarmSetting.getL(), _Report.TemperatureUnitTypeID), LimitLine.LimitLabelPosition.RIGHT_TOP);
                        //设置最大值
                        if (alarmSetting.getL() > AlarmTemperature_Max || Double.isNaN(AlarmTemperature_Max)) {
                            AlarmTemperature_Max = alarmSetting.getL();
                        }
                        //设置最小值
                        if (alarmSetting.getL() < AlarmTemperature_Min || Double.isNaN(AlarmTemperature_Min)) {
                            AlarmTemperature_Min = alarmSetting.getL();
                        }
                    }

                }

            }

            // Value labels on points are turned off; the data is attached before the axis range is
            // set below.
            LineData data = new LineData(dataSets);
            data.setDrawValues(false);
            chart.setData(data);

            YAxis leftAxis = chart.getAxisLeft();

            // Both bounds are set once any reading or threshold was seen. They were tracked as raw
            // values and are converted to the display unit here, matching the entries. The span is
            // padded by a tenth on each side: min 2 and max 8 give span 6 and an axis from 1.4 to
            // 8.6. A zero span, such as one value with no thresholds, leaves the axis to
            // auto-scale.
            if (!Double.isNaN(AlarmTemperature_Max) && !Double.isNaN(AlarmTemperature_Min)) {

                AlarmTemperature_Max = Double.parseDouble(AppBase.GetShowTemperature(AlarmTemperature_Max, _Report.TemperatureUnitTypeID)[0]);
                AlarmTemperature_Min = Double.parseDouble(AppBase.GetShowTemperature(AlarmTemperature_Min, _Report.TemperatureUnitTypeID)[0]);
                double AlarmTemperature_MaxMinDifferenceValue = AlarmTemperature_Max - AlarmTemperature_Min;
                AlarmTemperature_MaxMinDifferenceValue = Math.abs(AlarmTemperature_MaxMinDifferenceValue);

                if (AlarmTemperature_MaxMinDifferenceValue > 0) {
                    //最大值加上最大最小差值的1/10
                    double maximumValue = AlarmTemperature_Max + AlarmTemperature_MaxMinDifferenceValue / 10;
                    //最小值同理
                    double minimumValue = AlarmTemperature_Min - AlarmTemperature_MaxMinDifferenceValue / 10;

                    leftAxis.setAxisMaximum((float) maximumValue);
                    leftAxis.setAxisMinimum((float) minimumValue);
                }


            }

            // The custom renderer replaces the default one and uses the left axis transformer, the
            // same one the data and limit lines are drawn with.
            chart.setXAxisRenderer(new myXAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(), chart.getTransformer(YAxis.AxisDependency.LEFT)));

            // The marker shows time and temperature for a highlighted entry, using the
            // app_widgets_chart_tip layout.
            CustomMarkerView marker = new CustomMarkerView(this, R.layout.app_widgets_chart_tip);
            chart.setMarkerView(marker);

            // Redraws the chart with the data, lines, ranges and renderer set above.
            chart.invalidate();
        } catch (Exception ex) {
            Log.e(TAG, "LoadChart => " + ex.toString());
        }

    }

    /**
     * Wraps the entries in a LineDataSet drawn as a thin line of the given color without point
     * circles, labelled with the given name in the legend.
     */
    private LineDataSet setData(LineChart chart, List<Entry> list, int color, String lablename) {

        LineDataSet set = new LineDataSet(list, lablename);

        set.setLineWidth(1f);
        set.setDrawCircles(false);
        set.setColor(color);
        set.setCircleColor(color);

        return set;

    }

    /**
     * 设置限制线
     *
     * @param LimitValue         限制线的Y轴的值
     * @param LimitColor         限制线的颜色
     * @param LimitName          限制线的名称
     * @param LimitLabelPosition 限制线的显示位置（左上，右上，左下，右下）
     */
    private void setLimitLine(LineChart chart, float LimitValue, int LimitColor, String LimitName, LimitLine.LimitLabelPosition LimitLabelPosition) {

        // The raw threshold is converted by GetShowTemperature and parsed, so the line sits on the
        // same display-unit scale as the plotted points; the label arrives already formatted. The
        // dash pattern is 10 drawn, 10 blank, phase 0.
        LimitLine HLimitLine = new LimitLine(Float.parseFloat(AppBase.GetShowTemperature(LimitValue, _Report.TemperatureUnitTypeID)[0]), LimitName);
        HLimitLine.setLineWidth(1f);
        HLimitLine.setLineColor(LimitColor);
        HLimitLine.enableDashedLine(10, 10, 0);
        HLimitLine.setLabelPosition(LimitLabelPosition);

        YAxis leftAxis = chart.getAxisLeft();

        // Horizontal limit lines go on the left axis, the only visible one.
        leftAxis.addLimitLine(HLimitLine);

    }

    //重写XAxisRenderer类（XAxis的绘制类）
    public class myXAxisRenderer extends XAxisRenderer {

        /**
         * Passes straight to XAxisRenderer; LoadChart hands in the chart's own view port, x axis
         * and left transformer.
         */
        public myXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
            super(viewPortHandler, xAxis, trans);

        }


        @Override
        protected void drawLabel(Canvas c, String formattedLabel, float x, float y,
                                 MPPointF anchor, float angleDegrees) {

            //X轴默认是绘制一行，这里按空格拆分为多行
            String line[] = formattedLabel.split(" ");

            for (int i = 0; i < line.length; i++) {

                // Row i is drawn i text heights below the first, and each row is shifted 20 px
                // right of the tick. A label "A B" draws A at y and B one text size lower; two
                // spaces in a row give an empty row between the parts.
                float vOffset = i * mAxisLabelPaint.getTextSize();

                Utils.drawXAxisValue(c, line[i], x + 20, y + vOffset, mAxisLabelPaint, anchor, angleDegrees);

            }

        }
    }

    /**
     * Popup drawn over a highlighted entry, showing the reading's time and temperature in one
     * TextView.
     */
    public class CustomMarkerView extends MarkerView {

        /**
         * This initializer runs after the MarkerView constructor has inflated the layout, and
         * findViewById here is the marker view's own inherited method, not the activity's, so it
         * finds labContent inside the marker layout.
         */
        private TextView labContent = (TextView) findViewById(R.id.labContent);

        public CustomMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);
        }

        // runs every time the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {

            try {

                // The entry's x is the reading index, so ChartX gives its timestamp; y is already
                // the converted display value and is printed as it is. Failures here are caught
                // and leave the previous text.
                long chartTimeIndex = (long) e.getX();
                float chartTemperatureValue = e.getY();
                // The unit label is the one the plotted value is shown in.
                labContent.setText(AppBase.GetString(R.string.l_168) + ":" + AppBase.GetShowDateTime(ChartX[(int) chartTimeIndex]) + "\n" + AppBase.GetString(R.string.l_045) + ":" + chartTemperatureValue + AppBase.GetTemperatureUnit(AppBase.GetShowTemperatureUnitType(_Report.TemperatureUnitTypeID)));

            } catch (Exception ex) {
            }

            // Called even when formatting failed, so the base class still measures and lays out
            // the marker view.
            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {
            // Moves the marker left by half its width and up by its full height, so it sits
            // centred above the point; getWidth() / 2 is integer division, so an odd width rounds
            // down.
            return new MPPointF(-(getWidth() / 2), -getHeight());
        }
    }


}
