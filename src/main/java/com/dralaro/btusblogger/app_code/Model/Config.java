/*
 * Plain holder for a logger setup as kept in a configuration profile, with every field public and
 * read or written directly. The defaults describe an empty setup: Celsius, zero intervals and no
 * lock. Alarmlist starts as null rather than an empty list, so readers must check it before
 * iterating.
 */
package com.dralaro.btusblogger.app_code.Model;

import com.obvania.bt.AlarmSetting;
import com.obvania.bt.TemperatureUnitType;

import java.util.List;

/**
 * A logger configuration as kept in a profile: intervals and delays in seconds, start time in
 * milliseconds.
 */
public class Config {
    public TemperatureUnitType TemperatureUnitTypeID = TemperatureUnitType.C;
    public long LoggingInterval = 0;
    public long StartDelay = 0;
    public int StartMode = 0;
    public long StartTime = 0;
    public boolean StopButton = false;
    public boolean RepeatStart = false;
    public boolean FullCoverage = false;
    public int Locklevel = 0;
    public String Password = "";
    public List<AlarmSetting> Alarmlist = null;
    public int TimeZone = 0;
    public boolean DST = false;
    public int DataFormat = 0;
    public boolean ShowTabularData = true;
    public String Language = "ja-JP";
    public String Description = "";

    public Config() {
    }
}
