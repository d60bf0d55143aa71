/*
 * Builds a report with one missing sample and two alarm levels, then checks the CSV and PDF
 * exports made from it. The CSV is read back in Shift_JIS and searched for summary, alarm and
 * sample lines. The PDF is opened with iText to count pages and images and to extract page text.
 * The global PDFShowData, ExcelShowData and unit settings decide whether sample tables are written
 * and in which unit, so tests change them and tearDown restores the unit. A last test merges two
 * generated PDFs and counts the pages.
 */
package com.dralaro.btusblogger.app_code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dralaro.btusblogger.Fixtures;
import com.dralaro.btusblogger.app_code.Model.Report;
import com.dralaro.btusblogger.app_code.Utils.PdfUtil;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.obvania.bt.AlarmSetting;
import com.obvania.bt.TemperatureUnitType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReportFilesTest {

    private Report report;

    @Before
    public void setUp() {
        // Both data switches start on, so each test sees the sample tables unless it turns one off
        // itself.
        AppConfig.PDFShowData = true;
        AppConfig.ExcelShowData = true;
        AppConfig.SystemTimeZone = true;
        // H1 is exceeded by samples 3 and 4 (a 120 s run: alarm), L1 by sample 5 only (normal)
        report = Fixtures.report("BT1234567890", "0007", 5.0, 6.0, 9.5, 9.0, 1.5, -1000);
        // The second level has a 0.0 low limit with type 1 and a 600 s delay, and a 10.0 high
        // limit with neither, which the CSV expects as L2 Cumulative with 10 min and H2 Continuous
        // with no delay.
        report.AlarmList.add(new AlarmSetting(true, 0.0, true, 10.0, 1, 600, 0, 0));
    }

    @After
    public void tearDown() {
        AppConfig.EnableTemperatureUnit = false;
        AppConfig.TemperatureUnitTypeID = TemperatureUnitType.C;
    }

    @Test
    public void csvHoldsTheSummaryAlarmsAndSamplesInShiftJis() throws Exception {
        CsvCache csv = new CsvCache(report.Mac, report.SerialID);
        assertTrue(csv.SaveCSV(report));
        File file = new File(csv.GetFilePath());
        // The file name joins the MAC without its colons and the serial ID.
        assertTrue(file.getName().equals("Csv_C8FD19000001_0007.csv"));
        // The bytes are decoded as Shift_JIS, and the Japanese labels below are matched against
        // that decoded text.
        String text = new String(Files.readAllBytes(file.toPath()), "Shift_JIS");
        assertTrue(text.contains("Device ID:   BT1234567890"));
        assertTrue(text.contains("デバイスタイプ"));
        assertTrue(text.contains("スタートモード:      Timed start"));
        assertTrue(text.contains("Stop mode:      Recording finished"));
        assertTrue(text.contains("1.2026/01/01 00:02:00 9.5℃"));
        assertTrue(text.contains("H1:8.0℃ (high),00日 00時間 02分 00秒   Continuous, 2026/01/01 00:03:00,00日 00時間 01分 00秒,1,Alarm"));
        assertTrue(text.contains("L1:2.0℃ (low),00日 00時間 02分 00秒   Continuous, 00/00/00 00:00:00,00日 00時間 00分 00秒,1,Normal"));
        assertTrue(text.contains("H2:10.0℃ (high),00日 00時間 00分 00秒   Continuous, 00/00/00 00:00:00,00日 00時間 00分 00秒,0,Normal"));
        assertTrue(text.contains("L2:0.0℃ (low),00日 00時間 10分 00秒   Cumulative"));
        // The sixth value is −1000, so its row shows "--" in the value column.
        assertTrue(text.contains("2026/01/01,00:05:00, --,"));

        // without the sample table the file ends after the alarms
        AppConfig.ExcelShowData = false;
        assertTrue(csv.SaveCSV(report));
        // Saving again with the sample table off replaces the file, so the missing-sample row must
        // be gone.
        assertTrue(!new String(Files.readAllBytes(file.toPath()), "Shift_JIS").contains("00:05:00, --"));

        // a file that cannot be written is a failure
        File blocked = new File(new CsvCache(report.Mac, "0010").GetFilePath());
        // A directory sitting at the target path makes the write fail, which SaveCSV reports as
        // false without throwing; the directory is removed afterwards so later runs can use serial
        // 0010 again.
        assertTrue(new File(blocked, "in the way").mkdirs());
        assertFalse(new CsvCache(report.Mac, "0010").SaveCSV(report));
        new File(blocked, "in the way").delete();
        blocked.delete();
    }

    @Test
    public void pdfHasTheSummaryWithItsChartAndTheDataPages() throws Exception {
        // The same PNG bytes go into each of the last three image arguments, and the first image
        // argument is null.
        byte[] png = Files.readAllBytes(new File("src/main/res/mipmap/v.png").toPath());
        PdfCache pdf = new PdfCache(report.Mac, report.SerialID, null, png, png, png);
        assertTrue(pdf.GeneratePDF(report));

        PdfReader reader = new PdfReader(pdf.GetFilePath());
        // With PDFShowData on, the sample table takes a second page, and each page is numbered
        // against the total, as "1/2" and "2/2".
        assertEquals(2, reader.getNumberOfPages());
        String summary = PdfTextExtractor.getTextFromPage(reader, 1);
        assertTrue(summary.contains("BT1234567890"));
        assertTrue(summary.contains("Timed start"));
        // the template's fields have the Japanese texts and the unit
        assertTrue(summary.contains("正常"));
        assertTrue(summary.contains("9.5℃"));
        assertTrue(summary.contains("00日 00時間 05分 00秒"));
        assertTrue(summary.contains("1/2"));
        // the chart and the alarm badge are drawn on the summary page
        assertTrue(images(reader, 1) >= 2);
        String data = PdfTextExtractor.getTextFromPage(reader, 2);
        assertTrue(data.contains("2/2"));
        assertTrue(data.contains("2026/01/01 00:02:00   9.5"));
        assertTrue(data.contains("2026/01/01 00:05:00   --"));
        reader.close();

        // PDFShowData off leaves the summary alone
        AppConfig.PDFShowData = false;
        pdf.GeneratePDF(report);
        reader = new PdfReader(pdf.GetFilePath());
        // With PDFShowData off the data page is dropped, leaving only the summary.
        assertEquals(1, reader.getNumberOfPages());
        reader.close();

        // shown in ℉, the data pages' values and their column unit agree
        AppConfig.PDFShowData = true;
        AppConfig.EnableTemperatureUnit = true;
        AppConfig.TemperatureUnitTypeID = TemperatureUnitType.F;
        pdf.GeneratePDF(report);
        reader = new PdfReader(pdf.GetFilePath());
        data = PdfTextExtractor.getTextFromPage(reader, 2);
        assertTrue(data.contains("°F"));
        // 9.5℃ shown in ℉ is 9.5 × 1.8 + 32 = 49.1, and the column header carries °F to match.
        assertTrue(data.contains("2026/01/01 00:02:00   49.1"));
        reader.close();
    }

    /**
     * Counts the entries in the page's XObject resources whose Subtype is Image, so form XObjects
     * on the page are not counted.
     */
    private static int images(PdfReader reader, int page) {
        PdfDictionary xobjects = reader.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        int count = 0;
        for (PdfName key : xobjects.getKeys()) {
            if (PdfName.IMAGE.equals(xobjects.getAsStream(key).getAsName(PdfName.SUBTYPE))) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void mergesPdfFiles() throws Exception {
        // Null images still produce a file, and with PDFShowData on from setUp each of these files
        // has two pages.
        PdfCache one = new PdfCache(report.Mac, "0008", null, null, null, null);
        one.GeneratePDF(report);
        // The report's serial is changed to match the second cache.
        report.SerialID = "0009";
        PdfCache two = new PdfCache(report.Mac, "0009", null, null, null, null);
        two.GeneratePDF(report);
        String merged = new File(new File(one.GetFilePath()).getParent(), "merged.pdf").getPath();
        PdfUtil.mergePdfFiles(Arrays.asList(one.GetFilePath(), two.GetFilePath()), merged);
        PdfReader reader = new PdfReader(merged);
        // Two two-page files merged give 2 + 2 = 4 pages.
        assertEquals(4, reader.getNumberOfPages());
        reader.close();
    }
}
