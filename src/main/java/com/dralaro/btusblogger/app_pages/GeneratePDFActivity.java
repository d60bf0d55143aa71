/*
 * Shows one stored logger report as a temperature line chart and exports it. onCreate reads the
 * report id from the launching intent, LoadData fetches the report on a worker thread, and
 * LoadChart then runs on the UI thread to plot each reading against its list index, keeping the
 * matching timestamps in ChartX for axis labels and the marker view. Generate snapshots the drawn
 * chart, writes PDF and CSV files on another worker thread, and then either offers the files to an
 * email app or posts the report as JSON to a configured URL. _ProgressDialog is shared by loading,
 * generating and uploading, and each of them first dismisses any dialog still showing.
 */
package com.dralaro.btusblogger.app_pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
import com.itextpdf.text.Image;
import com.obvania.bt.AlarmSetting;
import com.obvania.bt.LoggingData;
import com.obvania.utils.StringUtil;
import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.AppConfig;
import com.dralaro.btusblogger.app_code.CsvCache;
import com.dralaro.btusblogger.app_code.Model.Report;
import com.dralaro.btusblogger.app_code.PdfCache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GeneratePDFActivity extends Activity {
  private final String TAG = "GeneratePDF";
  private ImageView btnBack;
  //region 参数
  private LineChart chart;
  private Button btnSubmit;
  private Button btnHttpUpload;

  /**
   * Filled by the loading thread in LoadData and null until then, so LoadChart and Generate return
   * early if they run before it arrives.
   */
  private Report _Report = null;
  /**
   * Set in onCreate from the intent extra and read on the loading thread to pick the report.
   */
  public int ReportId = 0;
  private ProgressDialog _ProgressDialog;

  /**
   * Timestamps of DataList in list order, indexed by a chart entry's x value. LoadChart rebuilds
   * it, and the x-axis formatter and CustomMarkerView read it. It is null before the first chart
   * load, so the formatter returns empty labels.
   */
  private long[] ChartX = null;

  //endregion

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_generate_pdf);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
    StrictMode.setVmPolicy(builder.build());
    builder.detectFileUriExposure();
    //region Event
    btnBack = (ImageView) findViewById(R.id.btnBack);
    btnBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    chart = findViewById(R.id.chart);
    btnSubmit = findViewById(R.id.btnSubmit);
    btnHttpUpload = findViewById(R.id.btnHttpUpload);
    btnSubmit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The button stays disabled for two seconds so repeated taps don't start several
        // generations. It re-enables on a timer, whether or not generation has finished.
        btnSubmit.setEnabled(false);

        Generate(0);

        btnSubmit.postDelayed(new Runnable() {
          @Override
          public void run() {
            btnSubmit.setEnabled(true);
          }
        }, 2000L);
      }
    });
    btnHttpUpload.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Stays disabled until the address dialog is confirmed or cancelled.
        btnHttpUpload.setEnabled(false);

        final EditText txtUploadUrl = new EditText(GeneratePDFActivity.this);
        // Prefills the box with the saved address, or with just the scheme when none is stored.
        if (StringUtil.IsNullOrEmpty(AppConfig.UploadUrl))
          txtUploadUrl.setText("http://");
        else
          txtUploadUrl.setText(AppConfig.UploadUrl);
        AlertDialog.Builder builder = new AlertDialog.Builder(GeneratePDFActivity.this).setTitle(R.string.l_232).setView(txtUploadUrl)
            .setPositiveButton(R.string.l_019, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                String inputUrl = txtUploadUrl.getText().toString();
                if (inputUrl != null) {
                  // The address is stored and persisted before Generate(1) runs, because
                  // UploadFile reads AppConfig.UploadUrl rather than this text box.
                  AppConfig.UploadUrl = inputUrl;
                  AppConfig.SubmitChange();
                }
                GeneratePDFActivity.this.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    Generate(1);
                  }
                });

                btnHttpUpload.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    btnHttpUpload.setEnabled(true);
                  }
                }, 2000L);
              }
            });
        // Cancelling never reaches the positive button's delayed re-enable, so the button is
        // switched back on here.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            btnHttpUpload.setEnabled(true);
          }
        }).show();
      }
    });
    //endregion
    Intent res = getIntent();
    try {
      // The id arrives as a string extra named ReportId. A missing extra or non-numeric text
      // throws, which shows a tip and closes the screen before any loading starts.
      ReportId = Integer.parseInt(res.getExtras().getString("ReportId"));
    } catch (Exception ex) {
      Log.e(TAG, ex.toString());
      AppBase.ShowTips(getString(R.string.l_010));
      finish();
      return;
    }
    LoadData();
  }

  //region 加载数据
  protected void LoadData() {
    try {
      if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
        _ProgressDialog.dismiss();
      }
      _ProgressDialog = new ProgressDialog(this);
      // The dialog is indeterminate and not cancelable, so it stays up until the worker dismisses
      // it.
      _ProgressDialog = ProgressDialog.show(this, "", getString(R.string.l_042), true, false, null);
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            Thread.sleep(1000L);
            _Report = AppBase.getReportHelperInstance().GetReport(ReportId);
            _ProgressDialog.dismiss();
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                try {
                  // A missing report, or one with no readings, closes the screen with a tip. So
                  // LoadChart only runs with a non-empty DataList.
                  if (_Report == null || _Report.DataList == null || _Report.DataList.size() == 0) {
                    AppBase.ShowTips(getString(R.string.l_043));
                    finish();
                  } else LoadChart();
                } catch (Exception ex) {
                }
              }
            });
          } catch (Exception ex) {
            // Any failure while reading the report ends up here: the dialog is dismissed and the
            // screen closes on the UI thread.
            Log.e(TAG, ex.toString());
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
    } catch (Exception err) {
      AppBase.ShowTips(getString(R.string.l_044));
      finish();
    }
  }

  /**
   * Builds the chart from _Report on the UI thread. It styles the axes, fills ChartX and the point
   * list in one pass over DataList, adds alarm lines, then fixes the y range from the gathered
   * extremes.
   */
  private void LoadChart() {
    try {
      if (_Report == null) return;
      chart.setBackgroundColor(Color.WHITE);
      chart.setGridBackgroundColor(Color.WHITE);
      Description description = new Description();
      description.setText("");
      chart.setDescription(description);
      // Leaves space under the axis, where myXAxisRenderer may draw labels that span several
      // lines.
      chart.setExtraBottomOffset(15.0f);
      XAxis xAxis = chart.getXAxis();
      xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
      xAxis.setTextSize(5f);
      // A granularity of 1 keeps labels on whole indices, so each label maps to exactly one ChartX
      // slot.
      xAxis.setGranularity(1f);
      xAxis.setLabelCount(3, false);

      xAxis.setValueFormatter(new ValueFormatter() {//自定义标签
        @Override
        public String getFormattedValue(float value) {
          // Casts the axis value to an index into ChartX: a label at 4.0 shows the time of the
          // fifth reading. An index outside the array is caught, and it gives an empty label, the
          // same as a null ChartX.
          try {
            if (ChartX != null)
              return AppBase.GetShowDateTime(ChartX[(int) value]);
          } catch (Exception ex) {
          }
          return "";
        }
      });

      YAxis rightAxis = chart.getAxisRight();
      rightAxis.setDrawLabels(false);
      rightAxis.setTextSize(5f);
      chart.getAxisLeft().setTextSize(5f);

      // create a dataset and give it a type
      List<ILineDataSet> dataSet = new ArrayList<>();
      List<Entry> entryList = new ArrayList<>();
      // One slot per reading, so ChartX stays aligned with DataList even for readings that produce
      // no point.
      ChartX = new long[_Report.DataList.size()];
      double ChartMax = Double.NaN;
      double ChartMin = Double.NaN;

      {//作业描记录
        int i = 0;
        // Counts mark lines, starting at 1, separately from the reading index i.
        int tIndex = 1;
        for (LoggingData loggingData : _Report.DataList) {
          ChartX[i] = loggingData.getCreateTime();
          // A reading with createTime 0 keeps its index but gets no point and no mark line, which
          // leaves a gap on the x axis.
          if (loggingData.getCreateTime() != 0) {
            try {//温度数据
              // A temperature of -1000 is skipped for the point and the range, but its record can
              // still carry a mark.
              if (loggingData.getTemperature() != -1000) {
                // The point's y is parsed from the first string GetShowTemperature returns. Text
                // that is not a number throws, and only this reading is lost, logged by the catch
                // below.
                entryList.add(new Entry(i, Float.parseFloat(AppBase.GetShowTemperature(loggingData.getTemperature(), _Report.TemperatureUnitTypeID)[0])));
                if (loggingData.getTemperature() > ChartMax || Double.isNaN(ChartMax)) ChartMax = loggingData.getTemperature();
                if (loggingData.getTemperature() < ChartMin || Double.isNaN(ChartMin)) ChartMin = loggingData.getTemperature();
              }
              //Mark
              if (loggingData.getDataTypeID() == LoggingData.DataType.Mark || loggingData.getDataTypeID() == LoggingData.DataType.MarKAlarm) {//Mark点
                // Each mark record gets a vertical green line at its index. Lines are labelled 1,
                // 2, 3 in order of appearance, so the third mark in the list is labelled 3
                // whatever its position.
                LimitLine ll = new LimitLine(i, "" + tIndex);
                ll.setLineWidth(2f);
                ll.setLineColor(Color.GREEN);
                ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                chart.getXAxis().addLimitLine(ll);
                tIndex++;
              }
            } catch (Exception ex) {
              Log.e(TAG, ex.toString());//解析数据时出现异常
            }
          }
          i++;
        }
      }

      // All readings go into one black line, whose legend is a resource string followed by the
      // report's display unit.
      dataSet.add(setData(chart, entryList, Color.BLACK, AppBase.GetString(R.string.l_045) + AppBase.GetTemperatureUnit(AppBase.GetShowTemperatureUnitType(_Report.TemperatureUnitTypeID))));

      {//处理node点
        // Only the first two alarm settings are drawn, as H1/L1 and H2/L2, and later entries are
        // ignored. Each enabled bound that isn't -1000 becomes a dashed horizontal line: red and
        // labelled top left for high, blue and labelled top right for low. It also widens the
        // range so the line stays in view.
        if (_Report.AlarmList != null) {
          if (_Report.AlarmList.size() > 0) {
            AlarmSetting ds = _Report.AlarmList.get(0);
            if (ds.H_Enable && ds.getH() != -1000) {
              setLimitLine(chart, (float) ds.getH(), Color.rgb(255, 0, 0), AppBase.GetString(R.string.l_109) + "H1" + ":" + AppBase.GetShowStringTemperature(ds.getH(), _Report.TemperatureUnitTypeID),
                  LimitLine.LimitLabelPosition.LEFT_TOP);
              if (ds.getH() > ChartMax || Double.isNaN(ChartMax)) ChartMax = ds.getH();
              if (ds.getH() < ChartMin || Double.isNaN(ChartMin)) ChartMin = ds.getH();
            } if (ds.L_Enable && ds.getL() != -1000) {//显示L点
              setLimitLine(chart, (float) ds.getL(), Color.rgb(0, 0, 255), AppBase.GetString(R.string.l_110) + "L1" + ":" + AppBase.GetShowStringTemperature(ds.getL(), _Report.TemperatureUnitTypeID),
                  LimitLine.LimitLabelPosition.RIGHT_TOP);
              if (ds.getL() > ChartMax || Double.isNaN(ChartMax)) ChartMax = ds.getL();
              if (ds.getL() < ChartMin || Double.isNaN(ChartMin)) ChartMin = ds.getL();
            }
          }
          if (_Report.AlarmList.size() > 1) {
            AlarmSetting ds = _Report.AlarmList.get(1);
            if (ds.H_Enable && ds.getH() != -1000) {
              setLimitLine(chart, (float) ds.getH(), Color.rgb(255, 0, 0), AppBase.GetString(R.string.l_109) + "H2" + ":" + AppBase.GetShowStringTemperature(ds.getH(), _Report.TemperatureUnitTypeID),
                  LimitLine.LimitLabelPosition.LEFT_TOP);
              if (ds.getH() > ChartMax || Double.isNaN(ChartMax)) ChartMax = ds.getH();
              if (ds.getH() < ChartMin || Double.isNaN(ChartMin)) ChartMin = ds.getH();
            } if (ds.L_Enable && ds.getL() != -1000) {//显示L点
              setLimitLine(chart, (float) ds.getL(), Color.rgb(0, 0, 255), AppBase.GetString(R.string.l_110) + "L2" + ":" + AppBase.GetShowStringTemperature(ds.getL(), _Report.TemperatureUnitTypeID),
                  LimitLine.LimitLabelPosition.RIGHT_TOP);
              if (ds.getL() > ChartMax || Double.isNaN(ChartMax)) ChartMax = ds.getL();
              if (ds.getL() < ChartMin || Double.isNaN(ChartMin)) ChartMin = ds.getL();
            }
          }
        }
      }//node点

      LineData lineData = new LineData(dataSet);
      lineData.setDrawValues(false);
      lineData.setValueTextSize(5f);
      chart.setData(lineData);
      YAxis yAxis = chart.getAxisLeft();
      if (!(Double.isNaN(ChartMax) || Double.isNaN(ChartMin))) {//设置显示最大最小值
        // The range is gathered from raw values and shown in the unit of the points.
        ChartMax = Double.parseDouble(AppBase.GetShowTemperature(ChartMax, _Report.TemperatureUnitTypeID)[0]);
        ChartMin = Double.parseDouble(AppBase.GetShowTemperature(ChartMin, _Report.TemperatureUnitTypeID)[0]);
        // Pads both ends by a tenth of the span. A display range of 20 to 30 gives m = 10, t = 1
        // and an axis from 19 to 31. A zero span, as with one reading and no alarms, leaves the
        // chart's automatic bounds in place.
        double m = Math.abs(ChartMax - ChartMin);
        if (m > 0) {
          float t = (float) (m * 0.1);
          yAxis.setAxisMaximum(((float) ChartMax) + t);//设置显示最大值
          yAxis.setAxisMinimum(((float) ChartMin) - t);
        }
      }
      // The renderer is installed after the data is set, using the left-axis transformer to
      // position labels.
      chart.setXAxisRenderer(new myXAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(), chart.getTransformer(YAxis.AxisDependency.LEFT)));
      chart.invalidate();
    } catch (Exception ex) {
      Log.e(TAG, "LoadChart => " + ex.toString());
    }
  }

  /**
   * Wraps the entries in a one-pixel line dataset with the given color and legend name, with point
   * circles turned off.
   */
  private LineDataSet setData(LineChart chart, List<Entry> yVals, int color, String name) {
    LineDataSet dataSet = new LineDataSet(yVals, name);
    dataSet.setLineWidth(1.0f);
    dataSet.setDrawCircles(false);
    dataSet.setColor(color);
    dataSet.setCircleColor(color);
    return dataSet;
  }

  /**
   * 添加Limit线
   */
  private void setLimitLine(LineChart chart, float limit, int color, String name, LimitLine.LimitLabelPosition labelPosition) {
    // The raw limit goes through GetShowTemperature, so the line sits in the same display unit as
    // the plotted points. It is added to the left axis, which is the axis the dataset plots
    // against by default.
    LimitLine ll = new LimitLine(Float.parseFloat(AppBase.GetShowTemperature(limit, _Report.TemperatureUnitTypeID)[0]), name);
    ll.setLineWidth(1f);
    ll.setLineColor(color);
    ll.setTextSize(5f);
    ll.enableDashedLine(10f, 10f, 0f);
    ll.setLabelPosition(labelPosition);
    chart.getAxisLeft().addLimitLine(ll);
  }

  /**
   * Captures the chart as it is currently drawn, so it is only meaningful after LoadChart has
   * rendered. The bitmap is copied through an identity-scale matrix, encoded as lossless PNG and
   * recycled, then the bytes are wrapped in an iText Image. Any failure is logged and returns
   * null.
   */
  private Image GetImageGraph() {
    try {
      Bitmap bmp = chart.getChartBitmap();
      Matrix matrix = new Matrix();
      matrix.postScale(1F, 1F);
      bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
      bmp.recycle();
      byte[] byteG = os.toByteArray();
      try {
        os.close();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      return Image.getInstance(byteG);
    } catch (Exception e) {
      Log.e(TAG, "SaveGraph => " + e.toString());
      return null;
    }
  }

  /**
   * Decodes a drawable resource and re-encodes it as PNG bytes. Generate uses it for the two icons
   * passed to PdfCache.
   */
  public byte[] getImageBytes(int Id) {
    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), Id);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
    return baos.toByteArray();
  }

  //自定义XAxis
  public class myXAxisRenderer extends XAxisRenderer {
    public myXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
      super(viewPortHandler, xAxis, trans);
    }

    /**
     * Breaks each label at spaces and draws the pieces on successive lines, one text height apart,
     * all shifted 20 pixels right. A date and time joined by one space, for example, becomes two
     * lines.
     */
    @Override
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
      String[] str = formattedLabel.split(" ");
      for (int i = 0; i < str.length; i++) {
        Utils.drawXAxisValue(c, str[i], x + 20, y + (i * mAxisLabelPaint.getTextSize()), mAxisLabelPaint, anchor,
            angleDegrees);
      }
    }
  }

  //endregion

  //region PDF
  public void Generate(int openType) {
    // Uses openType to choose the follow-up: 0 opens the email chooser and any other value
    // uploads.
    try {
      if (_Report == null) return;
      // Nothing is exported until a report with readings has loaded.
      if (_Report.DataList == null || _Report.DataList.size() == 0) return;
      if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
        _ProgressDialog.dismiss();
      }
      _ProgressDialog = new ProgressDialog(this);
      _ProgressDialog = ProgressDialog.show(this, "", getString(R.string.l_021), true, false, null);
      // The chart bitmap and both icons are read here on the UI thread before the worker starts,
      // so the worker only handles byte arrays.
      final byte[] chart = GetImageGraph().getOriginalData();//获取图表
      final byte[] alarmX = getImageBytes(R.mipmap.x);
      final byte[] alarmY = getImageBytes(R.mipmap.v);
      // The worker dismisses this dialog, not a later one that UploadFile shows.
      final ProgressDialog generateDialog = _ProgressDialog;
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            // Writes the PDF, then the CSV. An exception in either one skips the email or upload
            // step, is logged, and still reaches the dismiss below.
            PdfCache pdfCache = new PdfCache(_Report.Mac, _Report.SerialID, (byte[]) null, chart, alarmX, alarmY);
            pdfCache.GeneratePDF(_Report);
            CsvCache csvCache = new CsvCache(_Report.Mac, _Report.SerialID);
            csvCache.SaveCSV(_Report);
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // Runs on the UI thread because both branches start an activity or show dialogs.
                if (openType == 0) {
                  OpenEmailApp(_Report);
                } else {
                  UploadFile(_Report);
                }
              }
            });
          } catch (Exception ex) {
            Log.e(TAG, "Generate => " + ex.toString());
          }
          generateDialog.dismiss();
        }
      }).start();
    } catch (Exception ex) {
      Log.e(TAG, "Generate => " + ex.toString());
    }
  }

  /**
   * 使用系统自带的应用板块打开发送邮件
   */
  public void OpenEmailApp(Report report) {
    try {
      String cacheReportFolderPath = AppBase.CacheFolderPath + "ReportFiles" + File.separator; //文件路径
      // The subject keeps the part of the display date-time before the first space and strips
      // slashes, so a slash-separated date becomes digits only.
      String deviceTitle = report.DeviceName + "(" + report.DeviceID + ") -- " + AppBase.GetShowDateTime(new Date().getTime()).split(" ")[0].replace("/", "");
      // File names combine the MAC with colons removed and the serial id, the same scheme
      // UploadFile computes.
      String pdfFilePath = cacheReportFolderPath + "Pdf_" + report.Mac.replace(":", "") + "_" + report.SerialID + ".pdf";
      String csvFilePath = cacheReportFolderPath + "Csv_" + report.Mac.replace(":", "") + "_" + report.SerialID + ".csv";
      Intent emailIntent = new Intent("android.intent.action.SEND_MULTIPLE");
      Uri data = Uri.parse("mailto:" + "");
      emailIntent.setData(data);
      emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
      emailIntent.putExtra(Intent.EXTRA_SUBJECT, deviceTitle);//邮件title
      ArrayList<Uri> uris = new ArrayList<Uri>();
      File file = new File(pdfFilePath);
      // A file that does not exist is left out without notice, so the chooser can open with one
      // attachment or none.
      if (file.exists()) {
        uris.add(Uri.fromFile(file));
      }
      File file2 = new File(csvFilePath);
      if (file2.exists()) {
        uris.add(Uri.fromFile(file2));
      }
      emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
      emailIntent.setType("text/plain");//邮件内容
      startActivity(Intent.createChooser(emailIntent, getString(R.string.l_088)));
    } catch (Exception ex) {
      Log.e(TAG, "OpenEmailApp =>  " + ex.toString());
      AppBase.ShowTips(getString(R.string.l_089));
    }
  }

  /**
   * Replaces the generating dialog with its own. A worker thread then sends the report object,
   * serialized by fastjson, as the UTF-8 POST body to AppConfig.UploadUrl.
   */
  public void UploadFile(Report report) {
    try {
      if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
        _ProgressDialog.dismiss();
      }
      _ProgressDialog = new ProgressDialog(this);
      _ProgressDialog = ProgressDialog.show(this, "", getString(R.string.l_021), true, false, null);

      String cacheReportFolderPath = AppBase.CacheFolderPath + "ReportFiles" + File.separator; //文件路径
      String pdfFilePath = cacheReportFolderPath + "Pdf_" + report.Mac.replace(":", "") + "_" + report.SerialID + ".pdf";
      String csvFilePath = cacheReportFolderPath + "Csv_" + report.Mac.replace(":", "") + "_" + report.SerialID + ".csv";
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            //---------------建立连接--------------------------
            URL url = new URL(AppConfig.UploadUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            //设定请求的方法，默认是GET
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            //设定是否使用缓存
            connection.setUseCaches(false);
            // Request method, output and cache flags must be set before this call, because the
            // connection cannot be reconfigured once it is open.
            connection.connect();//注意此行代码必须在设置完请求头和请求编码之后才能调用，否则报错。

            String json = JSON.toJSONString(report);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
            writer.write(json);
            writer.close();

            // Only status 200 counts as success: the response body is read into the log and a
            // dialog is shown. Any other status skips both messages and only reaches the dismiss
            // below.
            if (connection.getResponseCode() == 200) {
              InputStream in = connection.getInputStream();
              Log.i(TAG, "UploadFile: " + is2String(in));
              _ProgressDialog.dismiss();
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  AppBase.ShowDialog(GeneratePDFActivity.this, "正常にアップロード");
                }
              });
              return;
            }

          } catch (Exception ex) {
            Log.e(TAG, "uploadFile =>  " + ex.toString());
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                AppBase.ShowTips("アップロードに失敗しました");
              }
            });
          }
          _ProgressDialog.dismiss();
        }
      }).start();
    } catch (Exception ex) {
      Log.e(TAG, "uploadFile =>  " + ex.toString());
      AppBase.ShowTips("アップロードに失敗しました");
    }
  }

  /**
   * Reads the stream as UTF-8 line by line, joins lines with no separator and trims the result. A
   * read error is logged and returns an empty string.
   */
  public String is2String(InputStream is) {
    try {
      BufferedReader waterReader = new BufferedReader(new InputStreamReader(is, "utf-8"));
      StringBuilder waterBuilder = new StringBuilder();
      String waterBuff;
      while (null != (waterBuff = waterReader.readLine())) {
        waterBuilder.append(waterBuff);
      }
      return waterBuilder.toString().trim();
    } catch (Exception e) {
      Log.e(TAG, "is2String: " + e.toString());
    }
    return "";

  }
  //endregion

  //region 鼠标事件

  /**
   * MarkView
   */
  public class CustomMarkerView extends MarkerView {
    /**
     * Filled from the marker's layout and rewritten each time a point is highlighted.
     */
    private TextView labContent;

    public CustomMarkerView(Context context, int layoutResource) {
      super(context, layoutResource);
      labContent = (TextView) findViewById(R.id.labContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {//用于刷新点数据
      try {
        long t = (long) e.getX();
        float y = e.getY();
        labContent.setText(AppBase.GetString(R.string.l_168) + ":" + AppBase.GetShowDateTime(ChartX[(int) t]) + "\n" + AppBase.GetString(R.string.l_045) + ":" + y + AppBase.GetTemperatureUnit(AppBase.GetShowTemperatureUnitType(_Report.TemperatureUnitTypeID)));
      } catch (Exception ex) {
      }

      super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {//托动位置
      return new MPPointF(-(getWidth() / 2), -getHeight());
    }
  }
  //endregion
}
