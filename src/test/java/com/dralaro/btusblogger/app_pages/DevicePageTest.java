/*
 * Drives the device page for a registered logger: its labels, the download that connects over
 * Bluetooth, the back button, and the data callbacks that turn a download into a stored report.
 * setUp turns Bluetooth on, registers the MAC with its id and name, and opens the page. connect()
 * must run before any callback is used, because it makes the shadow GATT report a connection and
 * waits for the page's data manager to appear. The second test feeds the callbacks in order (info,
 * alarms, marks, samples), then checks the report on the summary page, on the chart page and in
 * the CSV, and finally checks that a repeat download grows the same report.
 */
package com.dralaro.btusblogger.app_pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.widget.TextView;

import com.dralaro.btusblogger.Fixtures;
import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.CsvCache;
import com.dralaro.btusblogger.app_code.DeviceInfoCache;
import com.dralaro.btusblogger.app_code.Model.Event;
import com.dralaro.btusblogger.app_code.Model.Report;
import com.github.mikephil.charting.charts.LineChart;
import com.obvania.bt.AlarmSetting;
import com.obvania.bt.LoggingData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DevicePageTest {

    /**
     * The MAC is used in three places: when the device is registered, when the page is opened, and
     * when the shadow remote device is looked up, so all three must match.
     */
    private static final String MAC = "C8:FD:19:00:00:01";
    private DeviceActivity activity;

    @Before
    public void setUp() {
        Fixtures.reset();
        Fixtures.bluetoothOn();
        // Registering before the activity is built is what lets the page show the name Fridge for
        // this MAC and id.
        Fixtures.register(MAC, "BT1234567890", "Fridge");
        Intent intent = new Intent().setClassName("com.dralaro.btusblogger", DeviceActivity.class.getName())
                .putExtra("ID", "BT1234567890").putExtra("Mac", MAC);
        activity = Robolectric.buildActivity(DeviceActivity.class, intent).setup().get();
    }

    /**
     * Taps download and lets the logger accept the connection.
     */
    private void connect() {
        activity.findViewById(R.id.btnDownload).performClick();
        // The download tap opens a GATT connection to the MAC; the first one recorded is the one
        // to drive.
        BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).getBluetoothGatts().get(0);
        // A primary service with a random UUID gives service discovery something to return once
        // the connection is reported.
        shadowOf(gatt).addDiscoverableService(new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        shadowOf(gatt).notifyConnection(MAC);
        // The page creates its data manager only after the connection succeeds, so the callbacks
        // can be reached only after this wait.
        Fixtures.waitFor(() -> activity._DataManager != null);
    }

    @Test
    public void downloadStopsAtTheBlankNotifyUuidAndShowsTheFailure() {
        assertEquals("Fridge", ((TextView) activity.findViewById(R.id.labDeviceName)).getText().toString());
        assertEquals("BT1234567890", ((TextView) activity.findViewById(R.id.labDeviceID)).getText().toString());
        assertEquals(MAC, ((TextView) activity.findViewById(R.id.labMac)).getText().toString());
        assertEquals("BT 温度計(v1.02)", ((TextView) activity.findViewById(R.id.labDeviceType)).getText().toString());
        // A cache entry that has only a MAC and an id has no device type, and the page shows N/A
        // for it.
        DeviceInfoCache noVersion = new DeviceInfoCache("C8:FD:19:00:00:02");
        noVersion.setId("BT0000000002");
        noVersion.SubmitChange();
        Intent other = new Intent().setClassName("com.dralaro.btusblogger", DeviceActivity.class.getName())
                .putExtra("ID", "BT0000000002").putExtra("Mac", "C8:FD:19:00:00:02");
        assertEquals("N/A", ((TextView) Robolectric.buildActivity(DeviceActivity.class, other).setup().get().findViewById(R.id.labDeviceType)).getText().toString());

        connect();
        // the data service UUID in DataManager is blank, so enabling notifications fails
        Fixtures.waitFor(() -> activity.getString(R.string.t_download_failed).equals(ShadowToast.getTextOfLatestToast()));
        // A failed download shows the tip and keeps the page open, so the user can try again.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btnBack).performClick();
        // Back goes to the registered-device list and closes this page.
        assertEquals(RegisteredDeviceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDownloadBecomesAReportOrGrowsTheStoredOne() throws Exception {
        connect();
        // The assertions below show where several fields end up: the second becomes the serial id,
        // and 3, 120, 5 and 5.2 come back as total count, total time, record status and MKT.
        String[] info = {"3", "" + Fixtures.T0, "60", "5", "120", "0", "C", "1", "1", "0", "Route A", "5.2"};
        List<LoggingData> samples = new ArrayList<>();
        // Three samples one minute apart at 5.0, 6.0 and 7.0 give a max of 7.0, a min of 5.0 and
        // an average of 6.0.
        for (int i = 0; i < 3; i++) {
            samples.add(new LoggingData(i + 1, 5.0 + i, -1000, LoggingData.DataType.Normal, Fixtures.T0 + i * 60000L));
        }
        // The app's current position is stored as the latitude and longitude of the download
        // event.
        AppBase.AppLatlng = "35.68,139.76";
        activity.dataCallback.onRequestDataInfo(true, info);
        // An alarm with low 2.0 and high 8.0, both enabled, becomes the report's first AlarmList
        // entry.
        activity.dataCallback.onGetAlarm(true, Collections.singletonList(new AlarmSetting(true, 2.0, true, 8.0, 0, 0, 0, 0)));
        activity.dataCallback.onGetMark(true, Collections.singletonList(2));
        // Handing over the samples completes the download, stores the report and opens the summary
        // page with its id.
        activity.dataCallback.onData(samples);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), opened.getComponent().getClassName());
        // The summary intent carries the new report's id as a string under ReportId.
        Report report = AppBase.getReportHelperInstance().GetReport(Integer.parseInt(opened.getStringExtra("ReportId")));
        assertEquals("BT1234567890", report.DeviceID);
        assertEquals("" + Fixtures.T0, report.SerialID);
        assertEquals("Fridge", report.DeviceName);
        assertEquals(3, report.TotalCount);
        assertEquals(120, report.TotalTime);
        assertEquals(7.0, report.T_Max, 1e-9);
        assertEquals(5.0, report.T_Min, 1e-9);
        assertEquals(6.0, report.T_Average, 1e-9);
        assertEquals(5.2, report.MKT, 1e-9);
        assertEquals(5, report.RecordStatus);
        assertEquals(8.0, report.AlarmList.get(0).getH(), 1e-9);
        assertEquals(Event.EventType.DownloadData, report.EventList.get(0).getEventTypeID());
        assertEquals("35.68,139.76", report.EventList.get(0).getLatlng());
        // mark point 2 makes the second sample a mark, which the summary, chart and CSV show
        assertEquals(LoggingData.DataType.Mark, report.DataList.get(1).getDataTypeID());
        InfoActivity summary = Robolectric.buildActivity(InfoActivity.class, opened).setup().get();
        // Both pages load their charts after setup, so each waits until its one mark line has been
        // drawn.
        Fixtures.waitFor(() -> ((LineChart) summary.findViewById(R.id.chart)).getXAxis().getLimitLines().size() == 1);
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, SummaryTest.withReport(ChartActivity.class, "" + report.ID)).setup().get();
        Fixtures.waitFor(() -> ((LineChart) chart.findViewById(R.id.chart)).getXAxis().getLimitLines().size() == 1);
        // The CSV is keyed by MAC and serial id and written in Shift_JIS; the marked sample, 6.0℃
        // at 00:01:00, appears in it prefixed with 1.
        CsvCache csv = new CsvCache(MAC, report.SerialID);
        assertTrue(csv.SaveCSV(report));
        assertTrue(new String(Files.readAllBytes(Paths.get(csv.GetFilePath())), "Shift_JIS").contains("1.2026/01/01 00:01:00 6.0℃"));

        // the same logging run downloaded again adds the new samples
        samples.add(new LoggingData(4, 9.0, -1000, LoggingData.DataType.Normal, Fixtures.T0 + 180000L));
        // The whole list goes through again with one more sample at three minutes; the report
        // keeps its id and gains the fourth sample and a second download event.
        activity.dataCallback.onData(samples);
        Report grown = AppBase.getReportHelperInstance().GetReport(report.ID);
        // Only one report is stored, so the repeat download did not create a second one.
        assertEquals(1, AppBase.getReportHelperInstance().GetReports(0, 0).size());
        assertEquals(4, grown.DataList.size());
        assertEquals(9.0, grown.T_Max, 1e-9);
        assertEquals(2, grown.EventList.size());
    }
}
