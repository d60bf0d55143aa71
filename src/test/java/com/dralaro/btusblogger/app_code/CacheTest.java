/*
 * Exercises the two file-backed caches against a reset fixture store. The device cache test checks
 * which registered entries are listed. It also checks what a device cache still exposes after a
 * load fails on a malformed file. The profile test saves a fully populated configuration under a
 * name, lists it and reads it back field by field, then deletes it through a new cache made with
 * the same name.
 */
package com.dralaro.btusblogger.app_code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dralaro.btusblogger.Fixtures;
import com.dralaro.btusblogger.app_code.Model.Config;
import com.dralaro.btusblogger.app_code.Utils.FileUtil;
import com.obvania.bt.AlarmSetting;
import com.obvania.bt.TemperatureUnitType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    @Before
    public void setUp() {
        // Clears the fixture state before each test, so the lists counted here start empty and
        // entries from another test cannot add to the counts.
        Fixtures.reset();
    }

    @Test
    public void cacheRulesForIdsAndPasswords() throws Exception {
        // an ID of another length is not a logger's, so the entry is not listed
        Fixtures.register("C8:FD:19:00:00:02", "BT123", "Odd");
        assertEquals(0, DeviceInfoCache.GetDeviceList().size());

        DeviceInfoCache cache = new DeviceInfoCache("C8:FD:19:00:00:03");
        // The file at the cache's own path is overwritten directly, so GetCache parses exactly
        // these lines, ending with one that is not a time.
        FileUtil.WriteFile(cache.GetFilePath(), "12\n12345678\nBT05\n0B05\n03\n\n\n\nnot a time\n");
        // The load is expected to fail, yet the asserts below expect the id and version lines to
        // be taken in while the password stays null, so fields read after a false result can be
        // partly filled.
        assertFalse(cache.GetCache());
        assertNull(cache.getPassword());
        assertEquals("12345678", cache.getId());
        assertEquals("03", cache.getVersion());
    }

    @Test
    public void profilesAreSavedListedReadBackAndDeleted() {
        // Every field gets a non-default value, including two alarm levels with different enables,
        // types and delays, so a field dropped by the save or read path shows up as a failed
        // assert below.
        Config config = new Config();
        config.TemperatureUnitTypeID = TemperatureUnitType.F;
        config.LoggingInterval = 600;
        config.StartDelay = 3600;
        config.StartMode = 1;
        config.StartTime = Fixtures.T0;
        config.StopButton = true;
        config.RepeatStart = true;
        config.FullCoverage = false;
        config.Locklevel = 2;
        config.Password = "654321";
        config.Alarmlist = new ArrayList<>();
        config.Alarmlist.add(new AlarmSetting(true, -10.5, true, 30.0, 1, 300, 0, 600));
        config.Alarmlist.add(new AlarmSetting(false, 2.0, true, 35.0, 0, 0, 1, 60));
        config.TimeZone = 540;
        config.DST = true;
        config.DataFormat = 2;
        config.ShowTabularData = false;
        config.Language = "en-US";
        config.Description = "Cold chain";
        ConfigProfileCache profile = new ConfigProfileCache("Route A");
        profile.setConfig(config);
        // The profile is written by SubmitChange, and the list below is read only after that call.
        profile.SubmitChange();

        List<ConfigProfileCache> list = ConfigProfileCache.GetConfigProfileList();
        assertEquals(1, list.size());
        assertEquals("Route A", list.get(0).getName());
        // A positive create time shows that the save stamps the entry, since the test never sets
        // one.
        assertTrue(list.get(0).getCreateTime() > 0);
        Config read = list.get(0).getConfig();
        assertEquals(TemperatureUnitType.F, read.TemperatureUnitTypeID);
        assertEquals(600, read.LoggingInterval);
        assertEquals(3600, read.StartDelay);
        assertEquals(1, read.StartMode);
        assertEquals(Fixtures.T0, read.StartTime);
        assertTrue(read.StopButton);
        assertTrue(read.RepeatStart);
        assertFalse(read.FullCoverage);
        assertEquals(2, read.Locklevel);
        assertEquals("654321", read.Password);
        assertEquals(2, read.Alarmlist.size());
        assertEquals(-10.5, read.Alarmlist.get(0).getL(), 1e-9);
        assertEquals(300, read.Alarmlist.get(0).getL_DelayTime());
        assertEquals(1, read.Alarmlist.get(0).getL_AlarmType());
        assertFalse(read.Alarmlist.get(1).getL_Enable());
        assertEquals(60, read.Alarmlist.get(1).getH_DelayTime());
        assertEquals(540, read.TimeZone);
        assertTrue(read.DST);
        assertEquals(2, read.DataFormat);
        assertFalse(read.ShowTabularData);
        assertEquals("en-US", read.Language);
        assertEquals("Cold chain", read.Description);

        // A fresh cache with the same name is enough to delete the stored profile, so deletion
        // goes by name and not by the instance that saved it.
        new ConfigProfileCache("Route A").Delete();
        assertEquals(0, ConfigProfileCache.GetConfigProfileList().size());
    }
}
