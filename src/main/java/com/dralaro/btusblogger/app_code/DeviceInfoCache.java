/*
 * Keeps settings for one Bluetooth MAC address in memory and saves them as a line-based text file
 * named after that address in the cache folder. GetCache loads the file into the fields, and the
 * setters change them. SubmitChange rewrites the whole file, so callers should load first or
 * stored values become empty lines. GetDeviceList scans the folder, rebuilds each MAC from its
 * file name and loads it. The line positions written by SubmitChange must match the indexes read
 * by GetCache.
 */
package com.dralaro.btusblogger.app_code;

import android.util.Log;

import com.obvania.utils.StringUtil;
import com.dralaro.btusblogger.app_code.Utils.FileUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 功  能:    设备信息临时存储 <br>
 */
public class DeviceInfoCache
{
    /**
     * 数据存储路径
     */
    private static final String FolderPath = AppBase.CacheFolderPath + "DeviceInfo" + File.separator;
    /**
     * 日志标签
     */
    private static final String TAG = "DeviceInfoCache";

    /**
     * The MAC is fixed here and drives every path; with a null MAC GetFilePath returns null and
     * getDeviceImage throws.
     */
    public DeviceInfoCache(String mac)
    {
        Mac = mac;
    }

    /**
     * 设备硬件型号
     */
    private String HardwareType;

    /**
     * 设备密码
     */
    private String Password;

    /**
     * 设备固件号
     */
    private String Version;

    /**
     * 上一次更新数据的时间
     */
    private long LastUpdateTime;

    /**
     * 设备的蓝牙MAC地址
     */
    public String getMac()
    {
        return Mac;
    }

    private String Mac;
    private String Id;
    public String getId()
    {
        return Id;
    }

    public void setId(String id)
    {
        Id = id;
    }

    private String Name;
    public String getName()
    {
        return Name;
    }

    public void setName(String name)
    {
        Name = name;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getHardwareType()
    {
        return HardwareType;
    }

    public void setHardwareType(String hardwareType)
    {
        HardwareType = hardwareType;
    }

    public String getVersion()
    {
        return Version;
    }

    public void setVersion(String version)
    {
        Version = version;
    }

    /**
     * Seconds since the epoch, set by SubmitChange or read from index 8 of the file; zero until
     * either runs.
     */
    public long getLastUpdateTime()
    {
        return LastUpdateTime;
    }

    /**
     * 查询当前设备缓存的路径
     */
    public String GetFilePath()
    {
        try
        {
            // mkdir makes only the final folder, its result is unchecked, and the path is returned
            // either way.
            File fDir = new File(FolderPath);
            // 如果没有创建过缓存文件夹
            if (!fDir.exists()) {
                // 创建文件夹
                fDir.mkdir();
            }
            // 文件名
            String dateName = Mac.replace(":", "") + ".dat";
            // 全路径
            String fileName = FolderPath + dateName;
            // Colons are stripped, e.g. AA:BB:CC:DD:EE:FF gives FolderPath + AABBCCDDEEFF.dat,
            // which GetDeviceList turns back into the MAC.
            return fileName;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * 获取缓存图片位置
     */
    public String getDeviceImage()
    {
        // Same stripped-MAC name with .jpg; the folder is not created here.
        String dateName = Mac.replace(":", "") + ".jpg";
        // 全路径
        return FolderPath + dateName;
    }

    /**
     * 获取设备的缓存信息
     */
    public boolean GetCache()
    {
        String fileName = GetFilePath();
        if (fileName == null)
        {
            return false;
        }
        try
        {
            // Entries are read by fixed index: 0 password, 1 id, 2 name, 3 hardware type, 4
            // version, 8 timestamp; a short or empty file leaves later fields as they were and
            // still returns true.
            List<String> list = FileUtil.ReadFile(fileName);

            if (list.size() > 0) {
                String item = list.get(0).toString().trim();
                // Invalid values are skipped, not cleared, so a 5-character password keeps the
                // previous Password.
                if (!StringUtil.IsNullOrEmpty(item) && item.length() == 6)
                {
                    Password = item;
                }
            }
            if (list.size() > 1)
            {
                String item = list.get(1).toString().trim();
                // Only 8- or 12-character ids are accepted; otherwise Id stays unset and
                // GetDeviceList drops the device.
                if (!StringUtil.IsNullOrEmpty(item) && (item.length() == 8 || item.length() == 12))
                {
                    Id = item;
                }
            }

            if (list.size() > 2)
            {
                String item = list.get(2).toString().trim();
                if (!StringUtil.IsNullOrEmpty(item))
                {
                    Name = item;
                }
            }
            if (list.size() > 3)
            {
                String item = list.get(3).toString().trim();
                if (!StringUtil.IsNullOrEmpty(item))
                {
                    HardwareType = item;
                }
            }
            if (list.size() > 4)
            {
                String item = list.get(4).toString().trim();
                if (!StringUtil.IsNullOrEmpty(item))
                {
                    Version = item;
                }
            }

            if (list.size() > 6)
            {
                String item = list.get(6).toString().trim();
                try{
                    item.split("\\|");
                }catch (Exception ex2){}
            }

            if (list.size() > 8)
            {
                String item = list.get(8).toString().trim();
                // A non-numeric value throws and GetCache returns false, though the fields
                // assigned above stay set.
                LastUpdateTime = Long.parseLong(item);
            }

            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * 提交设备参数变化
     */
    public void SubmitChange()
    {
        try
        {
            String fileName = GetFilePath();
            if (fileName == null)
            {
                return;
            }
            // Milliseconds to seconds, e.g. 1700000000123 becomes 1700000000.
            LastUpdateTime = new Date().getTime() / 1000L;
            String finalStr = "";
            finalStr += Password == null ? "" : Password;
            finalStr += "\n";
            finalStr += Id == null ? "" : Id;
            finalStr += "\n";
            finalStr += Name == null ? "" : Name;
            finalStr += "\n";
            finalStr += HardwareType == null ? "" : HardwareType;
            finalStr += "\n";
            finalStr += Version == null ? "" : Version;
            finalStr += "\n";

            // Three empty lines fill indexes 5 to 7 so the timestamp lands at index 8, where
            // GetCache reads it.
            finalStr += "\n";
            finalStr += "\n";
            finalStr += "\n";

            finalStr += LastUpdateTime;
            finalStr += "\n";

            FileUtil.WriteFile(fileName, finalStr);
        }
        catch (Exception ex)
        {
            // Write failures are only logged; LastUpdateTime has already changed in memory.
            Log.e(TAG, "SubmitChange: " + ex.toString());
        }
    }

    /**
     * 删除当前设备的缓存信息
     */
    public void Delete()
    {
        try
        {
            String fileName = GetFilePath();
            if (fileName == null)
            {
                return;
            }
            FileUtil.DeleteFile(fileName);
        }
        catch (Exception ex) { }
    }

    /**
     * 获取所有的设备
     */
    public static List<DeviceInfoCache> GetDeviceList()
    {
        try
        {
            List<DeviceInfoCache> list = new ArrayList<DeviceInfoCache>();

            File fDir = new File(FolderPath);
            // If the folder is missing listFiles yields null, the loop throws and the method
            // returns null instead of an empty list.
            File[] fArr = fDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".dat");
                }
            });
            for(File f : fArr)
            {
                String mac = f.getName().replace(".dat", "");
                // Only 12-character names are used, split into six pairs joined by colons, e.g.
                // AABBCCDDEEFF becomes AA:BB:CC:DD:EE:FF.
                if(mac.length() == 12)
                {
                    mac = mac.substring(0, 2) + ":" + mac.substring(2, 4) + ":" + mac.substring(4, 6) + ":" + mac.substring(6, 8) +
                            ":" + mac.substring(8, 10) + ":" + mac.substring(10, 12);
                    DeviceInfoCache info = new DeviceInfoCache(mac);
                    info.GetCache();
                    // A load failure is ignored; the device is listed only if an Id passed
                    // validation.
                    if(!StringUtil.IsNullOrEmpty(info.getId())) {
                        list.add(info);
                    }
                }
            }
            return list;
        }
        catch (Exception ex)
        {
            Log.e(TAG, "GetDeviceList => " + ex.toString());
            return null;
        }
    }
}
