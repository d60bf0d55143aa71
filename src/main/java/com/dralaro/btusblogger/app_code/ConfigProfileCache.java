/*
 * Saves one named logger configuration profile as a text file with one field per line, in a
 * ConfigProfiles folder under the app cache, and loads it back into a Config model. GetFilePath
 * builds the path and is used by GetCache, SubmitChange and Delete. GetConfigProfileList scans the
 * folder and makes one loaded instance for each .dat file. The line order read in GetCache must
 * match the order SubmitChange writes, or fields shift onto the wrong lines.
 */
package com.dralaro.btusblogger.app_code;

import android.util.Log;

import com.obvania.bt.AlarmSetting;
import com.obvania.bt.TemperatureUnitType;
import com.obvania.utils.StringUtil;
import com.dralaro.btusblogger.app_code.Model.Config;
import com.dralaro.btusblogger.app_code.Utils.FileUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConfigProfileCache {
	/**
	 * Built once when the class loads and ends with a separator, so a profile name can be appended
	 * directly.
	 */
	private static final String FolderPath = AppBase.CacheFolderPath + "ConfigProfiles" + File.separator;
	
	private String Name;
	private long CreateTime;
	private Config ConfigModel;	
	
	public ConfigProfileCache(String Name){
		this.Name = Name;
		// A fresh Config holds the defaults that GetCache keeps for any line the file lacks.
		ConfigModel = new Config();
	}	
	
	public String GetFilePath(){
		try {
			// The path is returned whether or not mkdir succeeds, and mkdir creates only the last
			// folder level.
			File file = new File(FolderPath);
			if(!file.exists())
				file.mkdir();
			
			String FilePath = FolderPath + this.Name + ".dat";
			return FilePath;
		} catch (Exception e) {
		}
		return null;
	}	
	
	/**
	 * Returns false on the first line that fails to parse, but fields read before that line stay
	 * set on the model. A file with fewer lines leaves the later fields at their defaults.
	 */
	public boolean GetCache() {		
		String FilePath = GetFilePath();
		if(FilePath == null)
			return false;
		
		try {
			List<String> lines = FileUtil.ReadFile(FilePath);
			if(lines.size() > 0){				
				String val = lines.get(0).toString().trim();
				CreateTime = Long.parseLong(val);
			}
			
			if(lines.size() > 1){
				String val = lines.get(1).toString().trim();
				// The unit is stored as a flag: 1 loads as F, 0 as C, and any other number leaves
				// the model's unit unchanged.
				if(Integer.parseInt(val) == 1 || Integer.parseInt(val) == 0){
					if(Integer.parseInt(val) == 1)
						ConfigModel.TemperatureUnitTypeID = TemperatureUnitType.F;
					else
						ConfigModel.TemperatureUnitTypeID = TemperatureUnitType.C;
				}
			}
			if(lines.size() > 2){				
				String val = lines.get(2).toString().trim();
				ConfigModel.LoggingInterval = Long.parseLong(val);
			}
			if(lines.size() > 3){		
				String val = lines.get(3).toString().trim();
				ConfigModel.StartDelay = Long.parseLong(val);
			}
			if(lines.size() > 4){				
				String val = lines.get(4).toString().trim();
				ConfigModel.StartMode = Integer.parseInt(val);
			}
			if(lines.size() > 5){		
				String val = lines.get(5).toString().trim();
				ConfigModel.StartTime = Long.parseLong(val);
			}
			if(lines.size() > 6){
				String val = lines.get(6).toString().trim();
				ConfigModel.StopButton = Integer.parseInt(val) == 1?true:false;
			}
			if(lines.size() > 7){		
				String val = lines.get(7).toString().trim();
				ConfigModel.RepeatStart = Integer.parseInt(val) == 1?true:false;
			}
			if(lines.size() > 8){		
				String val = lines.get(8).toString().trim();
				ConfigModel.FullCoverage = Integer.parseInt(val) == 1?true:false;
			}			
			if(lines.size() > 9){		
				String val = lines.get(9).toString().trim();
				ConfigModel.Locklevel = Integer.parseInt(val);
			}
			if(lines.size() > 10){		
				String val = lines.get(10).toString().trim();
				// The password is accepted only when it is exactly 6 characters after trimming;
				// otherwise the default is kept.
				if(!StringUtil.IsNullOrEmpty(val) && val.length() == 6)
					ConfigModel.Password = val;
			}
			if(lines.size() > 11){
				String val = lines.get(11).toString().trim();
				// The list is reset to empty whenever this line exists. Entries are split on '|'
				// and fields on a single space, for example "1 -10.0 1 30.0 0 60 0 60". An empty
				// line yields one empty field that fails to parse, so the list stays empty. A bad
				// entry stops the loop, but entries already added are kept.
				ConfigModel.Alarmlist = new ArrayList<AlarmSetting>();
				// This inner catch keeps a broken alarm line from aborting the lines after it.
				try {
					String[] arr = val.split("\\|");
					for (int i = 0; i < arr.length; i++) {
						String[] subarr = arr[i].split(" ");
						boolean l_Enable = Integer.parseInt(subarr[0].trim()) == 1?true:false;
						double l = Double.parseDouble(subarr[1].trim());
						boolean h_Enable = Integer.parseInt(subarr[2].trim()) == 1?true:false;
						double h = Double.parseDouble(subarr[3].trim());
						int l_alarmType= Integer.parseInt(subarr[4].trim());
						long l_delayTime = Long.parseLong(subarr[5].trim());
						int h_alarmType= Integer.parseInt(subarr[6].trim());
						long h_delayTime = Long.parseLong(subarr[7].trim());
						AlarmSetting model = new AlarmSetting(l_Enable, l, h_Enable, h, l_alarmType, l_delayTime, h_alarmType, h_delayTime);
						ConfigModel.Alarmlist.add(model);
					}					
				} catch (Exception e) {
				}
			}
			if(lines.size() > 12){		
				String val = lines.get(12).toString().trim();				
				ConfigModel.TimeZone = Integer.parseInt(val);
			}
			if(lines.size() > 13){
				String val = lines.get(13).toString().trim();
				ConfigModel.DST = Integer.parseInt(val) == 1?true:false;
			}	
			if(lines.size() > 14){	
				String val = lines.get(14).toString().trim();
				ConfigModel.DataFormat = Integer.parseInt(val);
			}
			if(lines.size() > 15){
				String val = lines.get(15).toString().trim();
				ConfigModel.ShowTabularData = Integer.parseInt(val) == 1?true:false;
			}				
			if(lines.size() > 16){	
				String val = lines.get(16).toString().trim();
				// Any language other than these two leaves the model's default.
				if(val.equals("zh-CN") || val.equals("en-US"))
					ConfigModel.Language = val;
			}
			if(lines.size() > 17){	
				String val = lines.get(17).toString().trim();
				// Only one line is read, so a description saved with a newline comes back cut at
				// that newline.
				ConfigModel.Description = val;
			}
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	public void SubmitChange(){
		String FilePath = GetFilePath();		
		if(FilePath == null)
			return;
		
		try {
			// CreateTime is reset on every save, so it holds the last save time.
			CreateTime = (new Date()).getTime();
			String Contents = "";
			Contents += CreateTime + "\n";
			// Every unit other than F is written as 0 and so loads back as C.
			Contents += ((ConfigModel.TemperatureUnitTypeID == TemperatureUnitType.F)?1:0) + "\n";
			Contents += ConfigModel.LoggingInterval + "\n";
			Contents += ConfigModel.StartDelay + "\n";
			Contents += ConfigModel.StartMode + "\n";
			Contents += ConfigModel.StartTime + "\n";
			Contents += ConfigModel.StopButton?"1\n":"0\n";
			Contents += ConfigModel.RepeatStart?"1\n":"0\n";
			Contents += ConfigModel.FullCoverage?"1\n":"0\n";
			Contents += ConfigModel.Locklevel + "\n";
			Contents += ConfigModel.Password + "\n";
			String val = "";
			// Each entry mirrors the field order GetCache parses, and the trailing '|' is trimmed.
			// An empty or null list writes an empty line.
			if(ConfigModel.Alarmlist != null && ConfigModel.Alarmlist.size() > 0){
				for (AlarmSetting alarmSetting : ConfigModel.Alarmlist) {
					val += alarmSetting.getL_Enable()?"1":"0";
					val += " " + alarmSetting.getL();
					val += " " + (alarmSetting.getH_Enable()?"1":"0");
					val += " " + alarmSetting.getH();
					val += " " + alarmSetting.getL_AlarmType();
					val += " " + alarmSetting.getL_DelayTime();
					val += " " + alarmSetting.getH_AlarmType();
					val += " " + alarmSetting.getH_DelayTime();
					
					val += "|";
				}
				val = StringUtil.TrimEnd(val, '|');
			}
			Contents += val + "\n";
			Contents += ConfigModel.TimeZone + "\n";
			Contents += ConfigModel.DST?"1\n":"0\n";
			Contents += ConfigModel.DataFormat + "\n";
			Contents += ConfigModel.ShowTabularData?"1\n":"0\n";
			Contents += ConfigModel.Language + "\n";
			Contents += ConfigModel.Description + "\n";
			
			// The old file is removed only once the new content is built, so a failure keeps it.
			File file = new File(FilePath);
			if(file.exists()){
				file.delete();
			}
			FileUtil.WriteFile(FilePath, Contents);
		} catch (Exception e) {
		}
	}	
	
	/**
	 * Delete the profile file
	 */
	public void Delete(){
		try {
			String FilePath = GetFilePath();
			if(FilePath == null)
				return;
			
			FileUtil.DeleteFile(FilePath);			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns null if listing fails, for example when the folder does not exist: listFiles then
	 * returns null and the loop throws. The result of GetCache is ignored, so a profile that fails
	 * to parse is still listed with whatever fields were read.
	 */
	public static List<ConfigProfileCache> GetConfigProfileList() {
		try {
			List<ConfigProfileCache> list = new ArrayList<ConfigProfileCache>();
			
			File f = new File(FolderPath);
			File[] files = f.listFiles(new FilenameFilter() {
				@Override public boolean accept(File dir, String name) {
					if(name.endsWith(".dat"))
						return true;
					return false;
				}
			});
			for (int j = 0; j < files.length; j++) {
				File file = files[j];
				String name = file.getName();
				// Removes the ".dat" suffix only.
				name = name.substring(0, name.length() - ".dat".length());
				
				ConfigProfileCache model = new ConfigProfileCache(name);
				model.GetCache();
				
				list.add(model);
			}
			
			return list;
		} catch (Exception e) {
			Log.e("ConfigProfileCache", "GetConfigProfileList => " + e.toString());
		}
		return null;
	}	

	public String getName() {
		return Name;
	}

	public Config getConfig() {
		return ConfigModel;
	}

	/**
	 * Only replaces the in-memory model; SubmitChange must be called to store it.
	 */
	public void setConfig(Config model) {
		this.ConfigModel = model;
	}

	public long getCreateTime() {
		return CreateTime;
	}
}
