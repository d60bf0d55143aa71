/*
 * Keeps logger reports in one SQLite database file: a shared Report table holds one summary row
 * per recording, and each recording gets three detail tables for readings, events and alarm
 * settings, named from its DeviceID and SerialID. The constructor opens the database and caches
 * the existing table names. Create inserts a report and builds its detail tables in one
 * transaction, Add updates the summary and appends new readings, and the Get methods rebuild
 * Report objects from the rows. Delete hides the summary row and drops its detail tables, while
 * Create and Delete keep the cached name list in step. destroy closes the connection that every
 * other method uses.
 */
package com.dralaro.btusblogger.app_code;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obvania.bt.AlarmSetting;
import com.obvania.bt.DeviceType;
import com.obvania.bt.LoggingData;
import com.obvania.bt.TemperatureUnitType;
import com.obvania.utils.StringUtil;
import com.dralaro.btusblogger.app_code.Model.Event;
import com.dralaro.btusblogger.app_code.Model.Report;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReportHelper {
    private final String TAG = "ReportHelper";
    /**
     * Single connection opened in the constructor and used by every method; only destroy closes
     * it.
     */
    private SQLiteDatabase Db;
    /**
     * Table names loaded once from sqlite_master and then updated by Create and Delete, so the
     * existence checks before CREATE TABLE need no query. Tables created or dropped without going
     * through this helper are not reflected here.
     */
    private List<String> TableNames;
    /**
     * FolderPath is joined directly to the file name below, so it must end with a path separator
     * for the file to land inside the folder.
     */
    public static final String FolderPath = AppBase.DatabaseFolderPath;
    public static final String DatabaseName = "bt";

    /**
     * Opens or creates the database and makes sure the Report table and its CreateTime index
     * exist. It throws a plain Exception when the folder check or creation throws, and database
     * errors from opening or creating tables propagate unchanged.
     */
    public ReportHelper() throws Exception {
        Db = null;
        TableNames = new ArrayList();

        try {
            File folder = new File(FolderPath);
            // mkdir creates only the last directory level, so the parent of FolderPath must
            // already exist; if the folder still cannot be made, the failure surfaces when the
            // database is opened below.
            if (!folder.exists())
                folder.mkdir();
        } catch (Exception ex) {
            throw new Exception("folderPath Exception");
        }

        Db = SQLiteDatabase.openOrCreateDatabase(FolderPath + DatabaseName + ".db", null);

        // Get All TableName
        TableNames.clear();
        // Lists each table once, sorted by name, including Report and the detail tables made by
        // earlier Create calls.
        Cursor cursor = Db.rawQuery("select name from sqlite_master where type='table' order by name", null);
        while (cursor.moveToNext()) {
            String tableName = "";
            try {
                tableName = cursor.getString(0);
                TableNames.add(tableName);
                Log.i(TAG, "ReportHelper: TableNames => " + tableName);
            } catch (Exception ex) {
            }
        }
        cursor.close();

        // Create Report Table
        boolean createTable = TableNames.size() == 0;
        // Report is created only when it is missing, so reopening an existing database keeps its
        // rows. Adding the name to the cache afterwards keeps later checks consistent.
        if (createTable || !TableNames.contains("Report")) {
            // Column order here sets the cursor indexes used by GetReports and GetReport: ID is 0,
            // CreateTime is 25 and IsDelete is 26. ID is INTEGER PRIMARY KEY, so SQLite assigns it
            // when an insert leaves it out, and the numeric result columns default to -1000.
            String CreateDeviceSQL =
                    "CREATE TABLE [Report] (" +
                            "ID INTEGER PRIMARY KEY UNIQUE," +
                            "DeviceID TEXT," +
                            "SerialID TEXT," +
                            "DeviceTypeID INT DEFAULT (0)," +
                            "DeviceName TEXT," +
                            "Version TEXT," +
                            "Mac TEXT," +
                            "TemperatureUnitTypeID INT DEFAULT (0)," +
                            "LoggingInterval INTEGER DEFAULT (0)," +
                            "StartDelay INTEGER DEFAULT (0)," +
                            "StartMode INT DEFAULT (0)," +
                            "StopMode INT DEFAULT (0)," +
                            "Description TEXT," +
                            "BeginTime INTEGER DEFAULT (0)," +
                            "EndTime INTEGER DEFAULT (0)," +
                            "TotalCount INT DEFAULT (0)," +
                            "TotalTime INTEGER DEFAULT (0)," +
                            "T_Max REAL DEFAULT (-1000)," +
                            "T_Min REAL DEFAULT (-1000)," +
                            "T_Average REAL DEFAULT (-1000)," +
                            "MKT REAL DEFAULT (-1000)," +
                            "H_Max REAL DEFAULT (-1000)," +
                            "H_Min REAL DEFAULT (-1000)," +
                            "H_Average REAL DEFAULT (-1000)," +
                            "Status INT DEFAULT (0)," +
                            "CreateTime INTEGER DEFAULT (0)," +
                            "IsDelete INT DEFAULT (0) " +
                            ");";
            Db.execSQL(CreateDeviceSQL);

            // Backs the CreateTime range filters and the ordering used in GetReports.
            String CreateIndexSQL = "CREATE INDEX idx_Report ON Report ( CreateTime ASC );";
            Db.execSQL(CreateIndexSQL);

            TableNames.add("Report");
        }
    }

    /**
     * Returns false without touching the database when the report is null or its DeviceID or
     * SerialID is null or empty, because those two values name the detail tables. Otherwise every
     * write runs in one transaction, so a failure leaves no summary row, no detail rows and no new
     * tables.
     */
    public boolean Create(Report report) {
        if (report == null || StringUtil.IsNullOrEmpty(report.DeviceID) || StringUtil.IsNullOrEmpty(report.SerialID)) {
            return false;
        }

        // Tables made by a create that fails are rolled back, so they leave the list again.
        List<String> tableNamesBefore = new ArrayList<>(TableNames);
        Db.beginTransaction();
        try {
            // Values are spliced into the SQL text. Strings go through SqlText, and enums are
            // stored by ordinal, so reordering the DeviceType or TemperatureUnitType constants
            // would change what stored rows mean when read back. RecordStatus fills the StopMode
            // column, and IsDelete starts at 0.
            String insertSQL = "INSERT INTO [Report] (" +
                    "DeviceID,SerialID,DeviceTypeID,DeviceName,Version,Mac,TemperatureUnitTypeID,LoggingInterval,StartDelay,StartMode,StopMode,Description," +
                    "BeginTime,EndTime,TotalCount,TotalTime,T_Max,T_Min,T_Average,MKT,H_Max,H_Min,H_Average,Status,CreateTime,IsDelete" +
                    ") VALUES (" +
                    "'" + SqlText(report.DeviceID) + "'," +
                    "'" + SqlText(report.SerialID) + "'," +
                    report.DeviceTypeID.ordinal() + "," +
                    "'" + SqlText(report.DeviceName == null ? "" : report.DeviceName) + "'," +
                    "'" + SqlText(report.Version) + "'," +
                    "'" + SqlText(report.Mac) + "'," +
                    report.TemperatureUnitTypeID.ordinal() + "," +
                    report.LoggingInterval + "," +
                    report.StartDelay + "," +
                    report.StartMode + "," +
                    report.RecordStatus + "," +
                    "'" + SqlText(report.Description == null ? "" : report.Description) + "'," +
                    report.BeginTime + "," +
                    report.EndTime + "," +
                    report.TotalCount + "," +
                    report.TotalTime + "," +
                    report.T_Max + "," +
                    report.T_Min + "," +
                    report.T_Average + "," +
                    report.MKT + "," +
                    report.H_Max + "," +
                    report.H_Min + "," +
                    report.H_Average + "," +
                    report.Status + "," +
                    report.CreateTime + "," +
                    "0" +
                    ");";
            Db.execSQL(insertSQL);
            // LoggingData
            String tableName = "LoggingData_" + report.DeviceID + "-" + report.SerialID;
            // Example: DeviceID "A1" and SerialID "0007" give the tables LoggingData_A1-0007,
            // LoggingEvent_A1-0007 and AlarmConfig_A1-0007. The square brackets in the SQL keep
            // the hyphen inside the name. createTable is computed once here and also decides the
            // event and alarm tables.
            boolean createTable = TableNames.size() == 0;
            // A table is created only when its name is absent from the cache or the cache is
            // empty. A second Create for the same DeviceID and SerialID therefore appends to the
            // existing detail tables instead of failing, while still adding another Report row.
            if (createTable || !TableNames.contains(tableName)) {
                String CreateDeviceSQL =
                        "CREATE TABLE [" + tableName + "] ( " +
                                "ID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE," +
                                "Temperature REAL DEFAULT (-1000)," +
                                "Humidity REAL DEFAULT (-1000)," +
                                "DataTypeID INT DEFAULT (0)," +
                                "CreateTime INTEGER DEFAULT (0) " +
                                ");";
                Db.execSQL(CreateDeviceSQL);

                // Each detail table gets its own CreateTime index, named after the table so that
                // index names never clash between reports.
                String CreateIndexSQL = "CREATE INDEX [idx_" + tableName + "] ON [" + tableName + "] ( CreateTime ASC );";
                Db.execSQL(CreateIndexSQL);

                // The name is added before commit; if a later step throws, the catch block removes
                // it again, because the rollback also removes the table.
                TableNames.add(tableName);
            }
            // Readings are written in list order, so their auto-increment ids follow that order
            // and GetReport reads them back the same way. A null or empty DataList writes no rows
            // but still leaves the empty table.
            if (report.DataList != null && report.DataList.size() > 0) {
                for (int i = 0; i < report.DataList.size(); i++) {
                    LoggingData data = report.DataList.get(i);
                    String DataInsertSQL = "INSERT INTO [" + tableName + "] (" +
                            "Temperature,Humidity,DataTypeID,CreateTime" +
                            ") VALUES (" +
                            data.getTemperature() + "," +
                            data.getHumidity() + "," +
                            data.getDataTypeID().ordinal() + "," +
                            data.getCreateTime() +
                            ");";
                    Db.execSQL(DataInsertSQL);
                }
            }

            // Events
            String eventTableName = "LoggingEvent_" + report.DeviceID + "-" + report.SerialID;
            if (createTable || !TableNames.contains(eventTableName)) {
                String CreateDeviceSQL =
                        "CREATE TABLE [" + eventTableName + "] ( " +
                                "ID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE," +
                                "EventTypeID INT DEFAULT (0)," +
                                "Latlng TEXT," +
                                "Description TEXT," +
                                "CreateTime INTEGER DEFAULT (0) " +
                                ");";
                Db.execSQL(CreateDeviceSQL);

                String CreateIndexSQL = "CREATE INDEX [idx_" + eventTableName + "] ON [" + eventTableName + "] ( CreateTime ASC );";
                Db.execSQL(CreateIndexSQL);

                TableNames.add(eventTableName);
            }
            // Event strings go through SqlText, so a null Latlng or Description is stored as an
            // empty string rather than NULL.
            if (report.EventList != null && report.EventList.size() > 0) {
                for (int i = 0; i < report.EventList.size(); i++) {
                    Event event = report.EventList.get(i);
                    String DataInsertSQL = "INSERT INTO [" + eventTableName + "] (" +
                            "EventTypeID,Latlng,Description,CreateTime" +
                            ") VALUES (" +
                            event.getEventTypeID().ordinal() + "," +
                            "'" + SqlText(event.getLatlng()) + "'," +
                            "'" + SqlText(event.getDescription()) + "'," +
                            event.getCreateTime() +
                            ");";
                    Db.execSQL(DataInsertSQL);
                }
            }

            // AlarmConfig
            String alarmTableName = "AlarmConfig_" + report.DeviceID + "-" + report.SerialID;
            if (createTable || !TableNames.contains(alarmTableName)) {
                String CreateDeviceSQL =
                        "CREATE TABLE [" + alarmTableName + "] ( " +
                                "ID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE," +
                                "L_Enable INT DEFAULT (0)," +
                                "L REAL DEFAULT (-1000)," +
                                "H_Enable INT DEFAULT (0)," +
                                "H REAL DEFAULT (-1000)," +
                                "L_AlarmType INT DEFAULT (0)," +
                                "L_DelayTime INTEGER DEFAULT (0)," +
                                "H_AlarmType INT DEFAULT (0)," +
                                "H_DelayTime INTEGER DEFAULT (0)," +
                                "CreateTime INTEGER DEFAULT (0) " +
                                ");";
                Db.execSQL(CreateDeviceSQL);

                String CreateIndexSQL = "CREATE INDEX [idx_" + alarmTableName + "] ON [" + alarmTableName + "] ( CreateTime ASC );";
                Db.execSQL(CreateIndexSQL);

                TableNames.add(alarmTableName);
            }
            // Enable flags are stored as 1 or 0; GetReport turns back into true only a stored 1.
            if (report.AlarmList != null && report.AlarmList.size() > 0) {
                for (int i = 0; i < report.AlarmList.size(); i++) {
                    AlarmSetting alarm = report.AlarmList.get(i);
                    String DataInsertSQL = "INSERT INTO [" + alarmTableName + "] (" +
                            "L_Enable,L,H_Enable,H,L_AlarmType,L_DelayTime,H_AlarmType,H_DelayTime,CreateTime" +
                            ") VALUES (" +
                            (alarm.getL_Enable() ? "1" : "0") + "," +
                            alarm.getL() + "," +
                            (alarm.getH_Enable() ? "1" : "0") + "," +
                            alarm.getH() + "," +
                            alarm.getL_AlarmType() + "," +
                            alarm.getL_DelayTime() + "," +
                            alarm.getH_AlarmType() + "," +
                            alarm.getH_DelayTime() + "," +
                            report.CreateTime + // CreateTime 是 Report 的
                            ");";
                    Db.execSQL(DataInsertSQL);
                }
            }

            // Only this call makes endTransaction commit. Any exception above skips it, so the
            // endTransaction in finally rolls everything back, including the CREATE TABLE
            // statements.
            Db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e(TAG, "Create: " + ex.getMessage());
            // retainAll drops exactly the names added during this call, which puts the cache back
            // to the snapshot taken before the transaction.
            TableNames.retainAll(tableNamesBefore);
            return false;
        } finally {
            // Runs on both paths, after the catch has already chosen the return value.
            Db.endTransaction();
        }

        return true;
    }

    /**
     * Rewrites the summary columns of every Report row whose DeviceID and SerialID match, then
     * appends readings from DataList starting at startIndex, all in one transaction. It creates no
     * tables, so the detail tables from Create must exist; otherwise the insert throws, the update
     * is rolled back too, and false is returned.
     */
    public boolean Add(Report report, int startIndex) {
        if (report == null || StringUtil.IsNullOrEmpty(report.DeviceID) || StringUtil.IsNullOrEmpty(report.SerialID)) {
            return false;
        }

        Db.beginTransaction();
        try {
            // Only the end time, counts, statistics, StopMode (taken from RecordStatus) and Status
            // change; the begin time, device details and CreateTime keep the values written by
            // Create. If no row matches, no error occurs and nothing changes.
            String insertSQL = "update [Report] " +
                    "set " +
                    "EndTime = " + report.EndTime +
                    ",TotalCount = " + report.TotalCount +
                    ",TotalTime = " + report.TotalTime +
                    ",T_Max = " + report.T_Max +
                    ",T_Min = " + report.T_Min +
                    ",T_Average = " + report.T_Average +
                    ",MKT = " + report.MKT +
                    ",H_Max = " + report.H_Max +
                    ",H_Min = " + report.H_Min +
                    ",H_Average = " + report.H_Average +
                    ",MKT = " + report.MKT +
                    ",StopMode = " + report.RecordStatus +
                    ",Status = " + report.Status +
                    " where " +
                    "DeviceID = '" + SqlText(report.DeviceID) + "' " +
                    "and SerialID = '" + SqlText(report.SerialID) + "' " +
                    "";
            Db.execSQL(insertSQL);
            // LoggingData
            String tableName = "LoggingData_" + report.DeviceID + "-" + report.SerialID;
            if (report.DataList != null && report.DataList.size() > 0) {
                // startIndex lets the caller pass a growing list and write only its new tail.
                // Example: with 10 readings and startIndex 7, items 7, 8 and 9 are inserted. A
                // startIndex of 10 or more inserts none, while a negative one throws and rolls
                // back the summary update as well.
                for (int i = startIndex; i < report.DataList.size(); i++) {
                    LoggingData data = report.DataList.get(i);
                    String DataInsertSQL = "INSERT INTO [" + tableName + "] (" +
                            "Temperature,Humidity,DataTypeID,CreateTime" +
                            ") VALUES (" +
                            data.getTemperature() + "," +
                            data.getHumidity() + "," +
                            data.getDataTypeID().ordinal() + "," +
                            data.getCreateTime() +
                            ");";
                    Db.execSQL(DataInsertSQL);
                    // A reading of type Mark or MarKAlarm also gets a Mark event with empty
                    // location and description and the reading's CreateTime, so the mark appears
                    // in the event list that GetReport loads.
                    if (data.getDataTypeID() == LoggingData.DataType.Mark || data.getDataTypeID() == LoggingData.DataType.MarKAlarm) {
                        DataInsertSQL = "INSERT INTO [LoggingEvent_" + report.DeviceID + "-" + report.SerialID + "] (" +
                                "EventTypeID,Latlng,Description,CreateTime" +
                                ") VALUES (" +
                                Event.EventType.Mark.ordinal() + "," +
                                "'','',"+
                                data.getCreateTime() +
                                ");";
                        Db.execSQL(DataInsertSQL);
                    }
                }
            }

            Db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e(TAG, "Add: " + ex.getMessage());
            return false;
        } finally {
            Db.endTransaction();
        }

        return true;
    }

    /**
     * Returns the summary rows not marked deleted, oldest CreateTime first, with their detail
     * lists left unloaded. The result is null when beginTime exceeds endTime or the query throws,
     * and an empty list when nothing matches.
     */
    public List<Report> GetReports(long beginTime, long endTime) {
        if (beginTime > endTime)
            return null;

        try {
            List<Report> result = new ArrayList();

            String sql = "";
            // When both bounds are positive the range is inclusive, when only endTime is positive
            // the query takes rows strictly before it, and when both are zero it takes all rows.
            // Example: GetReports(0, 0) returns every report that has not been deleted.
            if (beginTime > 0 && endTime > 0)
                sql = "select * from Report where IsDelete = 0 and CreateTime between " + beginTime + " and " + endTime + " order by CreateTime";
            else if (endTime > 0)
                sql = "select * from Report where IsDelete = 0 and CreateTime < " + endTime + " order by CreateTime";
            else if (beginTime > 0)
                sql = "select * from Report where IsDelete = 0 and CreateTime >= " + beginTime + " order by CreateTime";
            else
                sql = "select * from Report where IsDelete = 0 order by CreateTime";

            Cursor cursor = Db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                try {
                    Report report = new Report();
                    // Indexes follow the column order of the Report table. StopMode at index 11 is
                    // read into RecordStatus, which matches how Create writes it, and IsDelete at
                    // index 26 is not read.
                    report.ID = cursor.getInt(0);
                    report.DeviceID = cursor.getString(1);
                    report.SerialID = cursor.getString(2);
                    // values()[n] turns a stored ordinal back into its enum. An ordinal out of
                    // range throws, and the inner catch then skips only that row.
                    report.DeviceTypeID = DeviceType.values()[cursor.getInt(3)];
                    report.DeviceName = cursor.getString(4);
                    report.Version = cursor.getString(5);
                    report.Mac = cursor.getString(6);
                    report.TemperatureUnitTypeID = TemperatureUnitType.values()[cursor.getInt(7)];
                    report.LoggingInterval = cursor.getLong(8);
                    report.StartDelay = cursor.getLong(9);
                    report.StartMode = cursor.getInt(10);
                    report.RecordStatus = cursor.getInt(11);
                    report.Description = cursor.getString(12);
                    report.BeginTime = cursor.getLong(13);
                    report.EndTime = cursor.getLong(14);
                    report.TotalCount = cursor.getInt(15);
                    report.TotalTime = cursor.getLong(16);
                    report.T_Max = cursor.getDouble(17);
                    report.T_Min = cursor.getDouble(18);
                    report.T_Average = cursor.getDouble(19);
                    report.MKT = cursor.getDouble(20);
                    report.H_Max = cursor.getDouble(21);
                    report.H_Min = cursor.getDouble(22);
                    report.H_Average = cursor.getDouble(23);
                    report.Status = cursor.getInt(24);
                    report.CreateTime = cursor.getLong(25);

                    result.add(report);
                } catch (Exception ex){
                }
            }
            cursor.close();

            return result;
        } catch (Exception ex) {
            Log.e(TAG, "GetReports => " + ex.toString());
            return null;
        }
    }

    /**
     * Keeps the reports whose Mac equals the argument exactly (case-sensitive), in CreateTime
     * order. When none match it returns null rather than an empty list, so callers only need to
     * check for null.
     */
    public List<Report> GetReportsByMac(String mac){
        List<Report> reports = GetReports(0, 0);
        if(reports == null)
            return null;

        List<Report> result = new ArrayList<>();
        for(Report report : reports){
            if(report.Mac.equals(mac))
                result.add(report);
        }
        if(result.size() > 0)
            return result;
        else
            return null;
    }

    /**
     * Loads one report that is not marked deleted, together with all three detail lists. It
     * returns null when no such row exists or the summary query throws. Each detail table is read
     * in its own try block, so a missing table leaves only that list empty while the others still
     * load.
     */
    public Report GetReport(int reportID) {
        try {
            String sql = "select * from Report where id = " + reportID + " and IsDelete = 0 limit 1";
            Cursor cursor = Db.rawQuery(sql, null);
            Report report = null;
            while (cursor.moveToNext()) {
                try {
                    report = new Report();
                    report.ID = cursor.getInt(0);
                    report.DeviceID = cursor.getString(1);
                    report.SerialID = cursor.getString(2);
                    report.DeviceTypeID = DeviceType.values()[cursor.getInt(3)];
                    report.DeviceName = cursor.getString(4);
                    report.Version = cursor.getString(5);
                    report.Mac = cursor.getString(6);
                    report.TemperatureUnitTypeID = TemperatureUnitType.values()[cursor.getInt(7)];
                    report.LoggingInterval = cursor.getLong(8);
                    report.StartDelay = cursor.getLong(9);
                    report.StartMode = cursor.getInt(10);
                    report.RecordStatus = cursor.getInt(11);
                    report.Description = cursor.getString(12);
                    report.BeginTime = cursor.getLong(13);
                    report.EndTime = cursor.getLong(14);
                    report.TotalCount = cursor.getInt(15);
                    report.TotalTime = cursor.getLong(16);
                    report.T_Max = cursor.getDouble(17);
                    report.T_Min = cursor.getDouble(18);
                    report.T_Average = cursor.getDouble(19);
                    report.MKT = cursor.getDouble(20);
                    report.H_Max = cursor.getDouble(21);
                    report.H_Min = cursor.getDouble(22);
                    report.H_Average = cursor.getDouble(23);
                    report.Status = cursor.getInt(24);
                    report.CreateTime = cursor.getLong(25);
                    // The query already returns at most one row; break leaves the loop as soon as
                    // that row is mapped.
                    break;
                } catch (Exception ex){
                    Log.e(TAG, "GetReport: cursor1" + ex.toString());
                }
            }
            cursor.close();

            if(report != null) {
                // DataList, EventList and AlarmList must be non-null here, because clearing a null
                // list throws and the outer catch then returns null. Clearing them means the lists
                // hold only rows read from the tables.
                report.DataList.clear();
                try {
                    // Get Report Data
                    String table = "LoggingData_" + report.DeviceID + "-" + report.SerialID;
                    // Ordering by id returns readings in the order Create and Add inserted them.
                    sql = "select * from [" + table + "] order by id asc ";
                    cursor = Db.rawQuery(sql, null);
                    while (cursor.moveToNext()) {
                        try {
                            int id = cursor.getInt(0);
                            double temperature = cursor.getDouble(1);
                            double humidity = cursor.getDouble(2);
                            // DataTypeID is read back by ordinal, so the constant order of
                            // LoggingData.DataType must match the order used when the rows were
                            // written.
                            LoggingData.DataType dataType = LoggingData.DataType.values()[cursor.getInt(3)];
                            long createTime = cursor.getLong(4);
                            LoggingData data = new LoggingData(id, temperature, humidity, dataType, createTime);
                            report.DataList.add(data);
                        } catch (Exception ex){
                            Log.e(TAG, "GetReport: cursor2" + ex.toString());
                        }
                    }
                    cursor.close();
                } catch (Exception ex){
                    Log.e(TAG, "GetReport: Exception => " + ex.toString());
                }


                report.EventList.clear();
                try {
                    // Get Report Event
                    String table = "LoggingEvent_" + report.DeviceID + "-" + report.SerialID;
                    sql = "select * from [" + table + "] order by id asc ";
                    cursor = Db.rawQuery(sql, null);
                    while (cursor.moveToNext()) {
                        try {
                            int id = cursor.getInt(0);
                            // Events are decoded the same way; an unknown EventTypeID ordinal
                            // throws, and only that event is skipped.
                            Event.EventType eventType = Event.EventType.values()[cursor.getInt(1)];
                            String latlng = cursor.getString(2);
                            String description = cursor.getString(3);
                            long createTime = cursor.getLong(4);
                            Event data = new Event(id, eventType, latlng, description, createTime);
                            report.EventList.add(data);
                        } catch (Exception ex){
                            Log.e(TAG, "GetReport: cursor3" + ex.toString());
                        }
                    }
                    cursor.close();
                } catch (Exception ex){
                    Log.e(TAG, "GetReport: Exception => " + ex.toString());
                }


                report.AlarmList.clear();
                try {
                    // Get Report Alarm
                    String table = "AlarmConfig_" + report.DeviceID + "-" + report.SerialID;
                    // The columns are named explicitly, so the cursor indexes start at L_Enable
                    // instead of ID.
                    sql = "select L_Enable,L,H_Enable,H,L_AlarmType,L_DelayTime,H_AlarmType,H_DelayTime,CreateTime from [" + table + "] order by id asc ";
                    cursor = Db.rawQuery(sql, null);
                    while (cursor.moveToNext()) {
                        try {
                            // Only a stored 1 counts as enabled, which matches the 1 or 0 that
                            // Create writes.
                            boolean L_Enable = cursor.getInt(0) == 1;
                            double L = cursor.getDouble(1);
                            boolean H_Enable = cursor.getDouble(2) == 1;
                            double H = cursor.getDouble(3);
                            int L_AlarmType = cursor.getInt(4);
                            long L_DelayTime = cursor.getLong(5);
                            int H_AlarmType = cursor.getInt(6);
                            long H_DelayTime = cursor.getLong(7);
                            AlarmSetting data = new AlarmSetting(L_Enable, L, H_Enable, H, L_AlarmType, L_DelayTime, H_AlarmType, H_DelayTime);
                            report.AlarmList.add(data);
                        } catch (Exception ex){
                            Log.e(TAG, "GetReport: cursor4" + ex.toString());
                        }
                    }
                    cursor.close();
                } catch (Exception ex){
                    Log.e(TAG, "GetReport: Exception => " + ex.toString());
                }
            }

            return report;
        } catch (Exception ex) {
            Log.e(TAG, "GetReport => " + ex.toString());
            return null;
        }
    }

    /**
     * Takes the newest report for the MAC by CreateTime, since GetReportsByMac keeps ascending
     * order, then reloads it by ID to get its detail lists. Returns null when the MAC has no
     * reports.
     */
    public Report GetLastReport(String sMac){

        List<Report> reports = GetReportsByMac(sMac);
        if(reports == null)
            return null;

        Report lastReport = reports.get(reports.size() - 1);
        // ID 0 is treated as no stored report, and null is returned instead of querying.
        if(lastReport.ID > 0) {
            return GetReport(lastReport.ID);
        }

        return null;
    }

    /**
     * Finds the first report, in CreateTime order, with this MAC and SerialID, and loads it with
     * its details; returns null when none matches.
     */
    public Report GetReport(String sMac, String sSerialID){
        List<Report> reports = GetReportsByMac(sMac);
        if(reports == null)
            return null;

        // 0 marks "not found". SQLite assigns auto rowids starting at 1, so a real match is always
        // positive.
        int reportID = 0;
        for(Report report : reports){
            if(report.SerialID.equals(sSerialID)){
                reportID = report.ID;
                break;
            }
        }

        if(reportID > 0) {
            return GetReport(reportID);
        }

        return null;
    }

    /**
     * Appends one event to the report's event table outside any transaction. GetReport loads the
     * full report only to obtain DeviceID and SerialID. For an unknown or deleted reportID the
     * report is null, the dereference throws, and the catch returns false.
     */
    public boolean AddEvent(int reportID, Event event){
        try{
            // Get Report
            Report report = GetReport(reportID);
            // Add Event
            String eventTableName = "LoggingEvent_" + report.DeviceID + "-" + report.SerialID;
            // Uses the same quoting as Create: the event type is stored as an ordinal and the
            // strings go through SqlText.
            String strsql = "INSERT INTO [" + eventTableName + "] (" +
                    "EventTypeID,Latlng,Description,CreateTime" +
                    ") VALUES (" +
                    event.getEventTypeID().ordinal() + "," +
                    "'" + SqlText(event.getLatlng()) + "'," +
                    "'" + SqlText(event.getDescription()) + "'," +
                    event.getCreateTime() +
                    ");";
            Db.execSQL(strsql);
        }catch (Exception ex){
            return false;
        }
        return true;
    }

    /**
     * Hides the summary row from every Get method but drops the three detail tables permanently.
     * The steps run outside a transaction: if a drop throws, the row stays marked deleted, the
     * tables after it remain, and false is returned. A second call for the same id returns false
     * because GetReport no longer finds the row.
     */
    public boolean Delete(int reportID) {
        try {
            // 1. Get Report
            Report report = GetReport(reportID);
            if (report == null)
                return false;
            // 2. Delete Report
            String sql = "update [Report] set isdelete = 1 where id = " + reportID;
            // Setting IsDelete keeps the row but hides it, since GetReports and GetReport both
            // require IsDelete = 0.
            Db.execSQL(sql);
            // 3. Delete Data
            String tableName = "LoggingData_" + report.DeviceID + "-" + report.SerialID;
            // Removing the dropped names from the cache lets a later Create with the same DeviceID
            // and SerialID build fresh tables instead of finding stale names.
            sql = "drop table [" + tableName + "]";
            Db.execSQL(sql);
            // 3.1 update table name
            TableNames.remove(tableName);
            // 4. Delete Event
            tableName = "LoggingEvent_" + report.DeviceID + "-" + report.SerialID;
            sql = "drop table [" + tableName + "]";
            Db.execSQL(sql);
            // 4.1 update table name
            TableNames.remove(tableName);

            // 5. Delete Alarm
            tableName = "AlarmConfig_" + report.DeviceID + "-" + report.SerialID;
            sql = "drop table [" + tableName + "]";
            Db.execSQL(sql);
            // 5.1 update table name
            TableNames.remove(tableName);
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "Delete: " + ex.toString());
            return false;
        }
    }

    // Text for use inside a single-quoted SQL literal: quotes are doubled, and null is empty
    private static String SqlText(Object value) {
        // Example: O'Brien becomes O''Brien, so the quote stays inside the literal. Non-string
        // values are converted with String.valueOf first.
        return value == null ? "" : String.valueOf(value).replace("'", "''");
    }

    /**
     * Closes the shared connection; the other methods cannot use the database after this.
     */
    public void destroy(){
        if(Db != null) {
            Db.close();
        }
    }
}
