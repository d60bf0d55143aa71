/*
 * Tests the page that turns one report into a PDF and CSV and then shares or uploads it. setUp
 * seeds a report with readings 5.0, 6.0 and 9.5, starts a local upload server, turns on the
 * phone's refusal of file URIs, opens the page and waits for its chart. The tests check the chart
 * in ℉, the chooser and send intent that carry both files, a JSON upload to a given URL that is
 * then kept in the settings, and the tip shown when the upload is refused. tearDown stops the
 * server and restores the Celsius settings.
 */
package com.dralaro.btusblogger.app_pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dralaro.btusblogger.Fixtures;
import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppConfig;
import com.dralaro.btusblogger.app_code.Utils.FileUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.obvania.bt.TemperatureUnitType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import uploadserver.UploadServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfPageTest {

    private UploadServer server;
    private int id;
    private GeneratePDFActivity activity;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        // Port 0 lets the server take any free port, which the tests read back with getPort.
        server = new UploadServer(0);
        id = Fixtures.seed(Fixtures.report("BT1234567890", "0001", 5.0, 6.0, 9.5));
        // as a phone does for an app that targets Android 7 or later
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        activity = Robolectric.buildActivity(GeneratePDFActivity.class, SummaryTest.withReport(GeneratePDFActivity.class, "" + id)).setup().get();
        // Waiting for chart data keeps the tests from touching the page before it has loaded.
        ChartTest.loaded(activity);
    }

    @After
    public void tearDown() {
        server.stop();
        AppConfig.EnableTemperatureUnit = false;
        AppConfig.TemperatureUnitTypeID = TemperatureUnitType.C;
    }

    @Test
    public void theReportsChartIsInTheAppsUnit() {
        // The unit must be switched before this second page is built, because the first page was
        // already drawn in ℃.
        ChartTest.fahrenheit();
        LineChart chart = ChartTest.loaded(Robolectric.buildActivity(GeneratePDFActivity.class, SummaryTest.withReport(GeneratePDFActivity.class, "" + id)).setup().get());
        // H1 8.0℃; the readings and limits span 2.0..9.5℃, 35.6..49.1℉, a tenth added on each side
        assertEquals(46.4f, chart.getAxisLeft().getLimitLines().get(0).getLimit(), 1e-3);
        // Here the low limit widens the range: 49.1 − 35.6 = 13.5, a tenth is 1.35, giving 50.45
        // and 34.25.
        assertEquals(50.45f, chart.getAxisLeft().getAxisMaximum(), 1e-3);
        assertEquals(34.25f, chart.getAxisLeft().getAxisMinimum(), 1e-3);
    }

    @Test
    public void writesThePdfAndCsvAndOpensASendIntentWithBoth() {
        activity.findViewById(R.id.btnSubmit).performClick();
        // The intent is started after the files are written, so the test waits for it.
        Fixtures.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // offered through the chooser
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        // The file names are built from the MAC without colons and the serial id, PDF first, then
        // CSV.
        assertTrue(files.get(0).getPath().endsWith("Pdf_C8FD19000001_0001.pdf"));
        assertTrue(files.get(1).getPath().endsWith("Csv_C8FD19000001_0001.csv"));
        assertTrue(new File(files.get(0).getPath()).length() > 0);
        // The subject starts with the device name followed by its id in brackets.
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Fridge(BT1234567890) -- "));
        // the page lifts the phone's refusal of file URIs, so the intent may leave the app
        ReflectionHelpers.callInstanceMethod(chooser, "migrateExtraStreamToClipData");
        // With death on file URI exposure enabled, getting ready to leave the process with a file
        // URI would throw; reaching the end shows the page allowed it.
        ReflectionHelpers.callInstanceMethod(chooser, "prepareToLeaveProcess", ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }

    /**
     * Fills in and confirms the upload dialog, after checking that it opens with the stored upload
     * URL.
     */
    private void upload(String url) {
        activity.findViewById(R.id.btnHttpUpload).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) shadowOf(dialog).getView();
        assertEquals(AppConfig.UploadUrl, field.getText().toString());
        field.setText(url);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void uploadPostsTheReportJsonToTheGivenUrl() throws Exception {
        String url = "http://127.0.0.1:" + server.getPort() + "/upload";
        upload(url);
        Fixtures.waitFor(() -> server.getReceived().size() == 1);
        // The body is the report as JSON, with deviceID and the three samples under dataList.
        JSONObject report = JSON.parseObject(server.getReceived().get(0));
        assertEquals("BT1234567890", report.getString("deviceID"));
        assertEquals(3, report.getJSONArray("dataList").size());
        Fixtures.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "正常にアップロード".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        // the URL is kept in the settings
        assertEquals(url, AppConfig.UploadUrl);
        // The URL is written to AppConfig.dat as the line at index 8.
        assertEquals(url, FileUtil.ReadFile(FileUtil.GetPath(RuntimeEnvironment.getApplication()) + "AppConfig.dat").get(8));
    }

    @Test
    public void aRefusedUploadShowsTheFailureTip() {
        // With the server stopped, its old port refuses the connection, which leads to the failure
        // tip.
        server.stop();
        upload("http://127.0.0.1:" + server.getPort() + "/upload");
        Fixtures.waitFor(() -> "アップロードに失敗しました".equals(ShadowToast.getTextOfLatestToast()));
    }
}
