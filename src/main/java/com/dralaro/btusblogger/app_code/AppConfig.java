package com.dralaro.btusblogger.app_code;

import android.app.Application;

import com.obvania.bt.TemperatureUnitType;
import com.obvania.utils.StringUtil;
import com.dralaro.btusblogger.app_code.Model.MailSetting;
import com.dralaro.btusblogger.app_code.Utils.FileUtil;
import com.dralaro.btusblogger.app_code.Utils.MailUtil.SendMailUtil;

import java.util.List;

/**
 * Process-wide settings kept in static fields and persisted to AppConfig.dat as one value per
 * line, in a fixed order shared by InitConfig and SubmitChange.
 */
public class AppConfig {
	public static Application context;
	
	/**
	 * If true, then will play alarm
	 */
	public static boolean PlayAlarm;
	
	/**
	 * If true, then will enable temperature unit setting
	 */
	public static boolean EnableTemperatureUnit;
	
	/**
	 * Temperature unit type ID
	 */
	public static TemperatureUnitType TemperatureUnitTypeID = TemperatureUnitType.C;
	
	/**
	 * If its true, then will use system time zone
	 */
	public static boolean SystemTimeZone = true;
	
	/**
	 * Time zone
	 */
	public static int TimeZone = 0;
	
	/**
	 * if true, then PDF will show data
	 */
	public static boolean PDFShowData = true;
	
	/**
	 * if true, then Excel will show data
	 */
	public static boolean ExcelShowData = true;
	
	/**
	 * The Mail setting model class instance 
	 */
	public static MailSetting Mail = null; //the default value
	
	/**
	 * URL of upload server
	 */
	public static String UploadUrl = "http://www.upload-service.example/ajax/iapp.ashx?m=ReceiveData";
	
	/**
	 * Must run before SubmitChange, which builds its path from the context stored here.
	 */
	public static void InitConfig(Application context){
		AppConfig.context = context;
		
		String FilePath = FileUtil.GetPath(AppConfig.context) + "AppConfig.dat";
		
		//init parameters
		try {
			// Each line is read only if present, so a shorter file leaves the later fields at
			// their defaults. A parse failure on an unguarded line jumps to the outer catch and
			// skips every line after it.
			List<String> lines = FileUtil.ReadFile(FilePath);
			if(lines.size() > 0){				
				String val = lines.get(0).toString().trim();
				int intVal = Integer.parseInt(val);
				AppConfig.PlayAlarm = (intVal == 1)?true:false;
			}
			if(lines.size() > 1){				
				String val = lines.get(1).toString().trim();
				int intVal = Integer.parseInt(val);
				AppConfig.EnableTemperatureUnit = (intVal == 1)?true:false;
			}
			// This line and the time zone line have their own catch, so a bad value there keeps
			// the default and reading continues.
			if(lines.size() > 2){		
				int intVal = 0;
				try {
					intVal = Integer.parseInt(lines.get(2).toString());
					// Indices outside 0..4 are ignored. A value inside that range but past the
					// enum's length throws and is swallowed, keeping the default.
					if(intVal >= 0 && intVal <= 4){
						AppConfig.TemperatureUnitTypeID = TemperatureUnitType.values()[intVal];
					}
				} catch (Exception e) {
				}				
			}
			if(lines.size() > 3){		
				String val = lines.get(3).toString().trim();
				int intVal = Integer.parseInt(val);
				AppConfig.SystemTimeZone = (intVal == 1)?true:false;
			}
			if(lines.size() > 4){		
				int intVal = 0;
				try {
					intVal = Integer.parseInt(lines.get(4).toString());
					AppConfig.TimeZone = intVal;
				} catch (Exception e) {
				}
			}
			if(lines.size() > 5){		
				String val = lines.get(5).toString().trim();
				int intVal = Integer.parseInt(val);
				AppConfig.PDFShowData = (intVal == 1)?true:false;
			}
			if(lines.size() > 6){		
				String val = lines.get(6).toString().trim();
				int intVal = Integer.parseInt(val);
				AppConfig.ExcelShowData = (intVal == 1)?true:false;
			}
			// Mail line format: host,port,ssl,email,password,toEmail. An empty line means no mail
			// setting. A partially parsed line still assigns the model, so fields after the
			// failing one stay unset.
			if(lines.size() > 7 && !StringUtil.IsNullOrEmpty(lines.get(7))){						
				MailSetting model = null;
				try {
					String val = lines.get(7).toString();
					String[] arr = val.split(",", -1);
					model = new MailSetting();
					if(arr.length >= 0){//host
						model.setHOST(arr[0]);
					}
					if(arr.length >= 1){//port
						model.setPORT(Integer.parseInt(arr[1]));
					}
					if(arr.length >= 2){//ssl, saved as 1/0
						model.setSSL(arr[2].equals("1") || Boolean.parseBoolean(arr[2]));
					}
					if(arr.length >= 3){//email address
						model.setEmail(arr[3]);
					}
					if(arr.length >= 4){//password
						model.setPassword(arr[4]);
					}
					if(arr.length >= 5){//ToEmail address
						model.setToEmail(arr[5]);
					}
				} catch (Exception e) {
				}
				AppConfig.Mail = model;
			}
			// Kept only when it contains "http", so a blank or malformed line keeps the built-in
			// URL.
			if(lines.size() > 8){		
				String val = lines.get(8).toString();
				if(!StringUtil.IsNullOrEmpty(val) && (val.contains("http") || val.contains("https")))
					AppConfig.UploadUrl = val;
			}
		} catch (Exception e) {
		}	
		
		// Runs even when reading failed part way, using whatever mail model was assigned.
		if(AppConfig.Mail != null){
			SendMailUtil.Init(AppConfig.Mail);
		}
	}
	
	public static void SubmitChange(){		
		try {
			String FilePath = FileUtil.GetPath(context) + "AppConfig.dat";
			
			String Contents = "";
			Contents += AppConfig.PlayAlarm?"1\n":"0\n";
			Contents += AppConfig.EnableTemperatureUnit?"1\n":"0\n";
			// Stored as the ordinal, so reordering TemperatureUnitType changes what saved files
			// mean.
			Contents += AppConfig.TemperatureUnitTypeID.ordinal() + "\n";
			Contents += AppConfig.SystemTimeZone?"1\n":"0\n";
			Contents += AppConfig.TimeZone + "\n";
			Contents += AppConfig.PDFShowData?"1\n":"0\n";
			Contents += AppConfig.ExcelShowData?"1\n":"0\n";
			String val = "";
			// With no mail setting an empty line is still written, keeping the upload URL on the
			// ninth line.
			if(Mail != null){
				val = Mail.getHOST() +"," + Mail.getPORT() + "," + (Mail.isSSL()?1:0) + "," + Mail.getEmail() +","+ Mail.getPassword() +"," + Mail.getToEmail();
			}
			Contents += val + "\n";
			Contents += UploadUrl + "\n";
			
			FileUtil.WriteFile(FilePath, Contents);
		} catch (Exception e) {
		}
	}
}
