/*
 * Holds one downloaded logging run: header values copied from the logger, summary statistics, and
 * the sample, event and alarm lists. The lists start empty rather than null, so callers can add to
 * them at once. ID is 0 in a fresh object, and DeviceActivity reads the stored copy back to learn
 * the real one.
 */
package com.dralaro.btusblogger.app_code.Model;

import com.obvania.bt.AlarmSetting;
import com.obvania.bt.DeviceType;
import com.obvania.bt.LoggingData;
import com.obvania.bt.TemperatureUnitType;

import java.util.ArrayList;
import java.util.List;

/**
 * One download of a logger, stored by ReportHelper; -1000 marks a statistic that is not known.
 */
public class Report {
    public int ID = 0;
    public String DeviceID;
    public String SerialID;
    public DeviceType DeviceTypeID = DeviceType.Unknown;
    public String DeviceName;
    public String Version;
    public String Mac;
    public TemperatureUnitType TemperatureUnitTypeID = TemperatureUnitType.C;
    public long LoggingInterval = 0;
    public long StartDelay = 0;
    public int StartMode = 0;
    public int RecordStatus = 0;
    public String Description;
    public long BeginTime = 0;
    public long EndTime = 0;
    public int TotalCount = 0;
    public long TotalTime = 0;
    public double T_Max = -1000;
    public double T_Min = -1000;
    public double T_Average = -1000;
    public double MKT = -1000;
    public double H_Max = -1000;
    public double H_Min = -1000;
    public double H_Average = -1000;
    public int Status = 0;
    public long CreateTime = 0;

    public List<LoggingData> DataList;
    public List<Event> EventList;
    public List<AlarmSetting> AlarmList;

    public Report() {
        DataList = new ArrayList<>();
        EventList = new ArrayList<>();
        AlarmList = new ArrayList<>();
    }

    /**
     * The Mark and MarKAlarm samples of DataList, in order.
     */
    public List<LoggingData> GetMarks() {
        // Builds a new list on each call, so changing it leaves DataList untouched; a report with
        // no marks gives an empty list, never null.
        List<LoggingData> marks = new ArrayList<>();
        for (LoggingData data : DataList) {
            // Both mark types count, so a mark that also carries an alarm is kept.
            if (data.getDataTypeID() == LoggingData.DataType.Mark || data.getDataTypeID() == LoggingData.DataType.MarKAlarm) {
                marks.add(data);
            }
        }
        return marks;
    }
}
