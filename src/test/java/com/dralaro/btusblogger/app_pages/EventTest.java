/*
 * Checks the event page of a report: for two download events, one at Tokyo and one an hour later
 * at Osaka, the map gets a pin for each event and a polyline through them, and the list shows one
 * row per event.
 */
package com.dralaro.btusblogger.app_pages;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralaro.btusblogger.Fixtures;
import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.Model.Event;
import com.microsoft.maps.Geoposition;
import com.microsoft.maps.MapIcon;
import com.microsoft.maps.MapPolyline;
import com.microsoft.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventTest {

    @Before
    public void setUp() {
        Fixtures.reset();
    }

    @Test
    public void putsANumberedPinPerEventAndALineThroughThem() {
        int id = Fixtures.seed(Fixtures.report("BT1234567890", "0001", 5.0, 6.0));
        // The event id passed in is 0; the list numbers its rows from 1 in the order the events
        // were added, as the labID check shows.
        AppBase.getReportHelperInstance().AddEvent(id, new Event(0, Event.EventType.DownloadData, "35.68,139.76", "Tokyo", Fixtures.T0));
        AppBase.getReportHelperInstance().AddEvent(id, new Event(0, Event.EventType.DownloadData, "34.69,135.50", "Osaka", Fixtures.T0 + 3600000L));
        EventActivity activity = Robolectric.buildActivity(EventActivity.class, SummaryTest.withReport(EventActivity.class, "" + id)).setup().get();
        ListView list = activity.getListView();
        // The list is filled after setup, so the test waits until both rows exist.
        Fixtures.waitFor(() -> list.getChildCount() == 2);

        // The page adds the MapView as the first child of the mapView frame.
        MapView map = (MapView) ((FrameLayout) activity.findViewById(R.id.mapView)).getChildAt(0);
        // The map's scene is centred on the first event's position.
        assertEquals(35.68, map.getScene().getLocation().getPosition().getLatitude(), 1e-9);
        // Layer 0 holds the pins and layer 1 holds the line.
        assertEquals(2, map.getLayers().size());
        List<?> pins = map.getLayers().get(0).getElements();
        assertEquals(2, pins.size());
        assertEquals(135.50, ((MapIcon) pins.get(1)).getLocation().getPosition().getLongitude(), 1e-9);
        List<Geoposition> line = ((MapPolyline) map.getLayers().get(1).getElements().get(0)).getPath().getPositions();
        assertEquals(2, line.size());
        assertEquals(34.69, line.get(1).getLatitude(), 1e-9);

        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.labID)).getText().toString());
        assertEquals("Tokyo", ((TextView) list.getChildAt(0).findViewById(R.id.labDescription)).getText().toString());
        // The second event, T0 plus 3600000 ms, is shown as one hour past midnight.
        assertEquals("2026/01/01 01:00:00", ((TextView) list.getChildAt(1).findViewById(R.id.labDateTime)).getText().toString());
    }
}
