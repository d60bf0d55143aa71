/*
 * Checks the static helpers that turn raw readings, time-zone offsets and spans into display text,
 * some of which read the global AppConfig unit and time-zone settings. Tests change those globals,
 * so tearDown puts back Celsius, the system time zone and conversion off for the next test.
 */
package com.dralaro.btusblogger.app_code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obvania.bt.TemperatureUnitType;
import com.obvania.bt.DeviceType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisplayTest {

    @After
    public void tearDown() {
        AppConfig.EnableTemperatureUnit = false;
        AppConfig.TemperatureUnitTypeID = TemperatureUnitType.C;
        AppConfig.SystemTimeZone = true;
        AppConfig.TimeZone = 0;
    }

    @Test
    public void temperaturesShowInTheirOwnOrTheConfiguredUnit() {
        assertEquals("25.0℃", AppBase.GetShowStringTemperature(25, TemperatureUnitType.C));

        AppConfig.EnableTemperatureUnit = true;
        AppConfig.TemperatureUnitTypeID = TemperatureUnitType.F;
        // With conversion on and ℉ configured, 25℃ becomes 25 × 9/5 + 32 = 77.0℉.
        assertEquals("77.0℉", AppBase.GetShowStringTemperature(25, TemperatureUnitType.C));
        AppConfig.TemperatureUnitTypeID = TemperatureUnitType.C;
        // With ℃ configured, a ℉ reading converts the other way: (14 − 32) × 5/9 = −10.0℃.
        assertEquals("-10.0℃", AppBase.GetShowStringTemperature(14, TemperatureUnitType.F));
        // the same unit is shown as it is
        assertEquals("14.0℃", AppBase.GetShowStringTemperature(14, TemperatureUnitType.C));
    }

    @Test
    public void missingAndOutOfRangeReadings() {
        // −1000 marks a missing reading and gives "--", and GetShowTemperature returns null in its
        // first slot for it, as asserted below.
        assertEquals("--", AppBase.GetShowStringTemperature(-1000, TemperatureUnitType.C));
        // The printable range ends at 160 and −60: 160.1 reads HI and −60.1 reads LO, while 160
        // itself is still printed as a number.
        assertEquals("HI", AppBase.GetShowStringTemperature(160.1, TemperatureUnitType.C));
        assertEquals("LO", AppBase.GetShowStringTemperature(-60.1, TemperatureUnitType.C));
        assertEquals("160.0℃", AppBase.GetShowStringTemperature(160, TemperatureUnitType.C));
        assertNull(AppBase.GetShowTemperature(-1000, TemperatureUnitType.C)[0]);
        assertEquals("--", AppBase.GetShowStringHumidity(-1000));
        assertEquals("45.5%", AppBase.GetShowStringHumidity(45.5));
    }

    @Test
    public void timeZoneAndTimeSpanTexts() {
        // Offsets are in minutes: −330 is 5 h 30 min behind UTC and 345 is 5 h 45 min ahead.
        assertEquals("UTC -5:30", AppBase.GetShowTimeZone(-330));
        assertEquals("UTC +5:45", AppBase.GetShowTimeZone(345));
        // 90061 s = 86400 + 3600 + 60 + 1, one each of day, hour, minute and second, and 125 s is
        // 2 min 5 s.
        assertEquals("01日 01時間 01分 01秒", AppBase.GetTimeSpanString(90061));
        assertEquals("00日 00時間 02分 05秒", AppBase.GetTimeSpanString(125));

        // the test machine's clock is UTC
        assertEquals("2026/01/01 00:00:00", AppBase.GetShowDateTime(1767225600000L));
        AppConfig.SystemTimeZone = false;
        // With the system zone off, the configured 540 minutes (9 h) are added to the same
        // instant.
        AppConfig.TimeZone = 540;
        assertEquals("2026/01/01 09:00:00", AppBase.GetShowDateTime(1767225600000L));
        assertEquals(540, AppBase.GetAppTimeZone());
    }

    @Test
    public void deviceTypeNames() {
        // Unknown maps to an empty string, TempU08 to a Japanese name, and BT05 to its own name.
        assertEquals("", AppBase.GetDeviceType(DeviceType.Unknown));
        assertEquals("BT 温度計", AppBase.GetDeviceType(DeviceType.TempU08));
        assertEquals("BT05", AppBase.GetDeviceType(DeviceType.BT05));
    }
}
