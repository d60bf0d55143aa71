/*
 * Stores fixture reports through the report helper and reads them back by id, time range, MAC and
 * serial. The first test follows one report from creation through reading every field back, adding
 * new samples and events, and deletion. The second checks the list filters and the false or null
 * results for bad input and missing entries. setUp resets the fixture store, so each test starts
 * with no reports.
 */
package com.dralaro.btusblogger.app_code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dralaro.btusblogger.Fixtures;
import com.dralaro.btusblogger.app_code.Model.Event;
import com.dralaro.btusblogger.app_code.Model.Report;
import com.obvania.bt.DeviceType;
import com.obvania.bt.LoggingData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportHelperTest {

    private ReportHelper helper;

    @Before
    public void setUp() {
        Fixtures.reset();
        helper = AppBase.getReportHelperInstance();
    }

    @Test
    public void reportsAreStoredGrownListedReadAndDeleted() {
        Report report = Fixtures.report("BT1234567890", "0001", 5.0, 6.0, 9.5, 1.5);
        report.EventList.add(new Event(0, Event.EventType.DownloadData, "35.1,139.2", "Download", Fixtures.T0));
        // Create has to succeed first; the report's id is then taken from the listing.
        assertTrue(helper.Create(report));

        List<Report> reports = helper.GetReports(0, 0);
        assertEquals(1, reports.size());
        int id = reports.get(0).ID;
        Report read = helper.GetReport(id);
        assertEquals("BT1234567890", read.DeviceID);
        assertEquals("0001", read.SerialID);
        assertEquals(DeviceType.TempU08, read.DeviceTypeID);
        assertEquals("Fridge", read.DeviceName);
        assertEquals("C8:FD:19:00:00:01", read.Mac);
        assertEquals(60, read.LoggingInterval);
        assertEquals(2, read.RecordStatus);
        assertEquals("Route A", read.Description);
        assertEquals(9.5, read.T_Max, 1e-9);
        assertEquals(4, read.DataList.size());
        assertEquals(9.5, read.DataList.get(2).getTemperature(), 1e-9);
        assertEquals(LoggingData.DataType.Mark, read.DataList.get(2).getDataTypeID());
        // Samples lie 60 s apart from the start time, so the fourth is at T0 + 180000 ms.
        assertEquals(Fixtures.T0 + 180000L, read.DataList.get(3).getCreateTime());
        assertEquals(1, read.EventList.size());
        assertEquals(Event.EventType.DownloadData, read.EventList.get(0).getEventTypeID());
        assertEquals("35.1,139.2", read.EventList.get(0).getLatlng());
        assertEquals(1, read.AlarmList.size());
        assertTrue(read.AlarmList.get(0).getH_Enable());
        assertEquals(8.0, read.AlarmList.get(0).getH(), 1e-9);
        assertEquals(120, read.AlarmList.get(0).getL_DelayTime());

        // a later download of the same run adds its new samples
        read.DataList.add(new LoggingData(5, 7.0, -1000, LoggingData.DataType.MarKAlarm, Fixtures.T0 + 240000L));
        read.TotalCount = 5;
        read.EndTime = Fixtures.T0 + 240000L;
        // The second argument is 4, the number of samples stored so far, and afterwards five
        // samples are expected, not nine; TotalCount and EndTime are set by hand to match the
        // grown list.
        assertTrue(helper.Add(read, 4));
        Report grown = helper.GetLastReport("C8:FD:19:00:00:01");
        assertEquals(5, grown.TotalCount);
        assertEquals(5, grown.DataList.size());
        assertEquals(Fixtures.T0 + 240000L, grown.EndTime);
        // the new mark is also an event
        assertEquals(2, grown.EventList.size());
        assertEquals(Event.EventType.Mark, grown.EventList.get(1).getEventTypeID());

        assertTrue(helper.AddEvent(id, new Event(0, Event.EventType.DownloadData, "35.2,139.3", "Again", Fixtures.T0 + 300000L)));
        // The event added by id comes third, after the download event and the mark event.
        assertEquals("35.2,139.3", helper.GetReport(id).EventList.get(2).getLatlng());

        assertEquals(id, helper.GetReport("C8:FD:19:00:00:01", "0001").ID);
        assertEquals(1, helper.GetReportsByMac("C8:FD:19:00:00:01").size());

        assertTrue(helper.Delete(id));
        // A deleted id gives null, not an empty report.
        assertNull(helper.GetReport(id));
        assertEquals(0, helper.GetReports(0, 0).size());
    }

    @Test
    public void listsAndLookupsByTimeMacAndSerial() {
        Report first = Fixtures.report("BT1234567890", "0001", 5.0);
        Report second = Fixtures.report("BT1234567890", "0002", 6.0);
        // Create times an hour apart give a strict order for the range and last-report lookups.
        second.CreateTime = first.CreateTime + 3600000L;
        Report other = Fixtures.report("BT0000000001", "0001", 7.0);
        other.Mac = "C8:FD:19:00:00:09";
        other.CreateTime = second.CreateTime + 3600000L;
        assertTrue(helper.Create(first));
        assertTrue(helper.Create(second));
        assertTrue(helper.Create(other));

        assertEquals(3, helper.GetReports(0, 0).size());
        // These counts fix how each bound is treated: start 0 with end second.CreateTime yields
        // only the first report, while the range from first to second yields two.
        assertEquals(1, helper.GetReports(0, second.CreateTime).size());
        assertEquals(2, helper.GetReports(first.CreateTime, second.CreateTime).size());
        // A start after the end gives null and not an empty list, as does an unknown MAC below.
        assertNull(helper.GetReports(2, 1));
        assertEquals(2, helper.GetReportsByMac("C8:FD:19:00:00:01").size());
        assertNull(helper.GetReportsByMac("C8:FD:19:00:00:05"));
        // The last report for a MAC is the one with the latest create time, serial 0002.
        assertEquals("0002", helper.GetLastReport("C8:FD:19:00:00:01").SerialID);
        assertNull(helper.GetReport("C8:FD:19:00:00:01", "0003"));
        assertFalse(helper.AddEvent(9999, new Event(0, Event.EventType.Mark, "", "", 0)));

        // a report needs its device and serial IDs
        Report nameless = Fixtures.report("", "0001", 5.0);
        // An empty device ID is refused at creation, as are a null report and an unknown id below.
        assertFalse(helper.Create(nameless));
        assertFalse(helper.Add(null, 0));
        assertFalse(helper.Delete(9999));
    }
}
