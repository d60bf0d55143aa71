/*
 * Builds a cached PDF report for one logger, keyed by MAC and serial id, from a Report and
 * caller-supplied image bytes, and lists the reports already cached. GeneratePDF is the entry
 * point. It stores the report, cuts its readings into chunks of 480 per data page and picks the
 * unit label. It then has GeneratePDF_Summary fill the summary template and GeneratePDF_Data fill
 * one data template per chunk, each into memory, and merges them with PdfCopy into the file named
 * by GetFilePath. The two builders read fields that only GeneratePDF sets, so it must run first;
 * GetFileNames reverses the file naming.
 */
package com.dralaro.btusblogger.app_code;

import android.util.Log;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.obvania.bt.AlarmSetting;
import com.obvania.bt.LoggingData;
import com.obvania.bt.TemperatureUnitType;
import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.Model.Report;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Instance fields carry the report, the page count, the chunks and the unit label from GeneratePDF
 * to the page builders, so one instance holds the state of one build at a time.
 */
public class PdfCache {
    private final String TAG = "PdfCache";

    /**
     * MAC address as passed in; colons are stripped when it becomes part of the file name.
     */
    private String Mac;
    /**
     * Serial id placed after the MAC in the file name; GetFileNames can only recover it when it
     * contains no underscore.
     */
    private String SerialId;

    /**
     * Unit label for the data page column headers; GeneratePDF overwrites this initial value in
     * both branches before it calls GeneratePDF_Data.
     */
    private String TemperatureUnit = "\u00b0C";

    /**
     * Image bytes drawn onto template fields; a null array skips that image, and the two alarm
     * images are used only when both are non-null.
     */
    private byte[] PdfLogo = null;
    private byte[] PdfChart = null;
    private byte[] PdfChartAlarmX = null;
    private byte[] PdfChartAlarmV = null;
    /**
     * Total page count including the summary page; it stays 1 on a fresh instance until
     * GeneratePDF sees at least one reading.
     */
    private int Pdf_PageSize = 1;
    /**
     * Readings cut into consecutive chunks of at most 480, one chunk per data page, with index 0
     * becoming page 2.
     */
    private List<LoggingData>[] TerminalDatas = null;
    /**
     * Readings per column on a data page; with five columns a page holds 96 × 5 = 480 readings.
     */
    private final int Pdf_Row_Size = 96;

    /**
     * Column count per data page, matching the txtList1 to txtList5 fields that GeneratePDF_Data
     * fills.
     */
    private final int Pdf_Column_Size = 5;

    /**
     * Report being rendered; set by GeneratePDF and read by both page builders and by
     * DrawingTable.
     */
    private Report _Report;
    /**
     * Cache folder shared by GetFilePath and GetFileNames, computed once when the class loads.
     */
    private static final String FolderPath = AppBase.CacheFolderPath + "ReportFiles" + File.separator;

    /**
     * The MAC and serial decide the output path; the four arrays are the images placed on the
     * pages.
     */
    public PdfCache(String mac, String serialId, byte[] logo, byte[] chart, byte[] chartAlarmX, byte[] chartAlarmV) {
        this.Mac = mac;
        this.SerialId = serialId;
        this.PdfLogo = logo;
        this.PdfChart = chart;
        this.PdfChartAlarmX = chartAlarmX;
        this.PdfChartAlarmV = chartAlarmV;
    }


    /**
     * Creates the cache folder if absent and returns the report path, e.g. MAC AA:BB:CC:DD:EE:FF
     * with serial 123 gives FolderPath + Pdf_AABBCCDDEEFF_123.pdf. Returns null if anything
     * throws, such as a null Mac.
     */
    public String GetFilePath() {
        try {
            File file = new File(FolderPath);
            if (!file.exists()) {
                // mkdir makes only the last folder level, so the cache folder above it must
                // already exist; its result is not checked.
                file.mkdir();
            }
            return FolderPath + "Pdf_" + this.Mac.replace(":", "") + "_" + this.SerialId + ".pdf";
        } catch (Exception ex) {
            Log.e(TAG, "GetFilePath:" + ex.toString());
            return null;
        }
    }


    /**
     * Builds the whole report and writes it to GetFilePath(); returns true once the merged
     * document is closed, and false after any exception, which is logged.
     */
    public boolean GeneratePDF(Report report) {
        FileOutputStream fos = null;
        try {
            this._Report = report;

            // With no readings, Pdf_PageSize and TerminalDatas keep their current values; on a
            // fresh instance that means one page and no data pages.
            if (_Report.TotalCount > 0) {
                // One summary page plus ceil(TotalCount / 480) data pages: 1000 readings give 1000
                // % 480 = 40 > 0, so 1000 / 480 + 2 = 4 pages, while 960 readings give 960 / 480 +
                // 1 = 3.
                Pdf_PageSize = (_Report.TotalCount % (Pdf_Row_Size * Pdf_Column_Size) > 0) ? (_Report.TotalCount / (Pdf_Row_Size * Pdf_Column_Size) + 2) : (_Report.TotalCount / (Pdf_Row_Size * Pdf_Column_Size) + 1);
                // One chunk per data page, hence one less than the total page count.
                TerminalDatas = new List[Pdf_PageSize - 1];
                for (int i = 0; i < TerminalDatas.length; i++) {
                    int startIndex = i * (Pdf_Row_Size * Pdf_Column_Size);
                    // Each chunk takes 480 readings except the last, which takes the remainder;
                    // for 1000 readings the chunks hold 480, 480 and 40.
                    int getCount = _Report.TotalCount - startIndex > (Pdf_Row_Size * Pdf_Column_Size) ? (Pdf_Row_Size * Pdf_Column_Size) : _Report.TotalCount - startIndex;
                    List<LoggingData> tempList = new ArrayList<LoggingData>();
                    for (int j = startIndex; j < startIndex + getCount; j++) {
                        // DataList must hold at least TotalCount entries, or get throws and the
                        // whole build returns false.
                        tempList.add(_Report.DataList.get(j));
                    }
                    TerminalDatas[i] = tempList;
                }

            }

            // Data pages label their columns in the unit their values are shown in.
            if (AppBase.GetShowTemperatureUnitType(_Report.TemperatureUnitTypeID) == TemperatureUnitType.F) {
                TemperatureUnit = "℉";
            } else {
                TemperatureUnit = "℃";
            }

            String pdfLanguage = AppBase.AppLanguage;
            // Outside zh-CN the single-character unit signs are replaced by a degree sign followed
            // by the letter.
            if(!"zh-CN".equals(pdfLanguage)) {
                TemperatureUnit = TemperatureUnit.replace("℃" , "\u00B0" + "C");
                TemperatureUnit = TemperatureUnit.replace("℉" , "\u00B0" + "F");
            }

            // The summary must succeed: a null return makes toByteArray below throw, so the build
            // ends with false.
            ByteArrayOutputStream outStream_Summary = GeneratePDF_Summary();
            ByteArrayOutputStream[] outStream_Data = null;

            // With PDFShowData off no data pages are built and the file holds only the summary.
            if (AppConfig.PDFShowData) {
                outStream_Data = GeneratePDF_Data();
            }

            //合并文件
            fos = new FileOutputStream(GetFilePath());
            // A null path from GetFilePath has already made the stream constructor throw before
            // this point.
            Document doc = new Document();
            // PdfCopy appends the pages of each reader in the order addDocument is called, so the
            // summary stays first and the data pages follow in chunk order.
            PdfCopy copy = new PdfCopy(doc, fos);
            doc.open();

            PdfReader reader;

            reader = new PdfReader(outStream_Summary.toByteArray());
            doc.newPage();
            copy.addDocument(reader);

            // A null array, from data being turned off or from a failed GeneratePDF_Data, leaves
            // only the summary in the file.
            if (outStream_Data != null) {
                for (int i = 0; i < outStream_Data.length; i++) {
                    reader = new PdfReader(outStream_Data[i].toByteArray());
                    doc.newPage();
                    copy.addDocument(reader);
                }
            }

            // Closing the document flushes PdfCopy and finishes the file.
            doc.close();
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "GeneratePDF: " + ex.toString());
            try {
                if (fos != null) fos.close();
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Fills the summary template from _Report and returns the flattened PDF in memory, or null
     * after a logged exception. Needs _Report and Pdf_PageSize from GeneratePDF.
     */
    public ByteArrayOutputStream GeneratePDF_Summary() {
        try {
            // The template is read from the classpath on each call, and the reader consumes this
            // stream.
            InputStream inputFile = this.getClass().getResourceAsStream("/assets/template_summary_ja_JP.pdf");

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            PdfReader reader = new PdfReader(inputFile);
            // The stamper writes the edited template into os only when it is closed at the end.
            PdfStamper stamper = new PdfStamper(reader, os);

            AcroFields form = stamper.getAcroFields();


            // Each image is fitted inside the first widget rectangle of its named field, keeping
            // its aspect ratio, and anchored at that rectangle's bottom-left corner on the overlay
            // of the field's page.
            if (PdfLogo != null) {
                int pagenumber = form.getFieldPositions("ImageLogo_af_image").get(0).page;
                Rectangle rect = form.getFieldPositions("ImageLogo_af_image").get(0).position;
                float x = rect.getLeft();
                float y = rect.getBottom();
                Image img = Image.getInstance(PdfLogo);
                PdfContentByte cb = stamper.getOverContent(pagenumber);
                img.scaleToFit(rect.getWidth(), rect.getHeight());
                img.setAbsolutePosition(x, y);
                cb.addImage(img);
            }

            // Which alarm image is drawn depends on Status: 1 picks PdfChartAlarmX, any other
            // value PdfChartAlarmV.
            if (this.PdfChartAlarmV != null && this.PdfChartAlarmX != null) {
                int pagenumber = form.getFieldPositions("ImageAlarm_af_image").get(0).page;
                Rectangle rect = form.getFieldPositions("ImageAlarm_af_image").get(0).position;
                float x = rect.getLeft();
                float y = rect.getBottom();
                Image img = Image.getInstance(_Report.Status == 1 ? PdfChartAlarmX : PdfChartAlarmV);
                PdfContentByte cb = stamper.getOverContent(pagenumber);
                img.scaleToFit(rect.getWidth(), rect.getHeight());
                img.setAbsolutePosition(x, y);
                cb.addImage(img);
            }
            if (this.PdfChart != null) {
                int pagenumber = form.getFieldPositions("ImageChart_af_image").get(0).page;
                Rectangle rect = form.getFieldPositions("ImageChart_af_image").get(0).position;
                float x = rect.getLeft();
                float y = rect.getBottom();
                Image img = Image.getInstance(PdfChart);
                PdfContentByte cb = stamper.getOverContent(pagenumber);
                img.scaleToFit(rect.getWidth(), rect.getHeight());
                img.setAbsolutePosition(x, y);
                cb.addImage(img);
            }

            form.setField("txtDeviceID", _Report.DeviceID);
            form.setField("txtAppVersion", "App(Android):v" + AppBase.AppVersion);


            // Status 1 shows the l_076 text; any other value shows a fixed literal.
            form.setField("txtAlarm",_Report.Status == 1 ?  AppBase.GetString(R.string.l_076):"正常");
            form.setField("txtCreateTime", AppBase.GetShowDateTime(new Date().getTime()));
            form.setField("txtNote", String.format(AppBase.GetString(R.string.l_214), AppBase.GetShowTimeZone(AppBase.GetAppTimeZone())));

            form.setField("txtDeviceType", AppBase.GetDeviceType(_Report.DeviceTypeID));
            form.setField("txtDeviceID2", _Report.DeviceID);
            // StartDelay is divided by 60 with integer division, so 150 shows as 2.
            form.setField("txtStartDelay", (_Report.StartDelay / 60) + " " + AppBase.GetString(R.string.l_092));

            form.setField("txtDescription", _Report.Description);
            form.setField("txtFirmwareVersion", _Report.Version);
            form.setField("txtLogInterval", _Report.LoggingInterval + " " + AppBase.GetString(R.string.l_093));
            form.setField("txtFirstPoint", AppBase.GetShowDateTime(_Report.BeginTime));
            form.setField("txtStopTime", AppBase.GetShowDateTime(_Report.EndTime));
            form.setField("txtNumberOfPoints", "" + _Report.TotalCount);
            // TotalTime is cast to int before formatting, dropping any fraction.
            form.setField("txtTripLength", AppBase.GetTimeSpanString((int) _Report.TotalTime));

            // RecordStatus 1 to 6 map to their own strings; any other value, including 0, keeps
            // l_096.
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
            }
            else if (_Report.RecordStatus == 6) {
                stopMode = AppBase.GetString(R.string.l_264);
            }
            form.setField("txtStopMode", stopMode);
            // Max, min, average and MKT are all formatted in the report's own temperature unit.
            form.setField("txtMax", AppBase.GetShowStringTemperature(_Report.T_Max, _Report.TemperatureUnitTypeID));
            form.setField("txtMin", AppBase.GetShowStringTemperature(_Report.T_Min, _Report.TemperatureUnitTypeID));
            form.setField("txtAverage", AppBase.GetShowStringTemperature(_Report.T_Average, _Report.TemperatureUnitTypeID));
            form.setField("txtMKT", AppBase.GetShowStringTemperature(_Report.MKT, _Report.TemperatureUnitTypeID));
            //开始模式
            if (_Report.StartMode == 1) {
                form.setField("txtStartMode", AppBase.GetString(R.string.l_094));
            } else if (_Report.StartMode == 2) {
                form.setField("txtStartMode", AppBase.GetString(R.string.l_249));
            } else {
                form.setField("txtStartMode", AppBase.GetString(R.string.l_095));
            }
            //Mark data
            form.setField("txtMark1", "N/A");
            form.setField("txtMark2", "");
            form.setField("txtMark3", "");
            form.setField("txtMark4", "");
            form.setField("txtMark5", "");
            form.setField("txtMark6", "");
            // Up to six marks are shown, numbered from 1, each as date-time and temperature; marks
            // past the sixth are not printed.
            List<LoggingData> markList = _Report.GetMarks();
            if (markList != null && markList.size() > 0) {
                if (markList.size() > 0) {
                    String stringData = "1." + AppBase.GetShowDateTime(markList.get(0).getCreateTime()) + " " + AppBase.GetShowStringTemperature(markList.get(0).getTemperature(), _Report.TemperatureUnitTypeID);
                    form.setField("txtMark1", stringData);
                }

                if (markList.size() > 1) {
                    String stringData = "2." + AppBase.GetShowDateTime(markList.get(1).getCreateTime()) + " " + AppBase.GetShowStringTemperature(markList.get(1).getTemperature(), _Report.TemperatureUnitTypeID);
                    form.setField("txtMark2", stringData);
                }

                if (markList.size() > 2) {
                    String stringData = "3." + AppBase.GetShowDateTime(markList.get(2).getCreateTime()) + " " + AppBase.GetShowStringTemperature(markList.get(2).getTemperature(), _Report.TemperatureUnitTypeID);
                    form.setField("txtMark3", stringData);
                }

                if (markList.size() > 3) {
                    String stringData = "4." + AppBase.GetShowDateTime(markList.get(3).getCreateTime()) + " " + AppBase.GetShowStringTemperature(markList.get(3).getTemperature(), _Report.TemperatureUnitTypeID);
                    form.setField("txtMark4", stringData);
                }

                if (markList.size() > 4) {
                    String stringData = "5." + AppBase.GetShowDateTime(markList.get(4).getCreateTime()) + " " + AppBase.GetShowStringTemperature(markList.get(4).getTemperature(), _Report.TemperatureUnitTypeID);
                    form.setField("txtMark5", stringData);
                }

                if (markList.size() > 5) {
                    String stringData = "6." + AppBase.GetShowDateTime(markList.get(5).getCreateTime()) + " " + AppBase.GetShowStringTemperature(markList.get(5).getTemperature(), _Report.TemperatureUnitTypeID);
                    form.setField("txtMark6", stringData);
                }
            }


            BaseFont font = BaseFont.createFont();
            Font myFont = new Font(font, 7.3f, Font.NORMAL, BaseColor.BLACK);
            Font redMyFont = new Font(font, 7.3f, Font.NORMAL, BaseColor.RED);
            // Rows 1 to 4 of the alarm table hold H2, H1, L1 and L2; the first AlarmList entry
            // feeds rows 2 and 3, the second feeds rows 1 and 4. Rows without an enabled limit
            // keep these N/A labels.
            form.setField("txtAlarmCondition1", "H2:N/A");
            form.setField("txtAlarmCondition2", "H1:N/A");
            form.setField("txtAlarmCondition3", "L1:N/A");
            form.setField("txtAlarmCondition4", "L2:N/A");
            if (_Report.AlarmList != null) {
                if (_Report.AlarmList.size() > 0) {
                    AlarmSetting item = _Report.AlarmList.get(0);

                    // A limit of -1000 is handled like a disabled one, so the row keeps its N/A
                    // label.
                    if (item.H_Enable && item.getH() != -1000) {

                        form.setField("txtAlarmCondition2", "H1 " + AppBase.GetShowStringTemperature(item.getH(), _Report.TemperatureUnitTypeID) + " " + AppBase.GetString(R.string.l_090));
                        form.setField("txtAlarmDelay2", AppBase.GetTimeSpanString((int) item.getH_DelayTime()) + " " + (item.getH_AlarmType() == 1 ? AppBase.GetString(R.string.l_057) : AppBase.GetString(R.string.l_056)));
                        // Placeholder first alarm time, replaced only if the delay condition is
                        // met below.
                        form.setField("txtAlarmFirstPointTime2", "0000/00/00 00:00:00");

                        // alarm_count counts every reading above the limit, alarm_status counts
                        // runs of such readings, tmp_data holds the current run, and times becomes
                        // 1 once the first alarm time has been written.
                        int alarm_count = 0;
                        int alarm_status = 0;
                        int times = 0;
                        List<LoggingData> tmp_data = new ArrayList<>();
                        for (int i = 0; i < _Report.DataList.size(); i++) {
                            LoggingData data = _Report.DataList.get(i);
                            // Readings equal to -1000 are skipped without clearing tmp_data, so
                            // they do not split a run.
                            if (data.getTemperature() != -1000) {
                                // Strict comparison: a reading equal to H is in range and ends the
                                // current run.
                                if (data.getTemperature() > item.getH()) {
                                    alarm_count++;
                                    // An empty tmp_data means this reading starts a new run, so
                                    // alarm_status ends as the number of separate runs.
                                    if (tmp_data.size() == 0) {
                                        alarm_status++;
                                    }
                                    tmp_data.add(data);

                                    if (times == 0) {
                                        // Type 0 tests the length of the current run, any other
                                        // type the total over-limit count. With interval 60 and
                                        // delay 120, three readings in a row give 3 × 60 = 180 >
                                        // 120 under type 0, while runs of two and one reach that
                                        // total at the first reading of the second run under the
                                        // other type.
                                        if (item.getH_AlarmType() == 0) {
                                            if (tmp_data.size() * _Report.LoggingInterval > item.getH_DelayTime()) {
                                                form.setField("txtAlarmFirstPointTime2", AppBase.GetShowDateTime(data.getCreateTime()));
                                                times = 1;
                                            }

                                        } else {
                                            // Cumulative variant: counts all over-limit readings
                                            // so far, not only those of the current run.
                                            if (alarm_count * _Report.LoggingInterval > item.getH_DelayTime()) {
                                                form.setField("txtAlarmFirstPointTime2", AppBase.GetShowDateTime(data.getCreateTime()));
                                                times = 1;
                                            }
                                        }
                                    }


                                } else {
                                    // An in-range reading ends the run; the next over-limit
                                    // reading opens a new one and raises alarm_status.
                                    tmp_data.clear();

                                }

                            }

                        }
                        // Violation time is interval × (count − 1): three over-limit readings at
                        // interval 60 give 120, and no readings give 0.
                        String alarmTimeOfViolations = (alarm_count > 0 ? AppBase.GetTimeSpanString((int) _Report.LoggingInterval * (alarm_count - 1)) : AppBase.GetTimeSpanString(0));
                        form.setField("txtAlarmTimeOfViolations2", alarmTimeOfViolations);
                        // Reports the number of runs, not the number of readings.
                        form.setField("txtAlarmNoOfViolations2", "" + alarm_status);
                        // A triggered alarm writes l_076 into txtAlarmStatus22; otherwise l_075
                        // goes into txtAlarmStatus2.
                        if (times != 0) {
                            form.setField("txtAlarmStatus22", AppBase.GetString(R.string.l_076));
                        } else {
                            form.setField("txtAlarmStatus2", AppBase.GetString(R.string.l_075));
                        }

                    }

                    // Same counting as the H1 row, mirrored: readings strictly below L extend a
                    // run, and the results go to the fields ending in 3.
                    if (item.L_Enable && item.getL() != -1000) {
                        form.setField("txtAlarmCondition3", "L1 " + AppBase.GetShowStringTemperature(item.getL(), _Report.TemperatureUnitTypeID) + " " + AppBase.GetString(R.string.l_091));
                        form.setField("txtAlarmDelay3", AppBase.GetTimeSpanString((int) item.getL_DelayTime()) + " " + (item.getL_AlarmType() == 1 ? AppBase.GetString(R.string.l_057) : AppBase.GetString(R.string.l_056)));
                        form.setField("txtAlarmFirstPointTime3", "0000/00/00 00:00:00");

                        int alarm_count = 0;
                        int alarm_status = 0;
                        int times = 0;
                        List<LoggingData> tmp_data = new ArrayList<>();
                        for (int i = 0; i < _Report.DataList.size(); i++) {
                            LoggingData data = _Report.DataList.get(i);
                            if (data.getTemperature() != -1000) {

                                if (data.getTemperature() < item.getL()) {
                                    alarm_count++;
                                    if (tmp_data.size() == 0) {
                                        alarm_status++;
                                    }
                                    tmp_data.add(data);
                                    if (times == 0) {
                                        if (item.getL_AlarmType() == 0) {
                                            if (tmp_data.size() * _Report.LoggingInterval > item.getL_DelayTime()) {
                                                times = 1;
                                                form.setField("txtAlarmFirstPointTime3", AppBase.GetShowDateTime(data.getCreateTime()));
                                            }

                                        } else {
                                            if (alarm_count * _Report.LoggingInterval > item.getL_DelayTime()) {
                                                times = 1;
                                                form.setField("txtAlarmFirstPointTime3", AppBase.GetShowDateTime(data.getCreateTime()));
                                            }
                                        }
                                    }
                                } else {
                                    tmp_data.clear();

                                }

                            }

                        }
                        String alarmTimeOfViolations = (alarm_count > 0 ? AppBase.GetTimeSpanString((int) _Report.LoggingInterval * (alarm_count - 1)) : AppBase.GetTimeSpanString(0));
                        form.setField("txtAlarmTimeOfViolations3", alarmTimeOfViolations);
                        form.setField("txtAlarmNoOfViolations3", "" + alarm_status);
                        if (times != 0) {
                            form.setField("txtAlarmStatus33", AppBase.GetString(R.string.l_076));
                        } else {
                            form.setField("txtAlarmStatus3", AppBase.GetString(R.string.l_075));
                        }
                    }
                }

                // The second AlarmList entry repeats both checks, with H2 written to fields ending
                // in 1 and L2 to fields ending in 4.
                if (_Report.AlarmList.size() > 1) {
                    AlarmSetting item = _Report.AlarmList.get(1);
                    if (item.H_Enable && item.getH() != -1000) {
                        form.setField("txtAlarmCondition1", "H2 " + AppBase.GetShowStringTemperature(item.getH(), _Report.TemperatureUnitTypeID) + " " + AppBase.GetString(R.string.l_090));
                        form.setField("txtAlarmDelay1", AppBase.GetTimeSpanString((int) item.getH_DelayTime()) + " " + (item.getH_AlarmType() == 1 ? AppBase.GetString(R.string.l_057) : AppBase.GetString(R.string.l_056)));
                        form.setField("txtAlarmFirstPointTime1", "0000/00/00 00:00:00");

                        int alarm_count = 0;
                        int alarm_status = 0;
                        int times = 0;
                        List<LoggingData> tmp_data = new ArrayList<>();
                        for (int i = 0; i < _Report.DataList.size(); i++) {
                            LoggingData data = _Report.DataList.get(i);
                            if (data.getTemperature() != -1000) {
                                if (data.getTemperature() > item.getH()) {
                                    alarm_count++;
                                    if (tmp_data.size() == 0) {
                                        alarm_status++;
                                    }
                                    tmp_data.add(data);

                                    if (times == 0) {
                                        if (item.getH_AlarmType() == 0) {
                                            if (tmp_data.size() * _Report.LoggingInterval > item.getH_DelayTime()) {
                                                times = 1;
                                                form.setField("txtAlarmFirstPointTime1", AppBase.GetShowDateTime(data.getCreateTime()));
                                            }
                                        } else {
                                            if (alarm_count * _Report.LoggingInterval > item.getH_DelayTime()) {
                                                times = 1;
                                                form.setField("txtAlarmFirstPointTime1", AppBase.GetShowDateTime(data.getCreateTime()));
                                            }
                                        }
                                    }
                                } else {
                                    tmp_data.clear();

                                }

                            }

                        }
                        String alarmTimeOfViolations = (alarm_count > 0 ? AppBase.GetTimeSpanString((int) _Report.LoggingInterval * (alarm_count - 1)) : AppBase.GetTimeSpanString(0));
                        form.setField("txtAlarmTimeOfViolations1", alarmTimeOfViolations);
                        form.setField("txtAlarmNoOfViolations1", "" + alarm_status);
                        if (times != 0) {
                            form.setField("txtAlarmStatus11", AppBase.GetString(R.string.l_076));
                        } else {
                            form.setField("txtAlarmStatus1", AppBase.GetString(R.string.l_075));
                        }

                    }
                    // L2 mirrors L1 with the second entry's limit, delay and alarm type.
                    if (item.L_Enable && item.getL() != -1000) {
                        form.setField("txtAlarmCondition4", "L2 " + AppBase.GetShowStringTemperature(item.getL(), _Report.TemperatureUnitTypeID) + " " + AppBase.GetString(R.string.l_091));
                        form.setField("txtAlarmDelay4", AppBase.GetTimeSpanString((int) item.getL_DelayTime()) + " " + (item.getL_AlarmType() == 1 ? AppBase.GetString(R.string.l_057) : AppBase.GetString(R.string.l_056)));
                        form.setField("txtAlarmFirstPointTime4", "0000/00/00 00:00:00");


                        int alarm_count = 0;
                        int alarm_status = 0;
                        int times = 0;
                        List<LoggingData> tmp_data = new ArrayList<>();
                        for (int i = 0; i < _Report.DataList.size(); i++) {
                            LoggingData data = _Report.DataList.get(i);
                            if (data.getTemperature() != -1000) {

                                if (data.getTemperature() < item.getL()) {
                                    alarm_count++;
                                    if (tmp_data.size() == 0) {
                                        alarm_status++;
                                    }
                                    tmp_data.add(data);
                                    if (times == 0) {
                                        if (item.getL_AlarmType() == 0) {
                                            if (tmp_data.size() * _Report.LoggingInterval > item.getL_DelayTime()) {
                                                times = 1;
                                                form.setField("txtAlarmFirstPointTime4", AppBase.GetShowDateTime(data.getCreateTime()));
                                            }
                                        } else {
                                            if (alarm_count * _Report.LoggingInterval > item.getL_DelayTime()) {
                                                times = 1;
                                                form.setField("txtAlarmFirstPointTime4", AppBase.GetShowDateTime(data.getCreateTime()));
                                            }
                                        }
                                    }
                                } else {
                                    tmp_data.clear();


                                }

                            }

                        }
                        String alarmTimeOfViolations = (alarm_count > 0 ? AppBase.GetTimeSpanString((int) _Report.LoggingInterval * (alarm_count - 1)) : AppBase.GetTimeSpanString(0));
                        form.setField("txtAlarmTimeOfViolations4", alarmTimeOfViolations);
                        form.setField("txtAlarmNoOfViolations4", "" + alarm_status);
                        if (times != 0) {
                            form.setField("txtAlarmStatus44", AppBase.GetString(R.string.l_076));
                        } else {
                            form.setField("txtAlarmStatus4", AppBase.GetString(R.string.l_075));
                        }
                    }
                }
            }

            // The page count reads 1/total only when data pages are included; otherwise the
            // summary is the whole file.
            if (AppConfig.PDFShowData) {
                form.setField("txtPageIndex", "1/" + Pdf_PageSize);
            }else {
                form.setField("txtPageIndex", "1/" + 1);
            }

            // Flattening turns the fields into fixed page content, so the merged file carries no
            // form fields from the repeated templates.
            stamper.setFormFlattening(true);
            // Closing writes the finished PDF into os, which must happen before the caller reads
            // it.
            stamper.close();
            return os;
        } catch (Exception ex) {
            Log.e(TAG, "GeneratePDF_Summary:" + ex.toString());
        }
        return null;
    }

    /**
     * Builds one in-memory PDF per TerminalDatas chunk from the data template and returns them in
     * page order, or null if any page throws. Relies on GeneratePDF for Pdf_PageSize,
     * TerminalDatas, _Report and TemperatureUnit.
     */
    public ByteArrayOutputStream[] GeneratePDF_Data() {
        try {
            // Pdf_PageSize − 1 matches the TerminalDatas length; on a fresh instance with no
            // readings it is 0 and an empty array is returned.
            ByteArrayOutputStream[] outStreams = new ByteArrayOutputStream[Pdf_PageSize - 1];
            for (int i = 0; i < outStreams.length; i++) {
                // The template is loaded again for each page because every stamper consumes its
                // own reader.
                InputStream inputFile = this.getClass().getResourceAsStream("/assets/template_data_ja_JP.pdf");
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                outStreams[i] = os;

                PdfReader reader = new PdfReader(inputFile);
                PdfStamper stamper = new PdfStamper(reader, os);

                AcroFields form = stamper.getAcroFields();


                if (PdfLogo != null) {
                    int pagenumber = form.getFieldPositions("ImageLogo_af_image").get(0).page;
                    Rectangle rect = form.getFieldPositions("ImageLogo_af_image").get(0).position;
                    float x = rect.getLeft();
                    float y = rect.getBottom();
                    Image img = Image.getInstance(PdfLogo);
                    PdfContentByte cb = stamper.getOverContent(pagenumber);
                    img.scaleToFit(rect.getWidth(), rect.getHeight());
                    img.setAbsolutePosition(x, y);
                    cb.addImage(img);
                }

                // Page numbers start at 2 because the summary is page 1; the first chunk of a
                // 4-page report reads 2/4.
                form.setField("txtPageIndex2", (i + 2) + "/" + Pdf_PageSize);
                // Each of the five column headers shows the unit chosen in GeneratePDF.
                form.setField("txtT1", "  " + TemperatureUnit + "   ");
                form.setField("txtT2", "  " + TemperatureUnit + "   ");
                form.setField("txtT3", "  " + TemperatureUnit + "   ");
                form.setField("txtT4", "  " + TemperatureUnit + "   ");
                form.setField("txtT5", "  " + TemperatureUnit + "   ");
                List<LoggingData> pageData = TerminalDatas[i];

                // lines is the number of columns used, ceil(size / 96), so 200 readings use 3
                // columns.
                int lines = pageData.size() / Pdf_Row_Size;
                if (pageData.size() % Pdf_Row_Size > 0) {
                    lines++;
                }

                for (int n = 0; n < lines; n++) {
                    String fieldName = "txtList" + (n + 1);
                    List<LoggingData> drawnData = new ArrayList<>();
                    int startIndex = n * Pdf_Row_Size;
                    // Columns take 96 readings each and the last takes the remainder: 200 readings
                    // fill txtList1 and txtList2 with 96 each and txtList3 with 8.
                    int getCount = pageData.size() - startIndex > Pdf_Row_Size ? Pdf_Row_Size : pageData.size() - startIndex;
                    for (int j = startIndex; j < startIndex + getCount; j++) {
                        drawnData.add(pageData.get(j));
                    }
                    // txtList fields past the last used column are left unfilled.
                    DrawingTable(stamper, form, fieldName, drawnData);
                }


                // Each page is flattened and closed before the next template is read, so each
                // stream is complete on its own.
                stamper.setFormFlattening(true);
                stamper.close();
            }
            return outStreams;
        } catch (Exception ex) {
            Log.e(TAG, "GeneratePDF_Data:" + ex.toString());
        }
        return null;
    }

    /**
     * Draws dataList as a one-column borderless table below the top-left of the named field, one
     * reading per row, coloured by its state. Any exception is logged and nothing further is drawn
     * for that field; the caller goes on with the next column.
     */
    private void DrawingTable(PdfStamper stamper, AcroFields form, String fieldName, List<LoggingData> dataList) {
        try {
            // The field must exist in the template; a missing field makes get(0) throw and ends
            // this column.
            int page = form.getFieldPositions(fieldName).get(0).page;
            PdfContentByte canvas = stamper.getOverContent(page);

            Rectangle rect = form.getFieldPositions(fieldName).get(0).position;

            // Width is locked to the field width because writeSelectedRows lays out rows from the
            // total width without a document.
            PdfPTable table = new PdfPTable(1);
            float right = rect.getRight();
            float left = rect.getLeft();
            table.setTotalWidth(rect.getWidth());
            table.setLockedWidth(true);
            table.setKeepTogether(true);
            table.setSplitLate(false);

            table.setSplitRows(true);

            // Five colour variants of one 6 pt font: black by default, green for marks, blue below
            // a low limit, red above a high limit and gray for a missing value.
            BaseFont bfBF = BaseFont.createFont();
            Font blackFont = new Font(bfBF, 6f, Font.NORMAL);
            blackFont.setColor(BaseColor.BLACK);
            Font redFont = new Font(bfBF, 6f, Font.NORMAL);
            redFont.setColor(BaseColor.RED);
            Font blueFont = new Font(bfBF, 6f, Font.NORMAL);
            blueFont.setColor(BaseColor.BLUE);
            Font greenFont = new Font(bfBF, 6f, Font.NORMAL);
            greenFont.setColor(new BaseColor(4, 120, 4));
            Font grayFont = new Font(bfBF, 6f, Font.NORMAL);
            grayFont.setColor(BaseColor.GRAY);

            for (int i = 0; i < dataList.size(); i++) {
                LoggingData dataInfo = dataList.get(i);
                String txt = AppBase.GetShowDateTime(dataInfo.getCreateTime()) + "   ";
                // NaN and -1000 both print as -- in place of a temperature.
                if (Double.isNaN(dataInfo.getTemperature()) || dataInfo.getTemperature() == -1000) {
                    txt += "--";
                } else {
                    // Values are shown as the summary shows them, without their unit sign, which
                    // the column header holds.
                    txt += AppBase.GetShowStringTemperature(dataInfo.getTemperature(), _Report.TemperatureUnitTypeID).replace("℃", "").replace("℉", "") + "   ";
                }

                Paragraph p = new Paragraph(String.valueOf(txt), blackFont);


                /*标点处理*/
                if ((dataInfo.getDataTypeID() == LoggingData.DataType.Mark ||
                        dataInfo.getDataTypeID() == LoggingData.DataType.MarKAlarm)) {

                    p = new Paragraph(String.valueOf(txt), greenFont);
                } else {
                    if (this._Report.AlarmList != null && this._Report.AlarmList.size() > 0) {
                        for (int ii = 0; ii < this._Report.AlarmList.size(); ii++) {
                            AlarmSetting alarm = this._Report.AlarmList.get(ii);
                            // A -1000 reading skips every setting; the gray rule below then
                            // colours it.
                            if (dataInfo.getTemperature() == -1000) {
                                continue;
                            }
                            if (alarm.L_Enable && dataInfo.getTemperature() < alarm.L) {
                                p = new Paragraph(String.valueOf(txt), blueFont);
                                break;
                            }
                            if (alarm.H_Enable && alarm.H != -1000 && dataInfo.getTemperature() > alarm.H) {
                                p = new Paragraph(String.valueOf(txt), redFont);
                                break;
                            }

                        }
                    }
                }

                // Applied last so a missing value is gray even on a mark row.
                if (Double.isNaN(dataInfo.getTemperature()) || dataInfo.getTemperature() == -1000) {
                    p = new Paragraph(String.valueOf(txt), grayFont);
                }

                PdfPCell cell = new PdfPCell(p);
                cell.setBorderWidth(0);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                // A fixed leading of 0 plus 0.5 × the font size gives 3 pt spacing with the 6 pt
                // font, keeping the rows tight.
                cell.setLeading(0, 0.5f);
                table.addCell(cell);
            }

            // Rows 0 to −1 means all rows; they are written from the field's top edge downward
            // onto the page overlay.
            table.writeSelectedRows(0, -1, rect.getLeft(), rect.getTop(), canvas);
        } catch (Exception ex) {
            Log.e(this.TAG, "DrawingTable:" + ex.toString());
        }
    }


    /**
     * Writes text in the given font inside the named field's first rectangle through ColumnText,
     * wrapping within it; exceptions are swallowed without logging.
     */
    private void SetTextFont(PdfStamper stamper, AcroFields form, Font font, String fieldName, String text) {
        try {
            int page = form.getFieldPositions(fieldName).get(0).page;
            Rectangle rect = form.getFieldPositions(fieldName).get(0).position;

            float x1 = rect.getLeft();
            float x2 = rect.getRight();
            float y1 = rect.getTop();
            float y2 = rect.getBottom();

            PdfContentByte canvas = stamper.getOverContent(page);
            ColumnText columnText = new ColumnText(canvas);
            columnText.setSimpleColumn(new Rectangle(x1, y2, x2, y1));
            columnText.addElement(new Paragraph(text, font));
            columnText.go();
        } catch (Exception ex) {

        }
    }

    /**
     * Lists cached reports as {MAC, serial} pairs rebuilt from names made by GetFilePath; returns
     * null when listing fails, including when the folder does not exist and listFiles returns
     * null.
     */
    public static List<String[]> GetFileNames() {
        try {
            List<String[]> result = new ArrayList<String[]>();

            File folder = new File(FolderPath);
            FilenameFilter pdfFilter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Only the extension is filtered here; the Pdf_ prefix is checked in the loop.
                    return name.endsWith(".pdf");
                }
            };
            File[] files = folder.listFiles(pdfFilter);
            for (File file : files) {
                String fileName = file.getName();
                if (fileName.startsWith("Pdf_")) {
                    // Pdf_<mac without colons>_<serial id>.pdf
                    String[] temp = fileName.replace("Pdf_", "").replace(".pdf", "").split("_");

                    // Names whose serial contains an underscore split into more than two parts and
                    // are skipped, as are MAC parts not 12 characters long.
                    if (temp != null && temp.length == 2 && temp[0].length() == 12) {
                        // Colons go back in after every two characters: AABBCCDDEEFF becomes
                        // AA:BB:CC:DD:EE:FF.
                        result.add(new String[]{temp[0].substring(0, 2) + ":" + temp[0].substring(2, 4) + ":" + temp[0].substring(4, 6) + ":" + temp[0].substring(6, 8) + ":" + temp[0].substring(8, 10) + ":" + temp[0].substring(10, 12), temp[1]});
                    }

                }

            }
            return result;
        } catch (Exception ex) {
            Log.e("PdfCache", "GetFileNames => " + ex.toString());
            return null;
        }
    }

}
