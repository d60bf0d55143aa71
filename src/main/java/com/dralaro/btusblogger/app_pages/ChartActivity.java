/*
 * Shows one stored report as a temperature line chart. onCreate reads the report id from the
 * intent, and LoadData fetches the report on a worker thread behind a progress dialog. LoadChart
 * then builds the chart on the UI thread: one series of readings, green vertical lines at marked
 * rows, and dashed horizontal lines for up to two alarm settings. It also pads the left axis range
 * and installs a renderer and a marker. ChartX is filled in LoadChart and maps each point's x
 * index back to a timestamp for the axis labels and the marker text.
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.Model.Report;

import java.util.ArrayList;
import java.util.List;

public class ChartActivity extends Activity {
    private final String TAG = "ChartActivity";
    private LineChart chart;
    private Dialog _AlertDialog;
    private ProgressDialog _ProgressDialog;
    private ImageView btnBack;
    /**
     * Written by the worker thread in LoadData, then read on the UI thread by LoadChart,
     * setLimitLine and the marker.
     */
    private Report _Report = null;
    public int ReportId = 0;
    /**
     * Timestamps indexed like the report's data rows. It stays null until LoadChart runs, and the
     * axis formatter returns an empty label while it is null.
     */
    private long [] ChartX =null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chart);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        chart = (LineChart) findViewById(R.id.chart);
        // The id arrives as a string extra; missing extras or non-numeric text throw here, which
        // shows a tip and closes the screen before any loading starts.
        try {
            //获得返回的数据
            ReportId = Integer.parseInt(this.getIntent().getExtras().getString("ReportId"));

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            AppBase.ShowTips(getString(R.string.l_010));
            finish();
            return;
        }
        LoadData();
    }

    /**
     * Load Data
     */
    protected void LoadData() {
        try {
            // A dialog still showing from an earlier call is dismissed first, so only one stays on
            // screen.
            if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
                _ProgressDialog.dismiss();
            }
            ProgressDialog pd = new ProgressDialog(this);
            // show() is the static factory, so the dialog it creates and shows is the one kept for
            // dismissal. It is indeterminate and cannot be cancelled by the user.
            _ProgressDialog = pd.show(this, "", this.getString(R.string.l_042), true, false, null);
            final Thread initthread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The report is loaded only after a fixed one-second pause.
                        Thread.sleep(1000);
                        _Report = AppBase.getReportHelperInstance().GetReport(ReportId);
                        // This dismiss runs on the worker thread before the UI callback; an
                        // exception in GetReport dismisses it in the catch below.
                        _ProgressDialog.dismiss();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    // A missing report or one without data rows closes the screen
                                    // with a message instead of drawing an empty chart.
                                    if (_Report == null || _Report.DataList == null || _Report.DataList.size() == 0) {
                                        Toast.makeText(ChartActivity.this, R.string.l_043, Toast.LENGTH_SHORT).show();
                                        ChartActivity.this.finish();
                                        return;
                                    }
                                    LoadChart();
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception ex) {
                        Log.e(TAG, ex.toString());
                        _ProgressDialog.dismiss();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(ChartActivity.this, R.string.l_044, Toast.LENGTH_SHORT).show();
                                ChartActivity.this.finish();
                            }
                        });
                    }
                }
            });
            initthread.start();

        } catch (Exception e) {
            Toast.makeText(ChartActivity.this, R.string.l_044, Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    /**
     * Load Chart
     */
    private void LoadChart() {
        try {
            if (_Report == null)
                return;
            //设置背景颜色
            chart.setBackgroundColor(Color.WHITE);
            chart.setGridBackgroundColor(Color.WHITE);
            Description d = new Description();
            d.setText("");
            chart.setDescription(d);
            //设置底部留出空间
            chart.setExtraBottomOffset(15);
            //设置X轴
            XAxis x = chart.getXAxis();
            x.setPosition(XAxis.XAxisPosition.BOTTOM);
            // Granularity 1 keeps labels on whole x values, which are the row indices used to look
            // up ChartX; at most 6 labels are asked for, and their count is not forced.
            x.setGranularity(1f);
            x.setLabelCount(6, false);
            x.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    try {
                        // An index outside ChartX throws, which is caught and gives an empty
                        // label.
                        if (ChartX != null)
                            return AppBase.GetShowDateTime(ChartX[(int) value]);
                    } catch (Exception ex) {

                    }
                    return "";
                }
            });
            //设置Y轴
            YAxis y = chart.getAxisRight();
            y.setDrawLabels(false);
            y.setDrawGridLines(false);
            y.setDrawAxisLine(false);
            List<ILineDataSet> Series = new ArrayList<>();

            List<Entry> values = new ArrayList<>();
            // NaN means no value seen yet, and every comparison also tests isNaN, so the first
            // value found sets both bounds.
            double MaxData = Double.NaN;
            double MinData = Double.NaN;
            // Every row gets a ChartX slot, and each entry uses its row index as x, so x values
            // and ChartX indices line up even when rows are skipped.
            ChartX = new long[_Report.DataList.size()];
            int MarKIndex = 1;
            for (int i = 0; i < _Report.DataList.size(); i++) {
                LoggingData ld = _Report.DataList.get(i);
                ChartX[i] = ld.getCreateTime();
                // Rows with a creation time of zero add no point and no mark, which leaves a gap
                // in the line at that index.
                if (ld.getCreateTime() != 0) {
                    try {
                        // Readings equal to -1000 are left out of both the series and the range.
                        if (ld.getTemperature() != -1000) {
                            // The plotted value is the converted display temperature, while
                            // MaxData and MinData track the raw reading; the range is converted
                            // before it is set on the axis.
                            values.add(new Entry(i, Float.parseFloat(AppBase.GetShowTemperature(ld.getTemperature(),_Report.TemperatureUnitTypeID)[0])));
                            if (ld.getTemperature() > MaxData || Double.isNaN(MaxData)) {
                                MaxData = ld.getTemperature();
                            }
                            if (ld.getTemperature() < MinData || Double.isNaN(MinData)) {
                                MinData = ld.getTemperature();
                            }
                        }
                        // Mark and MarKAlarm rows get a green vertical line at their index,
                        // numbered from 1 in row order; for example, marks on rows 3 and 7 are
                        // labelled 1 and 2.
                        if (ld.getDataTypeID() == LoggingData.DataType.Mark || ld.getDataTypeID() == LoggingData.DataType.MarKAlarm) {
                            LimitLine ll1 = new LimitLine(i, MarKIndex+"");
                            ll1.setLineWidth(2f);
                            ll1.setLineColor(Color.GREEN);
                            ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                            chart.getXAxis().addLimitLine(ll1);
                            MarKIndex++;
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, ex.toString());
                    }
                }
            }

            // The series label is the l_045 text followed by the unit the points are shown in.
            Series.add(setData(chart, values, Color.BLACK, AppBase.GetString(R.string.l_045) + AppBase.GetTemperatureUnit(AppBase.GetShowTemperatureUnitType(_Report.TemperatureUnitTypeID))));

            //画线
            if (_Report.AlarmList != null) {
                if (_Report.AlarmList.size() > 0) {
                    AlarmSetting asg = _Report.AlarmList.get(0);
                    if (asg.H_Enable && asg.getH() != -1000) {
                        // The limit line and its label show the threshold converted as the
                        // points are.
                        setLimitLine(chart, (float) asg.getH(), Color.rgb(255, 0, 0), AppBase.GetString(R.string.l_109) + "H1:" + AppBase.GetShowStringTemperature(asg.getH(),_Report.TemperatureUnitTypeID), LimitLine.LimitLabelPosition.LEFT_TOP);
                        if (asg.getH() > MaxData || Double.isNaN(MaxData)) {
                            MaxData = asg.getH();
                        }
                        if (asg.getH() < MinData || Double.isNaN(MinData)) {
                            MinData = asg.getH();
                        }
                    }
                    if (asg.L_Enable && asg.getL() != -1000) {
                        setLimitLine(chart, (float) asg.getL(), Color.rgb(0, 0, 255), AppBase.GetString(R.string.l_110) + "L1:" + AppBase.GetShowStringTemperature(asg.getL(),_Report.TemperatureUnitTypeID), LimitLine.LimitLabelPosition.RIGHT_TOP);
                        if (asg.getL() > MaxData || Double.isNaN(MaxData)) {
                            MaxData = asg.getL();
                        }
                        if (asg.getL() < MinData || Double.isNaN(MinData)) {
                            MinData = asg.getL();
                        }
                    }
                }
                if (_Report.AlarmList.size() > 1) {
                    AlarmSetting asg2 = _Report.AlarmList.get(1);
                    if (asg2.H_Enable && asg2.getH() != -1000) {
                        setLimitLine(chart, (float) asg2.getH(), Color.rgb(255, 0, 0), AppBase.GetString(R.string.l_109) + "H2:" + AppBase.GetShowStringTemperature(asg2.getH(),_Report.TemperatureUnitTypeID), LimitLine.LimitLabelPosition.LEFT_TOP);
                        if (asg2.getH() > MaxData || Double.isNaN(MaxData)) {
                            MaxData = asg2.getH();
                        }
                        if (asg2.getH() < MinData || Double.isNaN(MinData)) {
                            MinData = asg2.getH();
                        }
                    }
                    if (asg2.L_Enable && asg2.getL() != -1000) {
                        setLimitLine(chart, (float) asg2.getL(), Color.rgb(0, 0, 255), AppBase.GetString(R.string.l_110) + "L2:" + AppBase.GetShowStringTemperature(asg2.getL(),_Report.TemperatureUnitTypeID), LimitLine.LimitLabelPosition.RIGHT_TOP);
                        if (asg2.getL() > MaxData || Double.isNaN(MaxData)) {
                            MaxData = asg2.getL();
                        }
                        if (asg2.getL() < MinData || Double.isNaN(MinData)) {
                            MinData = asg2.getL();
                        }
                    }
                }
            }
            LineData lineData = new LineData(Series);
            lineData.setDrawValues(false);
            // Data is set before the axis bounds and the renderer, and invalidate() at the end
            // redraws with all of them.
            chart.setData(lineData);

            YAxis AxisLeft = chart.getAxisLeft();
            // Both bounds are converted to display units before padding. For example, a converted
            // range of 20 to 30 gives a spread of 10, a padding of 1 and an axis from 19 to 31.
            if (!Double.isNaN(MaxData) && !Double.isNaN(MinData)) {
                MaxData = Double.parseDouble(AppBase.GetShowTemperature(MaxData, _Report.TemperatureUnitTypeID)[0]);
                MinData = Double.parseDouble(AppBase.GetShowTemperature(MinData, _Report.TemperatureUnitTypeID)[0]);
                double c = Math.abs(MaxData - MinData);
                // With no spread, such as a single reading and no thresholds, no bounds are set
                // and the chart scales the axis itself.
                if (c > 0) {
                    float padding = (float) (c * 0.1);
                    AxisLeft.setAxisMaximum((float) MaxData + padding);
                    AxisLeft.setAxisMinimum((float) MinData - padding);
                }
            }

            // The renderer shares the chart's view port, X axis and left-axis transformer, so
            // labels are placed where the default renderer would place them.
            chart.setXAxisRenderer(new myXAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(), chart.getTransformer(YAxis.AxisDependency.LEFT)));

            CustomMarkerView customMarkerView = new CustomMarkerView(this, R.layout.app_widgets_chart_tip);
            chart.setMarkerView(customMarkerView);

            chart.invalidate();
        } catch (Exception ex) {
            Log.e(TAG, "LoadChart => " + ex.toString());
        }

    }

    /**
     * Builds one thin line without point circles; the circle colour is set, but circles are turned
     * off.
     */
    private LineDataSet setData(LineChart chart, List<Entry> list, int color, String title) {
        LineDataSet dataSet = new LineDataSet(list, title);
        dataSet.setLineWidth(1f);
        dataSet.setDrawCircles(false);
        dataSet.setColor(color);
        dataSet.setCircleColor(color);
        return dataSet;
    }

    /**
     * Takes a threshold in raw units and converts it the same way as the plotted points, so the
     * line meets the data at the matching value. The line is dashed, 10 drawn and 10 blank.
     */
    private void setLimitLine(LineChart chart, float limit, int color, String title, LimitLine.LimitLabelPosition labelPos) {
        LimitLine btmLine = new LimitLine(Float.parseFloat(AppBase.GetShowTemperature(limit, _Report.TemperatureUnitTypeID)[0]), title);
        btmLine.setLineWidth(1f);
        btmLine.setLineColor(color);
        btmLine.enableDashedLine(10f, 10f, 0f);
        btmLine.setLabelPosition(labelPos);
        chart.getAxisLeft().addLimitLine(btmLine);
    }

    public class CustomMarkerView extends MarkerView {
        /**
         * This initializer runs after super() has inflated the marker layout, and findViewById
         * resolves to the marker view's own method, so labContent is looked up inside that layout.
         */
        private TextView labContent = (TextView) findViewById(R.id.labContent);

        public CustomMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);
        }

        // callbacks every time the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            try {
                // x is the row index used to read ChartX; y is already in display units.
                long x = (long) e.getX();
                float y = e.getY();
                // The unit suffix is the one the points are shown in.
                labContent.setText(AppBase.GetString(R.string.l_168) + ":" + AppBase.GetShowDateTime(ChartX[(int)x]) + "\n" + AppBase.GetString(R.string.l_045) + ":" + y+AppBase.GetTemperatureUnit(AppBase.GetShowTemperatureUnitType(_Report.TemperatureUnitTypeID)));
            } catch (Exception ex) {

            }


            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {
            // Negative width and height place the marker's bottom-right corner on the touched
            // point, so the box is drawn above and to the left of it.
            return new MPPointF(-getWidth(), -getHeight());
        }
    }

    public class myXAxisRenderer extends XAxisRenderer {

        public myXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
            super(viewPortHandler, xAxis, trans);
        }

        @Override
        protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
            // Each space-separated part of a label is drawn on its own line. For a label "A B", A
            // is drawn at y and B one text height lower, both 20 pixels to the right of the tick.
            String[] lines = formattedLabel.split(" ");

            for (int i = 0; i < lines.length; i++) {
                float vOffset = i * mAxisLabelPaint.getTextSize();
                Utils.drawXAxisValue(c, lines[i], x + 20, y + vOffset, mAxisLabelPaint, anchor, angleDegrees);
            }
        }
    }
}
