/*
 * Loads several reports by id on a background thread and draws their temperature readings as
 * overlaid lines on one chart with a shared time axis. onCreate reads the "ReportIds" extra and
 * calls LoadData. LoadData fills _Reports and then, on the UI thread, finds the earliest begin and
 * latest end time before calling LoadChart. LoadChart places each reading at an x index of whole
 * seconds after ChartBeginTime. The x-axis formatter and the marker view convert x back through
 * that same ChartBeginTime, so it must be set before the chart is built.
 */
package com.dralaro.btusblogger.app_pages;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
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
import com.obvania.bt.LoggingData;
import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.Model.Report;

import java.util.ArrayList;
import java.util.List;

public class MultChartActivity extends Activity {
    private final String TAG = "MultChartActivity";
    private LineChart chart;

    /**
     * Filled from the intent extras in onCreate; LoadData reads it on its worker thread.
     */
    public List<Integer> ReportIds;
    private List<Report> _Reports = null;
    public int ShowType = 0;
    /**
     * Earliest BeginTime and latest EndTime across all loaded reports, in milliseconds; 0 means
     * not yet set, which the loop in LoadData relies on.
     */
    private long ChartBeginTime = 0;
    private long ChartEndTime = 0;
    /**
     * One line color per report, picked by the report's position in _Reports.
     */
    private int[] MultChartColor = new int[]{Color.BLACK, Color.BLUE, Color.RED, Color.parseColor("#9ACD32"), Color.parseColor("#9400D3")};

    private ImageView btnBack;

    private ProgressDialog _ProgressDialog;
    private Dialog _AlertDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mult_chart);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        chart = findViewById(R.id.chart);

        try {
            // A missing extras bundle or list throws here; the catch shows a tip and closes the
            // screen before LoadData can run with no ids.
            ReportIds = getIntent().getExtras().getIntegerArrayList("ReportIds");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            AppBase.ShowTips(getString(R.string.l_010));
            finish();
            return;
        }

        LoadData();
    }

    protected void LoadData() {
        try {
            // Closes a dialog left from an earlier call so repeated loads don't stack dialogs.
            if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
                _ProgressDialog.dismiss();
            }
            ProgressDialog progressDialog = new ProgressDialog(this);
            // Indeterminate and not cancelable, so the user waits until the worker thread
            // dismisses it.
            _ProgressDialog = ProgressDialog.show(MultChartActivity.this, "", getString(R.string.l_042), true, false, null);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        _Reports = new ArrayList<>();
                        for (int i = 0; i < ReportIds.size(); i++) {
                            // Reports are added in the same order as ReportIds, so index i here is
                            // also the color index and the chart data set index used by the
                            // marker.
                            _Reports.add(AppBase.getReportHelperInstance().GetReport(ReportIds.get(i)));
                        }
                        // Dismissed from the worker thread before the chart work is posted to the
                        // UI thread.
                        _ProgressDialog.dismiss();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // An empty id list yields no reports, so there is nothing to
                                    // plot and the screen closes.
                                    if (_Reports.size() == 0) {
                                        AppBase.ShowTips(getString(R.string.l_043));
                                        finish();
                                        return;
                                    }

                                    for (int i = 0; i < _Reports.size(); i++) {
                                        Report report = _Reports.get(i);
                                        Log.i(TAG, "report: " + report.BeginTime + " " + report.EndTime);
                                        // Widens the shared range to cover every report; for
                                        // example, reports spanning 1000–5000 and 3000–9000 give
                                        // 1000–9000.
                                        if (ChartBeginTime == 0 || report.BeginTime < ChartBeginTime) {
                                            ChartBeginTime = report.BeginTime;
                                        }
                                        if (ChartEndTime == 0 || report.EndTime > ChartEndTime) {
                                            ChartEndTime = report.EndTime;
                                        }
                                    }
                                    // Runs only after both bounds are set, since LoadChart sizes
                                    // its slot arrays from them.
                                    LoadChart();
                                } catch (Exception ex) {

                                }
                            }
                        });
                    } catch (Exception e) {
                        // Any failure while fetching reports is logged, and the screen closes on
                        // the UI thread with an error tip.
                        Log.e(TAG, "LoadData:" + e.toString());
                        _ProgressDialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppBase.ShowTips(getString(R.string.l_044));
                                finish();
                            }
                        });
                    }
                }
            }).start();

        } catch (Exception ex) {
            AppBase.ShowTips(getString(R.string.l_044));
            finish();
        }
    }

    private void LoadChart() {
        try {
            if (_Reports == null) {
                return;
            }
            chart.setBackgroundColor(Color.WHITE);
            chart.setGridBackgroundColor(Color.WHITE);
            Description description = new Description();
            description.setText("");
            chart.setDescription(description);
            chart.setExtraBottomOffset(15f);
            chart.getLegend().setWordWrapEnabled(true);

            //横坐标轴
            XAxis xAxis = chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // One x unit is one second after ChartBeginTime.
            xAxis.setGranularity(1f);
            xAxis.setLabelCount(6, false);
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    try {
                        // Turns the seconds offset back into a timestamp; value 90 gives
                        // ChartBeginTime plus 90000 ms.
                        return AppBase.GetShowDateTime(ChartBeginTime + (long) (value * 1000));
                    } catch (Exception e) {
                        return "";
                    }
                }
            });

            //右侧Y轴
            YAxis rightYAxis = chart.getAxisRight();
            rightYAxis.setDrawLabels(false);
            rightYAxis.setDrawGridLines(false);
            rightYAxis.setDrawAxisLine(false);

            //填充数据
            List<ILineDataSet> dataSets = new ArrayList<>();
            // Number of one-second slots, counting both ends, after truncating each bound to whole
            // seconds; begin 1000 and end 9500 give 9 − 1 + 1 = 9 slots, indices 0 to 8.
            int ChartXLength = (int) (ChartEndTime / 1000 - ChartBeginTime / 1000) + 1;
            double maxTemp = Double.NaN, minTemp = Double.NaN;
            for (int i = 0; i < _Reports.size(); i++) {
                Report report = _Reports.get(i);
                List<Entry> entries = new ArrayList<>();
                // NaN marks seconds with no reading, and those seconds are skipped when entries
                // are built.
                double[] datas = new double[ChartXLength];
                for (int j = 0; j < datas.length; j++) {
                    datas[j] = Double.NaN;
                }
                for (int j = 0; j < report.DataList.size(); j++) {
                    LoggingData loggingData = report.DataList.get(j);
                    // Readings equal to -1000 are left out of the plot.
                    if (loggingData.getTemperature() == -1000) {
                        continue;
                    }
                    // Readings in the same second share a slot, so a later one in DataList
                    // overwrites an earlier one.
                    int index = (int) (loggingData.getCreateTime() / 1000 - ChartBeginTime / 1000);
                    // Readings past the last slot are dropped.
                    if (index < ChartXLength) {
                        datas[index] = loggingData.getTemperature();
                    }
                }
                for (int j = 0; j < datas.length; j++) {
                    double yValue = datas[j];
                    if (Double.isNaN(yValue)) {
                        continue;
                    }
                    // The point's Y is the display-converted temperature for the report's unit,
                    // and maxTemp/minTemp below track that value, so the axis range fits the
                    // points.
                    Entry entry = new Entry(j, Float.parseFloat(AppBase.GetShowTemperature(yValue, report.TemperatureUnitTypeID)[0]));
                    entries.add(entry);
                    // The NaN checks let the first plotted point set both bounds.
                    if (entry.getY() > maxTemp || Double.isNaN(maxTemp)) {
                        maxTemp = entry.getY();
                    }
                    if (entry.getY() < minTemp || Double.isNaN(minTemp)) {
                        minTemp = entry.getY();
                    }
                }

                // The legend label is DeviceID-SerialID, so two reports from the same device stay
                // distinguishable.
                dataSets.add(setData(chart, entries, MultChartColor[i], report.DeviceID + "-" + report.SerialID));
            }

            LineData lineData = new LineData(dataSets);
            // Hides per-point value text, which would crowd a dense time series.
            lineData.setDrawValues(false);
            chart.setData(lineData);

            YAxis leftYAxis = chart.getAxisLeft();
            if (!Double.isNaN(maxTemp) && !Double.isNaN(minTemp)) {
                // Pads the left axis by 10% of the span on each side; min 20 and max 30 give a pad
                // of 1 and an axis of 19 to 31. If every point is equal, the span is 0 and the
                // axis range is left to the chart.
                double minMaxDefference = Math.abs(maxTemp - minTemp);
                if (minMaxDefference > 0) {
                    float defference = (float) (minMaxDefference * 0.1);
                    leftYAxis.setAxisMaximum((float) maxTemp + defference);
                    leftYAxis.setAxisMinimum((float) minTemp - defference);
                }
            }

            // Swaps in the renderer below so that long time labels wrap onto several lines.
            chart.setXAxisRenderer(new myXAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(), chart.getTransformer(YAxis.AxisDependency.LEFT)));
            chart.setMarkerView(new CustomMarkerView(this, R.layout.app_widgets_chart_tip));
            chart.invalidate();
        } catch (Exception e) {
            Log.e(TAG, "LoadChart => " + e.toString());
        }
    }

    private LineDataSet setData(LineChart chart, List<Entry> entries, int lineColor, String label) {
        LineDataSet lineDataSet = new LineDataSet(entries, label);
        lineDataSet.setLineWidth(1f);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setColor(lineColor);
        lineDataSet.setCircleColor(lineColor);
        return lineDataSet;
    }

    /**
     * Popup that shows the time and temperature of a touched point.
     */
    public class CustomMarkerView extends MarkerView {
        private TextView labContent;

        public CustomMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);
            labContent = findViewById(R.id.labContent);
        }

        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            try {
                // X is the seconds offset from ChartBeginTime, as assigned in LoadChart.
                long second = (long) e.getX();
                float temperature = e.getY();
                // The unit label is the one the touched report's Y values are shown in.
                labContent.setText(AppBase.GetString(R.string.l_168) + ":" + AppBase.GetShowDateTime(ChartBeginTime + second * 1000) + "\n" + AppBase.GetString(R.string.l_045) + ":" + temperature + AppBase.GetTemperatureUnit(AppBase.GetShowTemperatureUnitType(_Reports.get(highlight.getDataSetIndex()).TemperatureUnitTypeID)));
            } catch (Exception ex) {

            }
            // Called even when building the text failed, so the marker still lays out.
            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {
            // A negative width and height offset draws the marker above and to the left of the
            // touched point.
            return new MPPointF(-(getWidth()), -getHeight());
        }
    }

    /**
     * X-axis renderer that breaks each label into stacked lines.
     */
    public class myXAxisRenderer extends XAxisRenderer {
        public myXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
            super(viewPortHandler, xAxis, trans);
        }

        @Override
        protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
            // Draws each space-separated part of the label on its own line
            String[] lines = formattedLabel.split(" ");
            for (int i = 0; i < lines.length; i++) {
                // Each part is drawn one text height below the previous one; a label with one
                // space gives two lines.
                float offset = i * mAxisLabelPaint.getTextSize();
                // Every part is shifted 20 pixels right of the tick position.
                Utils.drawXAxisValue(c, lines[i], x + 20, y + offset, mAxisLabelPaint, anchor, angleDegrees);
            }
        }
    }
}
