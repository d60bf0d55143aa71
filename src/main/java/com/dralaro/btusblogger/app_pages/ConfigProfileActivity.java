/*
 * Shows one saved logger configuration profile, read from ConfigProfileCache under the name passed
 * in the launching Intent, as spinners, switches and labels. onCreate binds the views, wires the
 * access-key and alarm shortcuts, fills every spinner's entries through SetControl and only then
 * calls ShowConfigProfile, which copies the loaded Config into the controls and keeps it in
 * _Config. The three logging-interval spinners feed ShowLoggingCycle, which turns their positions
 * into a count of covered days. The access-key and alarm labels open ConfigAccessKeyActivity and
 * ConfigAlarmActivity, passing parts of _Config in the Intent extras.
 */
package com.dralaro.btusblogger.app_pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obvania.bt.AlarmSetting;
import com.obvania.utils.DateUtil;
import com.obvania.utils.StringUtil;
import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.ConfigProfileCache;
import com.dralaro.btusblogger.app_code.Model.Config;

import java.util.Calendar;
import java.util.Date;

public class ConfigProfileActivity extends Activity {
    
    /**
     * Used only as the log tag for Log.e in SetControl and ShowLoggingCycle.
     */
    private final String TAG = "configName";
    
    /**
     * Profile loaded by ShowConfigProfile; it stays null if loading found nothing, and both click
     * handlers return early while it is null.
     */
    public Config _Config = null;
    
    private ImageView btnBack;
    
    /**
     * Logging-interval spinners: position i shows the number i, so selected positions are read
     * directly as hours, minutes and seconds.
     */
    private Spinner spinnerLoggingInterval_H;
    private Spinner spinnerLoggingInterval_M;
    private Spinner spinnerLoggingInterval_S;
    private TextView txtLoggingCycle;
    private LinearLayout layoutStartDelay;
    /**
     * Start-delay spinners, shown only when the profile does not use start mode 0x01.
     */
    private Spinner spinnerStartDelay_H;
    private Spinner spinnerStartDelay_M;
    private Spinner spinnerStartDelay_S;
    private TextView txtStartMode;
    private LinearLayout layoutStartTime;
    /**
     * Start-time spinners, shown only for start mode 0x01; year position is year minus 2018, month
     * and day positions are value minus 1.
     */
    private Spinner spinnerStartTime_Year;
    private Spinner spinnerStartTime_Month;
    private Spinner spinnerStartTime_Day;
    private Spinner spinnerStartTime_H;
    private Spinner spinnerStartTime_M;
    private Spinner spinnerStartTime_S;
    private Switch switchStopButton;
    private Switch switchRepeatStart;
    private Switch switchFullCoverage;
    private TextView txtAccessKey;
    private TextView txtAlarms;
    private TextView txtTimeZone;
    private TextView txtDataFormat;
    private LinearLayout layoutShowTabularData;
    private Switch switchShowTabularData;
    private LinearLayout layoutLanguage;
    private TextView txtLanguage;
    private EditText etxtDescription;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_config_profile);
        
        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    
        spinnerLoggingInterval_H = (Spinner) findViewById(R.id.spinnerLoggingInterval_H);
        spinnerLoggingInterval_M = (Spinner) findViewById(R.id.spinnerLoggingInterval_M);
        spinnerLoggingInterval_S = (Spinner) findViewById(R.id.spinnerLoggingInterval_S);
    
        txtLoggingCycle = (TextView) findViewById(R.id.txtLoggingCycle);
        
        layoutStartDelay = (LinearLayout) findViewById(R.id.layoutStartDelay);
        spinnerStartDelay_H = (Spinner) findViewById(R.id.spinnerStartDelay_H);
        spinnerStartDelay_M = (Spinner) findViewById(R.id.spinnerStartDelay_M);
        spinnerStartDelay_S = (Spinner) findViewById(R.id.spinnerStartDelay_S);
        
        txtStartMode = (TextView) findViewById(R.id.txtStartMode);
        
        layoutStartTime = (LinearLayout) findViewById(R.id.layoutStartTime);
        spinnerStartTime_Year = (Spinner)findViewById(R.id.spinnerStartTime_Year);
        spinnerStartTime_Month = (Spinner)findViewById(R.id.spinnerStartTime_Month);
        spinnerStartTime_Day = (Spinner)findViewById(R.id.spinnerStartTime_Day);
        spinnerStartTime_H = (Spinner) findViewById(R.id.spinnerStartTime_H);
        spinnerStartTime_M = (Spinner) findViewById(R.id.spinnerStartTime_M);
        spinnerStartTime_S = (Spinner) findViewById(R.id.spinnerStartTime_S);
        
        switchStopButton = (Switch) findViewById(R.id.switchStopButton);
        switchRepeatStart = (Switch) findViewById(R.id.switchRepeatStart);
        switchFullCoverage = (Switch) findViewById(R.id.switchFullCoverage);
    
        txtAccessKey = (TextView) findViewById(R.id.txtAccessKey);
        txtAlarms = (TextView) findViewById(R.id.txtAlarms);
        txtTimeZone = (TextView)findViewById(R.id.txtTimeZone);
        txtDataFormat = (TextView)findViewById(R.id.txtDataFormat);
    
        layoutShowTabularData = (LinearLayout)findViewById(R.id.layoutShowTabularData);
        switchShowTabularData = (Switch)findViewById(R.id.switchShowTabularData);
    
        layoutLanguage = (LinearLayout)findViewById(R.id.layoutLanguage);
        txtLanguage = (TextView)findViewById(R.id.txtLanguage);
        etxtDescription = (EditText)findViewById(R.id.etxtDescription);
        
        txtAccessKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                if (_Config == null)
                    return;
                
                // The label stays disabled for 2000 ms, so further taps in that window start no
                // second activity.
                txtAccessKey.setEnabled(false);
                
                Intent intent = new Intent(ConfigProfileActivity.this, ConfigAccessKeyActivity.class);
                Bundle bundle = new Bundle();
                // Both values go as strings; Locklevel is turned into text by concatenation with
                // an empty string.
                bundle.putString("Password", _Config.Password);
                bundle.putString("Level", _Config.Locklevel + "");
                intent.putExtras(bundle);
                // Request code 2 identifies the access-key page; the alarm page below uses 3.
                startActivityForResult(intent, 2);
                
                txtAccessKey.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        txtAccessKey.setEnabled(true);
                    }
                }, 2000);
            }
        });
        
        txtAlarms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                if (_Config == null)
                    return;
                
                txtAlarms.setEnabled(false);
                
                Intent intent = new Intent(ConfigProfileActivity.this, ConfigAlarmActivity.class);
                Bundle bundle = new Bundle();
                // The alarm list is sent as a fastjson JSON string, or as an empty string when
                // Alarmlist is null.
                bundle.putString("AlarmList", _Config.Alarmlist!=null? JSON.toJSONString(_Config.Alarmlist): "");
                intent.putExtras(bundle);
                startActivityForResult(intent, 3);
    
                txtAlarms.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        txtAlarms.setEnabled(true);
                    }
                }, 2000);
            }
        });
        
        // Must run before ShowConfigProfile, because setSelection on a spinner only has an effect
        // once its adapter holds entries.
        SetControl();
    
        try {
            Bundle bundle = getIntent().getExtras();
            // A missing extras Bundle or a missing "configName" key throws NullPointerException
            // here, which lands in the catch below.
            String configName = bundle.getString("configName");
            ShowConfigProfile(configName.trim());
        } catch (Exception e) {
            // Any failure to read the name shows tip l_010 and closes the page.
            AppBase.ShowTips(getString(R.string.l_010));
            finish();
        }
    }
    
    /**
     * Builds each spinner's entry list, shows the start-delay block by default, hooks the interval
     * spinners to the day counter and hides the language and tabular-data rows; any exception is
     * only logged.
     */
    public void SetControl() {
        
        // Entry counts are max + 1: interval hours 0–18, minutes and seconds 0–59; delay hours
        // 0–4, minutes 0–59, and seconds only 00.
        try {
            // 数据记录间隔
            SetTimeSpanSpinner(spinnerLoggingInterval_H, 18);
            SetTimeSpanSpinner(spinnerLoggingInterval_M, 59);
            SetTimeSpanSpinner(spinnerLoggingInterval_S, 59);
            
            // 启动延时
            SetTimeSpanSpinner(spinnerStartDelay_H, 4);
            SetTimeSpanSpinner(spinnerStartDelay_M, 59);
            SetTimeSpanSpinner(spinnerStartDelay_S, 0);
            
            // 启动时间
            SetTimeSpanSpinnerYear(spinnerStartTime_Year, 2018, Calendar.getInstance().get(Calendar.YEAR) + 5);
            // Year list runs from 2018 to five years past the current year, month 01–12, and day
            // always 01–31 whatever the month.
            SetTimeSpanSpinnerMonth(spinnerStartTime_Month);
            SetTimeSpanSpinnerDay(spinnerStartTime_Day);
            SetTimeSpanSpinner(spinnerStartTime_H, 23);
            SetTimeSpanSpinner(spinnerStartTime_M, 59);
            SetTimeSpanSpinner(spinnerStartTime_S, 59);
            
            layoutStartTime.setVisibility(LinearLayout.GONE);
            // Start-delay is the default block until ShowConfigProfile finds start mode 0x01.
            layoutStartDelay.setVisibility(LinearLayout.VISIBLE);
    
            // 数据记录间隔
            spinnerLoggingInterval_H.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Passing 0 makes ShowLoggingCycle read the three spinner positions, so any
                    // interval change updates the day count.
                    ShowLoggingCycle(0);
                }
                
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
            
                }
            });
            spinnerLoggingInterval_M.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    ShowLoggingCycle(0);
                }
        
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
        
                }
            });
            spinnerLoggingInterval_S.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    ShowLoggingCycle(0);
                }
        
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
        
                }
            });
            
            // 隐藏语言选项
            layoutLanguage.setVisibility(LinearLayout.GONE);
            
            // 隐藏表格数据显示选项
            layoutShowTabularData.setVisibility(LinearLayout.GONE);
            
        } catch (Exception ex) {
            // A failure leaves the remaining controls in whatever state they reached.
            Log.e(TAG, "SetControl => Exception:" + ex.toString());
        }
    }
    
    /**
     * Loads the named profile and copies each field into its control; an exception anywhere shows
     * tip l_017, and fields after the failing step are left unfilled.
     */
    public void ShowConfigProfile(String configName) {
        
        try {
            // GetCache must run before getConfig, since getConfig is read only after it.
            ConfigProfileCache configProfileCache = new ConfigProfileCache(configName);
            configProfileCache.GetCache();
            Config config = configProfileCache.getConfig();
            // With no cached profile the page keeps SetControl's defaults and _Config stays null.
            if (config == null)
                return;
            
            _Config = config;
            
            // Elements 1, 2 and 3 of GetTimeSpan's result are used as the hour, minute and second
            // positions; the same conversion is repeated for each spinner.
            spinnerLoggingInterval_H.setSelection(DateUtil.GetTimeSpan(config.LoggingInterval)[1]);
            spinnerLoggingInterval_M.setSelection(DateUtil.GetTimeSpan(config.LoggingInterval)[2]);
            spinnerLoggingInterval_S.setSelection(DateUtil.GetTimeSpan(config.LoggingInterval)[3]);
    
            // The stored interval in seconds is passed straight in, so the day count does not
            // depend on spinner positions here; a stored 0 falls back to reading the spinners.
            ShowLoggingCycle(config.LoggingInterval);
            
            // Same three-element mapping as the logging interval, applied to StartDelay.
            spinnerStartDelay_H.setSelection(DateUtil.GetTimeSpan(config.StartDelay)[1]);
            spinnerStartDelay_M.setSelection(DateUtil.GetTimeSpan(config.StartDelay)[2]);
            spinnerStartDelay_S.setSelection(DateUtil.GetTimeSpan(config.StartDelay)[3]);
    
            if(config.RepeatStart)
                switchRepeatStart.setChecked(true);
            else
                switchRepeatStart.setChecked(false);
            
            if(config.FullCoverage)
                switchFullCoverage.setChecked(true);
            else
                switchFullCoverage.setChecked(false);
            
            if(config.StopButton)
                switchStopButton.setChecked(true);
            else
                switchStopButton.setChecked(false);
            
            String[] startModes = new String[]{
                    getString(R.string.l_011),
                    getString(R.string.l_012)};
            // Only 0x01 selects the start-time block; every other value shows label startModes[0]
            // with the start-delay block.
            if(config.StartMode == 0x01){
                // 定时启动
                txtStartMode.setText(startModes[1]);
                layoutStartTime.setVisibility(LinearLayout.VISIBLE);
                layoutStartDelay.setVisibility(LinearLayout.GONE);
    
                try {
                    Date date = new Date();
                    // StartTime is taken as epoch milliseconds and split into fields in the
                    // device's default time zone.
                    date.setTime(config.StartTime);
                    
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    int _year = cal.get(Calendar.YEAR);
                    // Calendar.MONTH counts from 0, so adding 1 here and subtracting 1 below maps
                    // January to position 0, the "01" entry.
                    int _month = cal.get(Calendar.MONTH)+1;
                    int _day = cal.get(Calendar.DAY_OF_MONTH);
                    int _hour = cal.get(Calendar.HOUR_OF_DAY);
                    int _minute = cal.get(Calendar.MINUTE);
                    int _second = cal.get(Calendar.SECOND);
    
                    // Years up to 2018 fall back to the first entry. The spinner ends five years after
                    // the current one.
                    if(_year > 2018)
                        spinnerStartTime_Year.setSelection(_year - 2018);
                    else
                        spinnerStartTime_Year.setSelection(0);
                    
                    // Example: a StartTime in March gives _month 3 and selects position 2.
                    if(_month > 0)
                        spinnerStartTime_Month.setSelection(_month-1);
                    else
                        spinnerStartTime_Month.setSelection(0);
                    
                    if(_day > 0)
                        spinnerStartTime_Day.setSelection(_day-1);
                    else
                        spinnerStartTime_Day.setSelection(0);
                    
                    // Hour, minute and second positions equal their values because those spinners
                    // start at 00.
                    spinnerStartTime_H.setSelection(_hour);
                    spinnerStartTime_M.setSelection(_minute);
                    spinnerStartTime_S.setSelection(_second);
                }
                catch (Exception ignored){
                }
            }
            else{
                // 按键启动
                txtStartMode.setText(startModes[0]);
                layoutStartTime.setVisibility(LinearLayout.GONE);
                layoutStartDelay.setVisibility(LinearLayout.VISIBLE);
            }
            
            // 显示时区
            for(int i = 0;i < AppBase.TimeZone.length; i++){
                // Each AppBase.TimeZone row is a label and a numeric string; the first row whose
                // number equals config.TimeZone sets the label, and with no match the text stays
                // unchanged. A row that is not numeric throws and ends the whole display step.
                if( Integer.parseInt(AppBase.TimeZone[i][1]) == config.TimeZone) {
                    txtTimeZone.setText(AppBase.TimeZone[i][0]);
                    break;
                }
            }
            
            // 显示数据格式
            String[] dataFormats = new String[]{"MM/DD/YY HH:MM:SS", "DD/MM/YY HH:MM:SS", "YY/MM/DD HH:MM:SS"};
            // The label always shows the third format, whatever the profile contains.
            txtDataFormat.setText(dataFormats[2]);
            
            // 语言
            String[] languages = new String[]{"zh-CN", "en-US", "ja-JP"};
            // "en-US" maps to l_014, "ja-JP" to l_248 and any other non-empty code to l_013; a
            // null or empty code leaves the label as is. The row itself is hidden by SetControl.
            if(!StringUtil.IsNullOrEmpty(config.Language)){
                if(config.Language.equals("en-US"))
                    txtLanguage.setText(getString(R.string.l_014));
                else if(config.Language.equals("ja-JP"))
                    txtLanguage.setText(getString(R.string.l_248));
                else
                    txtLanguage.setText(getString(R.string.l_013));
            }
            
            // 显示表格数据
            if(config.ShowTabularData)
                switchShowTabularData.setChecked(true);
            else
                switchShowTabularData.setChecked(false);
    
            // An empty description keeps the layout's default text.
            if(!StringUtil.IsNullOrEmpty(config.Description)){
                etxtDescription.setText(config.Description);
            }
            
            // Lock level 0 shows l_031; every other level shows l_032.
            if(config.Locklevel == 0)
                txtAccessKey.setText(R.string.l_031);
            else
                txtAccessKey.setText(R.string.l_032);
            
            boolean _IsSetAlarm = false;
            if(config.Alarmlist != null){
                for (AlarmSetting alarmSetting : config.Alarmlist) {
                    // One alarm with either enable flag set is enough to show l_015; a null list
                    // or an empty one shows l_016.
                    if(alarmSetting.getH_Enable() || alarmSetting.getL_Enable()){
                        _IsSetAlarm = true;
                        break;
                    }
                }
            }
    
            if(_IsSetAlarm)
                txtAlarms.setText(R.string.l_015);
            else
                txtAlarms.setText(R.string.l_016);
            
        } catch (Exception ex) {
            // The fields before the failure keep the values already set.
            AppBase.ShowTips(getString(R.string.l_017));
        }
    }
    
    /**
     * Fills the spinner with selectionCount + 1 entries, 0 through selectionCount padded by
     * StringUtil.PadLeft to width 2, so position i shows the number i. A count of 0 gives the
     * single entry "00".
     */
    public void SetTimeSpanSpinner(Spinner spinner, int selectionCount) {
        String[] item = new String[selectionCount + 1];
        for (int i = 0; i <= selectionCount; i++){
            String num = i + "";
            item[i] = StringUtil.PadLeft(num, 2);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ConfigProfileActivity.this, R.layout.app_widgets_spinner_item, item);
        adapter.setDropDownViewResource(R.layout.app_widgets_spinner_dropdown_stytle);
        spinner.setAdapter(adapter);
    }
    
    /**
     * Holds maxYear - minYear + 1 years in order, so position p is year minYear + p;
     * ShowConfigProfile's year - 2018 relies on minYear being 2018.
     */
    public void SetTimeSpanSpinnerYear(Spinner spinner, int minYear, int maxYear) {
        // Example: 2018 to 2030 gives 13 entries, positions 0 to 12.
        int selectionCount = maxYear-minYear+1;
        String[] item = new String[selectionCount];
        for (int i = 0; i < selectionCount; i++){
            String year = (minYear+i) + "";
            item[i] = StringUtil.PadLeft(year, 4);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ConfigProfileActivity.this, R.layout.app_widgets_spinner_item, item);
        adapter.setDropDownViewResource(R.layout.app_widgets_spinner_dropdown_stytle);
        spinner.setAdapter(adapter);
    }
    
    /**
     * Twelve entries 01–12; position is month minus 1.
     */
    public void SetTimeSpanSpinnerMonth(Spinner spinner) {
        String[] item = new String[12];
        for (int i = 0; i < 12; i++){
            String Month = (i+1) + "";
            item[i] = StringUtil.PadLeft(Month, 2);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ConfigProfileActivity.this, R.layout.app_widgets_spinner_item, item);
        adapter.setDropDownViewResource(R.layout.app_widgets_spinner_dropdown_stytle);
        spinner.setAdapter(adapter);
    }
    
    /**
     * Always 31 entries, so days a month lacks can still be picked.
     */
    public void SetTimeSpanSpinnerDay(Spinner spinner) {
        String[] item = new String[31];
        for (int i = 0; i < 31; i++){
            String Day = (i+1) + "";
            item[i] = StringUtil.PadLeft(Day, 2);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ConfigProfileActivity.this, R.layout.app_widgets_spinner_item, item);
        adapter.setDropDownViewResource(R.layout.app_widgets_spinner_dropdown_stytle);
        spinner.setAdapter(adapter);
    }
    
    /**
     * Shows how many whole days 32000 records cover at the chosen interval. Passing 0 means the
     * interval is read from the three spinners; any other value is taken as the interval in
     * seconds. For example, 60 s gives 32000 * 60 / 86400 = 22 days, and 14 h gives 18666 days.
     */
    public void ShowLoggingCycle(long interval_second){
    
        // 动态显示可记录天数
        try {
            // 天数 = 32000*间隔秒数/86400
            long time_total;
            if(interval_second == 0){
                // H:M:S
                int time_h = spinnerLoggingInterval_H.getSelectedItemPosition() * 60 * 60;
                // Largest spinner total is 18*3600 + 59*60 + 59 = 68399 s, which still fits in an
                // int.
                int time_m = spinnerLoggingInterval_M.getSelectedItemPosition() * 60;
                int time_s = spinnerLoggingInterval_S.getSelectedItemPosition();
                // Positions equal values because SetTimeSpanSpinner puts the number i at position
                // i.
                time_total = time_h + time_m + time_s;
            }
            else{
                // only S
                time_total = interval_second;
            }
            // 32000条记录，1天有 86400 s，按记录间隔计算能覆盖多少个全天
            int recording_cycle = (int) (32000L * time_total / 86400L);
            
            // The 32000L long literal keeps the product from overflowing: 32000 * 68399 exceeds
            // the int range, and 32000 * 68399 / 86400 gives 25332. Division truncates, so a 1 s
            // interval shows 0 days.
            txtLoggingCycle.setText(recording_cycle + " " + getString(R.string.l_034));
        }
        catch (Exception ex){
            // A failure is only logged and the previous text stays.
            Log.e(TAG, "ShowLoggingCycle: " + ex.toString());
        }
    }
}
