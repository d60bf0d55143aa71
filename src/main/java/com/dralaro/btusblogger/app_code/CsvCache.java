/*
 * Writes a device's logging report to a Shift_JIS text file in the app cache folder, and lists the
 * devices whose report files are there. An instance is bound to a MAC address and a serial id.
 * GetFilePath turns these into the file name. SaveCSV builds the whole text in memory, deletes any
 * old file and passes the bytes to writeBytesToFile. GetFileNames works in reverse: it parses
 * cached file names back into MAC and serial pairs, so it recognises only names in GetFilePath's
 * pattern. Errors are caught and returned as false or null, not thrown.
 */
package com.dralaro.btusblogger.app_code;

import android.util.Log;

import com.obvania.bt.AlarmSetting;
import com.obvania.bt.LoggingData;
import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.Model.Report;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Instances hold only the two identity fields and cache no report data, so each SaveCSV call
 * rebuilds the whole file from the Report it is given.
 */
public class CsvCache
{
    public CsvCache( String mac, String serialId )
    {
        // Mac keeps its colons here. They are removed only when the file name is built, and
        // GetFileNames puts them back.
        Mac = mac;
        SerialId = serialId;
    }

    /**
     * Shared by every instance and by the static GetFileNames, so saved and listed files live in
     * the same folder. It ends with a separator so a file name can be appended directly.
     */
    private static final String FolderPath = AppBase.CacheFolderPath + "ReportFiles" + File.separator;

    private String Mac, SerialId;

    public String GetFilePath()
    {
        try
        {
            // Creating the folder here lets any caller that asks for the path, including
            // writeBytesToFile, open the file with no separate setup step. mkdir creates only the
            // last folder level, so if a parent is missing the folder stays absent and the later
            // open fails.
            File dir = new File( FolderPath );

            if ( !dir.exists() )
                dir.mkdir();

            // Example: Mac "AA:BB:CC:DD:EE:FF" with SerialId "123" gives FolderPath +
            // "Csv_AABBCCDDEEFF_123.csv". A null Mac throws here and sends control to the null
            // return.
            return FolderPath + "Csv_" + Mac.replace( ":", "" ) + "_" + SerialId + ".csv";
        }
        catch( Exception e ){}

        // Reached only when something above threw. Callers that build a File from this value then
        // throw in turn.
        return null;
    }

    /**
     * Returns true only when the text was built, encoded and written. Any exception at any step,
     * including a bad index in the alarm or data sections, ends in false. An exception raised
     * before the old file is deleted leaves that file in place.
     */
    public boolean SaveCSV( Report report )
    {
        try
        {
            // The text is built top to bottom in one buffer: device header, logging summary,
            // marks, alarm table, then optional reading rows. Nothing touches the disk until the
            // buffer is complete.
            StringBuilder sb = new StringBuilder();
            sb.append( AppBase.GetString( R.string.l_183 ) + "\n" );
            sb.append( "******************************\n" );
            sb.append( "デバイスタイプ:\t   " + AppBase.GetDeviceType( report.DeviceTypeID ) + "\n" );
            sb.append( "ファームウェアバージョン:   " + report.Version.toString() + "\n" );
            sb.append( AppBase.GetString( R.string.l_184 ) + "   " + report.DeviceID + "\n" );
            sb.append("スタート遅延時間:   " + ( report.StartDelay / 60 ) + " " + AppBase.GetString( R.string.l_092 ) + "\n" );
            sb.append("測定間隔:   " + report.LoggingInterval + " " + AppBase.GetString( R.string.l_093 ) + "\n" );
            sb.append("記録種別:      " + report.Description + "\n" );
            // The time-zone line is filled into the l_214 format string. The date-times below all
            // come from AppBase.GetShowDateTime.
            sb.append(String.format( AppBase.GetString( R.string.l_214 ), AppBase.GetShowTimeZone( AppBase.GetAppTimeZone() ) ) + "\n" );
            sb.append( "\n" );
            sb.append("ロギング情報" + "\n" );
            sb.append( "******************************\n" );
            sb.append("開始時刻: \t" + AppBase.GetShowDateTime( report.BeginTime ) + "\n" );
            sb.append("終了時刻:      " + AppBase.GetShowDateTime( report.EndTime ) + "\n" );
            sb.append("測定データ数:      " + report.TotalCount + "\n" );
            sb.append("測定時間:      " + AppBase.GetTimeSpanString( ( int ) report.TotalTime ) + "\n" );

            // StartMode 1 and 2 have their own labels. Any other value, including 0 or a negative,
            // keeps the l_095 default.
            String StartMode = AppBase.GetString( R.string.l_095 );

            if ( report.StartMode == 1 )
                StartMode = AppBase.GetString( R.string.l_094 );
            else if ( report.StartMode == 2 )
                StartMode = AppBase.GetString( R.string.l_249 );

            sb.append("スタートモード:      " + StartMode + "\n" );
            // RecordStatus follows the same pattern: codes 1 to 6 each pick a label, and any other
            // value falls back to l_096.
            String RecordStatus = AppBase.GetString( R.string.l_096 );

            if ( report.RecordStatus == 1 )
                RecordStatus = AppBase.GetString( R.string.l_097 );
            else if ( report.RecordStatus == 2 )
                RecordStatus = AppBase.GetString( R.string.l_098 );
            else if ( report.RecordStatus == 3 )
                RecordStatus = AppBase.GetString( R.string.l_099 );
            else if ( report.RecordStatus == 4 )
                RecordStatus = AppBase.GetString( R.string.l_100 );
            else if ( report.RecordStatus == 5 )
                RecordStatus = AppBase.GetString( R.string.l_101 );
            else if ( report.RecordStatus == 6 )
                RecordStatus = AppBase.GetString( R.string.l_264 );

            sb.append(AppBase.GetString( R.string.l_192 ) + "      " + RecordStatus + "\n" );
            sb.append("最大値:        " + AppBase.GetShowStringTemperature( report.T_Max, report.TemperatureUnitTypeID ) + "\n" );
            sb.append("最小値:        " + AppBase.GetShowStringTemperature( report.T_Min, report.TemperatureUnitTypeID ) + "\n" );
            sb.append("平均値:        " + AppBase.GetShowStringTemperature( report.T_Average, report.TemperatureUnitTypeID ) + "\n" );
            // This line has no newline of its own. The "\n" appended next ends it, so the marks
            // heading follows with no blank line between.
            sb.append("平均動態温度:" + AppBase.GetShowStringTemperature( report.MKT, report.TemperatureUnitTypeID ) );
            sb.append("\n" );
            sb.append("マーク\n" );
            sb.append( "******************************\n" );
            // Only the first six marks are written, numbered 1 to 6, and any further marks are
            // left out. A null or empty list writes "N/A" followed by a blank line.
            List< LoggingData > markList = report.GetMarks();

            if ( markList != null && markList.size() > 0 )
            {
                if ( markList.size() > 0 )
                    sb.append("1." + AppBase.GetShowDateTime( markList.get( 0 ).getCreateTime() ) + " " + AppBase.GetShowStringTemperature( markList.get( 0 ).getTemperature(), report.TemperatureUnitTypeID ) + " " + "\n" );

                if ( markList.size() > 1 )
                    sb.append("2." + AppBase.GetShowDateTime( markList.get( 1 ).getCreateTime() ) + " " + AppBase.GetShowStringTemperature( markList.get( 1 ).getTemperature(), report.TemperatureUnitTypeID ) + " " + "\n" );

                if ( markList.size() > 2 )
                    sb.append("3." + AppBase.GetShowDateTime( markList.get( 2 ).getCreateTime() ) + " " + AppBase.GetShowStringTemperature( markList.get( 2 ).getTemperature(), report.TemperatureUnitTypeID ) + " " + "\n" );

                if ( markList.size() > 3 )
                    sb.append("4." + AppBase.GetShowDateTime( markList.get( 3 ).getCreateTime() ) + " " + AppBase.GetShowStringTemperature( markList.get( 3 ).getTemperature(), report.TemperatureUnitTypeID ) + " " + "\n" );

                if ( markList.size() > 4 )
                    sb.append("5." + AppBase.GetShowDateTime( markList.get( 4 ).getCreateTime() ) + " " + AppBase.GetShowStringTemperature( markList.get( 4 ).getTemperature(), report.TemperatureUnitTypeID ) + " " + "\n" );

                if ( markList.size() > 5 )
                    sb.append("6." + AppBase.GetShowDateTime( markList.get( 5 ).getCreateTime() ) + " " + AppBase.GetShowStringTemperature( markList.get( 5 ).getTemperature(), report.TemperatureUnitTypeID ) + " " + "\n" );
            }
            else
            {
                sb.append( "N/A" + "\n" );
                sb.append( "\n" );
            }

            // The header and each alarm row below are comma separated into six columns: setting,
            // delay and type, first alarm time, total time, count and status.
            sb.append("アラーム情報    \t ,アラームLED点灯遅延時間    \t ,アラーム初回発生時刻        \t ,アラーム合計時間        \t ,アラーム数        \t ,状態" + "\n" );
            sb.append("******************************,******************************,******************************,******************************" + "\n" );

            // With a null AlarmList this whole block is skipped, and no H or L rows are written at
            // all, not even N/A ones.
            if ( report.AlarmList != null )
            {
                // These defaults remain when the list is empty, a side is disabled or its
                // threshold is -1000.0, so each row still appears as N/A.
                String H1 = "H1:N/A" + "\n";
                String L1 = "L1:N/A" + "\n";

                if ( report.AlarmList.size() > 0 )
                {
                    AlarmSetting alarm;

                    // A failure reading the first setting ends the save with false.
                    try { alarm = report.AlarmList.get( 0 ); } catch( Exception e ){ return false; }

                    if ( alarm.getH_Enable() )
                    {
                        //region H1

                        if ( alarm.getH() != -1000.0 )
                        {
                            // detail holds the current unbroken run of readings above the
                            // threshold, and only its size is used. alarmCount counts runs, since
                            // it goes up only when a run starts. alarmCountAll counts every
                            // reading above the threshold. firstTime keeps the zero placeholder
                            // unless the alarm triggers.
                            List< LoggingData > detail = new ArrayList< LoggingData >();
                            int alarmCount = 0;
                            int alarmCountAll = 0;
                            boolean alarmHappened = false;
                            String firstTime = "00/00/00 00:00:00";

                            for ( int i = 0; i < report.DataList.size(); i++ )
                            {
                                LoggingData data = report.DataList.get( i );

                                // Readings equal to -1000.0 are skipped entirely: they neither
                                // count nor end the current run.
                                if ( data.getTemperature() != -1000.0 )
                                {
                                    // The comparison is strict, so a reading equal to the
                                    // threshold ends the run.
                                    if ( data.getTemperature() > alarm.getH() )
                                    {
                                        alarmCountAll++;

                                        if ( detail.size() == 0 )
                                            alarmCount++;

                                        detail.add( data );

                                        if ( !alarmHappened )
                                        {
                                            // Type 0 needs a single unbroken run that lasts at
                                            // least the delay. Any other type counts all readings
                                            // above the threshold, even across gaps. Example with
                                            // interval 60 and delay 180, readings above, above,
                                            // below, above, above, above: the runs have lengths 2
                                            // and 3. Type 0 triggers on the sixth reading
                                            // (3*60=180). Type 1 triggers on the fourth, once
                                            // three readings in total give 180.
                                            if ( alarm.getH_AlarmType() == 0 )
                                            {
                                                if ( detail.size() * report.LoggingInterval >= alarm.getH_DelayTime() )
                                                {
                                                    alarmHappened = true;
                                                    // firstTime is the time of the reading at which the
                                                    // condition was first met, not the start of its run.
                                                    // alarmHappened stops later readings from changing
                                                    // it.
                                                    firstTime = AppBase.GetShowDateTime( data.getCreateTime() );
                                                }
                                            }
                                            else
                                            {
                                                if ( alarmCountAll * report.LoggingInterval >= alarm.getH_DelayTime() )
                                                {
                                                    alarmHappened = true;
                                                    firstTime = AppBase.GetShowDateTime( data.getCreateTime() );
                                                }
                                            }
                                        }
                                    }
                                    else
                                        detail.clear();
                                }
                            }

                            // The row holds the threshold with the l_090 label; the delay and type
                            // label (l_057 for type 1, l_056 otherwise); the first alarm time; the
                            // total time; the run count; and the status (l_076 if triggered, else
                            // l_075). The int cast applies to LoggingInterval alone, then it is
                            // multiplied by alarmCountAll-1. In the example above, 5 readings at
                            // 60 give 240, and a single reading gives 0.
                            H1 = "H1:" + AppBase.GetShowStringTemperature( alarm.getH(), report.TemperatureUnitTypeID )
                                    + " " + AppBase.GetString( R.string.l_090 )
                                    + "," + AppBase.GetTimeSpanString( ( int )alarm.getH_DelayTime() ) + "   "
                                    + ( alarm.getH_AlarmType() == 1 ? AppBase.GetString( R.string.l_057 ) : AppBase.GetString( R.string.l_056 ) )
                                    + ", " + firstTime + ","
                                    + ( alarmCountAll > 0 ? AppBase.GetTimeSpanString( ( int ) report.LoggingInterval * ( alarmCountAll - 1 ) ) : AppBase.GetTimeSpanString( 0 ) )
                                    + "," + alarmCount + "," + ( alarmHappened ? AppBase.GetString( R.string.l_076 ) : AppBase.GetString( R.string.l_075 ) ) + "\n";
                        }
                        else
                            H1  = "H1:N/A" + "\n";

                        //endregion
                    }

                    // The low side of the same setting mirrors the high side, using strict
                    // less-than against L and the L delay and type.
                    if ( alarm.getL_Enable() )
                    {
                        //region L1

                        if ( alarm.getL() != -1000.0 )
                        {
                            // The state is kept apart from H1's so that low-side runs and counts
                            // are tallied independently of high-side ones.
                            List< LoggingData > detail = new ArrayList< LoggingData >();
                            int alarmCount = 0;
                            int alarmCountAll = 0;
                            boolean alarmHappened = false;
                            String firstTime = "00/00/00 00:00:00";

                            for ( int i = 0; i < report.DataList.size(); i++ )
                            {
                                LoggingData data = report.DataList.get( i );

                                if ( data.getTemperature() != -1000.0 )
                                {
                                    // The reading must be strictly below L, so a reading equal to
                                    // L ends the run.
                                    if ( data.getTemperature() < alarm.getL() )
                                    {
                                        alarmCountAll++;

                                        if ( detail.size() == 0 )
                                            alarmCount++;

                                        detail.add( data );

                                        if ( !alarmHappened )
                                        {
                                            if ( alarm.getL_AlarmType() == 0 )
                                            {
                                                if ( detail.size() * report.LoggingInterval >= alarm.getL_DelayTime() )
                                                {
                                                    alarmHappened = true;
                                                    firstTime = AppBase.GetShowDateTime( data.getCreateTime() );
                                                }
                                            }
                                            else
                                            {
                                                if ( alarmCountAll * report.LoggingInterval >= alarm.getL_DelayTime() )
                                                {
                                                    alarmHappened = true;
                                                    firstTime = AppBase.GetShowDateTime( data.getCreateTime() );
                                                }
                                            }
                                        }
                                    }
                                    else
                                        detail.clear();
                                }
                            }

                            // Built like the H1 row, but with the l_091 label in place of l_090.
                            L1 = "L1:" + AppBase.GetShowStringTemperature( alarm.getL(), report.TemperatureUnitTypeID )
                                    + " " + AppBase.GetString( R.string.l_091 )
                                    + "," + AppBase.GetTimeSpanString( ( int ) alarm.getL_DelayTime() ) + "   "
                                    + ( alarm.getL_AlarmType() == 1 ? AppBase.GetString( R.string.l_057 ) : AppBase.GetString( R.string.l_056 ) )
                                    + ", " + firstTime + ","
                                    + ( alarmCountAll > 0 ? AppBase.GetTimeSpanString( ( int ) report.LoggingInterval * ( alarmCountAll - 1 ) ) : AppBase.GetTimeSpanString( 0 ) )
                                    + "," + alarmCount + "," + ( alarmHappened ? AppBase.GetString( R.string.l_076 ) : AppBase.GetString( R.string.l_075 ) ) + "\n";
                        }
                        else
                            L1 = "L1:N/A" + "\n";

                        //endregion
                    }
                }

                // The second setting, if present, fills H2 and L2 the same way. Otherwise they
                // stay N/A.
                String H2 = "H2:N/A" + "\n";
                String L2 = "L2:N/A" + "\n";

                if ( report.AlarmList.size() > 1 )
                {
                    // Unlike get(0), this read is not wrapped, but a failure still reaches the
                    // outer catch and returns false.
                    AlarmSetting alarm = report.AlarmList.get( 1 );

                    if ( alarm.getH_Enable() )
                    {
                        //region H2

                        if ( alarm.getH() != -1000.0 )
                        {
                            // Same run and total counting as H1, applied to the second setting's
                            // high threshold.
                            List< LoggingData > detail = new ArrayList< LoggingData >();
                            int alarmCount = 0;
                            int alarmCountAll = 0;
                            boolean alarmHappened = false;
                            String firstTime = "00/00/00 00:00:00";

                            for ( int i = 0; i < report.DataList.size(); i++ )
                            {
                                LoggingData data = report.DataList.get( i );

                                if ( data.getTemperature() != -1000.0 )
                                {
                                    if ( data.getTemperature() > alarm.getH() )
                                    {
                                        alarmCountAll++;

                                        if ( detail.size() == 0 )
                                            alarmCount++;

                                        detail.add( data );

                                        if ( !alarmHappened )
                                        {
                                            if ( alarm.getH_AlarmType() == 0 )
                                            {
                                                if ( detail.size() * report.LoggingInterval >= alarm.getH_DelayTime() )
                                                {
                                                    alarmHappened = true;
                                                    firstTime = AppBase.GetShowDateTime( data.getCreateTime() );
                                                }
                                            }
                                            else
                                            {
                                                if ( alarmCountAll * report.LoggingInterval >= alarm.getH_DelayTime() )
                                                {
                                                    alarmHappened = true;
                                                    firstTime = AppBase.GetShowDateTime( data.getCreateTime() );
                                                }
                                            }
                                        }
                                    }
                                    else
                                        detail.clear();
                                }
                            }

                            H2 = "H2:" + AppBase.GetShowStringTemperature( alarm.getH(), report.TemperatureUnitTypeID )
                                    + " " + AppBase.GetString( R.string.l_090 )
                                    + "," + AppBase.GetTimeSpanString( ( int )alarm.getH_DelayTime() ) + "   "
                                    + ( alarm.getH_AlarmType() == 1 ? AppBase.GetString( R.string.l_057 ) : AppBase.GetString( R.string.l_056 ) )
                                    + ", " + firstTime + ","
                                    + ( alarmCountAll > 0 ? AppBase.GetTimeSpanString( ( int ) report.LoggingInterval * ( alarmCountAll - 1 ) ) : AppBase.GetTimeSpanString( 0 ) )
                                    + "," + alarmCount + "," + ( alarmHappened ? AppBase.GetString( R.string.l_076 ) : AppBase.GetString( R.string.l_075 ) ) + "\n";
                        }
                        else
                            H2  = "H2:N/A" + "\n";

                        //endregion
                    }

                    if ( alarm.getL_Enable() )
                    {
                        //region L2

                        if ( alarm.getL() != -1000.0 )
                        {
                            // Same counting as L1, applied to the second setting's low threshold.
                            List< LoggingData > detail = new ArrayList< LoggingData >();
                            int alarmCount = 0;
                            int alarmCountAll = 0;
                            boolean alarmHappened = false;
                            String firstTime = "00/00/00 00:00:00";

                            for ( int i = 0; i < report.DataList.size(); i++ )
                            {
                                LoggingData data = report.DataList.get( i );

                                if ( data.getTemperature() != -1000.0 )
                                {
                                    if ( data.getTemperature() < alarm.getL() )
                                    {
                                        alarmCountAll++;

                                        if ( detail.size() == 0 )
                                            alarmCount++;

                                        detail.add( data );

                                        if ( !alarmHappened )
                                        {
                                            if ( alarm.getL_AlarmType() == 0 )
                                            {
                                                if ( detail.size() * report.LoggingInterval >= alarm.getL_DelayTime() )
                                                {
                                                    alarmHappened = true;
                                                    firstTime = AppBase.GetShowDateTime( data.getCreateTime() );
                                                }
                                            }
                                            else
                                            {
                                                if ( alarmCountAll * report.LoggingInterval >= alarm.getL_DelayTime() )
                                                {
                                                    alarmHappened = true;
                                                    firstTime = AppBase.GetShowDateTime( data.getCreateTime() );
                                                }
                                            }
                                        }
                                    }
                                    else
                                        detail.clear();
                                }
                            }

                            L2 = "L2:" + AppBase.GetShowStringTemperature( alarm.getL(), report.TemperatureUnitTypeID )
                                    + " " + AppBase.GetString( R.string.l_091 )
                                    + "," + AppBase.GetTimeSpanString( ( int ) alarm.getL_DelayTime() ) + "   "
                                    + ( alarm.getL_AlarmType() == 1 ? AppBase.GetString( R.string.l_057 ) : AppBase.GetString( R.string.l_056 ) )
                                    + ", " + firstTime + ","
                                    + ( alarmCountAll > 0 ? AppBase.GetTimeSpanString( ( int ) report.LoggingInterval * ( alarmCountAll - 1 ) ) : AppBase.GetTimeSpanString( 0 ) )
                                    + "," + alarmCount + "," + ( alarmHappened ? AppBase.GetString( R.string.l_076 ) : AppBase.GetString( R.string.l_075 ) ) + "\n";
                        }
                        else
                            L2 = "L2:N/A" + "\n";

                        //endregion
                    }
                }

                // Rows are written in the order H2, H1, L1, L2, which differs from the order they
                // were computed in.
                sb.append( H2 );
                sb.append( H1 );
                sb.append( L1 );
                sb.append( L2 );
            }

            // Reading rows are added only when AppConfig.ExcelShowData is set. Otherwise the text
            // ends after the alarm table.
            if ( AppConfig.ExcelShowData )
            {
                sb.append( "\n" );
                sb.append(AppBase.GetString( R.string.l_228 ) + ",時刻," + AppBase.GetString( R.string.l_045 ) + "(" + AppBase.GetTemperatureUnit( AppBase.GetShowTemperatureUnitType( report.TemperatureUnitTypeID ) ) + ")" + "\n" );
                sb.append( "******************************,******************************,******************************" + "\n" );

                // Unlike the alarm scans, this loop writes every reading, including those equal to
                // -1000.0.
                for( LoggingData data : report.DataList )
                {
                    try
                    {
                        // The formatted date-time is split at spaces: part 0 becomes the date
                        // column and part 1 the time column. A format without a space throws here,
                        // and the save returns false. Only the "℃" sign is stripped from the
                        // temperature, so any other unit text stays. Each row ends with a trailing
                        // comma.
                        sb.append(AppBase.GetShowDateTime( data.getCreateTime() ).split( " " )[ 0 ] + "," + AppBase.GetShowDateTime( data.getCreateTime() ).split( " " )[ 1 ] + ", " + AppBase.GetShowStringTemperature( data.getTemperature(), report.TemperatureUnitTypeID ).replace( "℃", "" ) + "," + "\n" );
                    }
                    catch( Exception e ){ return false; }
                }

                sb.append( "\n" );
            }

            // Encoded as Shift_JIS. An unsupported charset name throws and is caught as false.
            byte[] data = sb.toString().getBytes( "shift_jis" );

            // GetFilePath also creates the folder. If it returns null, constructing the File
            // throws and the save fails.
            File f = new File( GetFilePath() );

            // Any earlier file for this MAC and serial is removed before the new bytes are
            // written.
            if ( f.exists() )
                f.delete();

            // The save's result is whatever the write returns.
            return writeBytesToFile( data );
        }
        catch( Exception ex ){ return false; }
    }

    /**
     * Copies the bytes to the cache path in 1 KB chunks. Returns false when the file could not be
     * written.
     */
    public boolean writeBytesToFile( byte[] bytes )
    {
        // The path is rebuilt from Mac and SerialId on every call. FileOutputStream creates the
        // file or truncates an existing one, and try-with-resources closes it even when a write
        // throws.
        try( OutputStream output = new FileOutputStream( GetFilePath() ) )
        {
            // An empty array writes an empty file and still returns true. A null array throws and
            // gives false.
            InputStream in = new ByteArrayInputStream( bytes );

            byte[] buffer = new byte[ 1024 ];
            int len;

            // read returns -1 once every byte is consumed, so n bytes go out in ceil(n/1024)
            // chunks; for example, 2500 bytes are written as 1024, 1024 and 452.
            while( ( len = in.read( buffer ) ) != -1 )
                output.write( buffer, 0, len );

            in.close();
            return true;
        }
        catch( Exception ex ){ return false; }
    }

    /**
     * Static because it only reads the shared folder. It returns one {mac, serial} pair per
     * recognised file, or null when listing fails.
     */
    public static List< String[] > GetFileNames()
    {
        try
        {
            List< String[] > list = new ArrayList< String[] >();
            // list returns null when the folder does not exist. The loop below then throws into
            // the catch, so callers get null rather than an empty list.
            String[] files = new File( FolderPath ).list(new FilenameFilter()
            {
                @Override
                public boolean accept( File dir, String name )
                {
                    return name.endsWith( ".csv" );
                }
            });

            for( String item : files )
            {
                // Names that don't follow GetFilePath's pattern are ignored.
                if ( item.startsWith( "Csv_" ) )
                {
                    // replace removes every occurrence of each marker. The remainder must split
                    // into exactly two parts with a 12-character first part, so a serial
                    // containing "_" leaves its file unlisted.
                    item = item.replace( "Csv_", "" ).replace( ".csv", "" );
                    String[] split = item.split( "_" );

                    if ( split != null && split.length == 2 && split[0].length() == 12 )
                    {
                        // Puts a colon back after every two characters, reversing GetFilePath:
                        // "Csv_AABBCCDDEEFF_123.csv" yields {"AA:BB:CC:DD:EE:FF", "123"}.
                        String mac = split[0].substring( 0, 2 ) + ":" + split[0].substring( 2, 4 ) + ":" + split[0].substring( 4, 6 ) + ":" + split[0].substring( 6, 8 ) + ":" + split[0].substring( 8, 10 ) + ":" + split[0].substring( 10, 12 );
                        list.add( new String[] { mac, split[ 1 ] } );
                    }
                }
            }

            return list;
        }
        catch ( Exception ex )
        {
            // The error is logged under the "CsvCache" tag, and the method falls through to return
            // null.
            Log.e( "CsvCache", "GetFileNames => " + ex.toString());
        }

        return null;
    }
}
