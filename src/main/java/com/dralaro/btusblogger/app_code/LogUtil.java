/*
 * Sends messages to Android's Log at a chosen level and, when enabled, appends them to a text file
 * per level and per day in the cache folder. The four short methods all go through log, which
 * checks IsOpen first and then IsWriteToFile; both flags are public static and shared across the
 * process.
 */
package com.dralaro.btusblogger.app_code;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功  能:    日志接口，用于代替Android程序自带的日志接口，再次基础上进行拓展 <br>
 */
public class LogUtil
{
    /**
     * 是否打开日志
     */
    public static boolean IsOpen = true;

    /**
     * 是否将日志写入磁盘
     */
    public static boolean IsWriteToFile = true;
    // 数据存储路径
    private static final String FolderPath = AppBase.CacheFolderPath + "Logs" + File.separator;

    /**
     * 根据等级和内容记录日志
     */
    public static void i(String tag, String content)
    {
        log("i", tag, content);
    }

    /**
     * 根据等级和内容记录日志
     */
    public static void d(String tag, String content)
    {
        log("d", tag, content);
    }
    /**
     * 根据等级和内容记录日志
     */
    public static void e(String tag, String content)
    {
        log("e", tag, content);
    }
    /**
     * 根据等级和内容记录日志
     */
    public static void w(String tag, String content)
    {
        log("w", tag, content);
    }

    /**
     * 记录日志
     */
    public static void log(String level, String tag, String content)
    {
        // When IsOpen is false nothing reaches logcat or disk.
        if (!IsOpen)
        {
            return;
        }
        if (level.equals("e"))
        {
            Log.e(tag, content);
        }
        else if (level.equals("w"))
        {
            Log.w(tag, content);
        }
        else if (level.equals("d"))
        {
            Log.d(tag, content);
        }
        else if (level.equals("i"))
        {
            Log.i(tag, content);
        }
        else
        {
            // Any unrecognized level goes to verbose, but the file name still uses that level
            // string.
            Log.v(tag, content);
        }
        // 是否将日志写入磁盘
        if (IsWriteToFile)
        {
            writeLogToFile(level, tag, content);
        }
    }

    /**
     * 日志写入文件
     */
    private static void writeLogToFile(String level, String tag, String content)
    {
        // Each entry is one line, the time then " => " then the content; the tag is not written,
        // and the writer appends.
        try
        {
            // 当前时间
            Date datetime = new Date();
            // 如果没有创建过缓存文件夹
            File fDir = new File(FolderPath);
            // mkdir makes only the Logs folder; files are named level, underscore, yyyyMMdd, .log,
            // so level e gets its own file each day.
            if (!fDir.exists())
            {
                // 创建文件夹
                fDir.mkdir();
            }
            // 获取日志文件名
            String dateName = new SimpleDateFormat("yyyyMMdd").format(datetime);
            // 全路径
            String fileName = FolderPath + level + "_" + dateName + ".log";

            // 日志内容
            String logContent =  new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(datetime) + " => " + content;
            // 打开文件, closed also when writing fails
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(fileName, true)))
            {
                // 写入内容
                bw.write(logContent);
                // 写入新行
                bw.newLine();
            }
        }
        catch (IOException e)
        {
            // Only IOException is caught; the failure is reported to logcat and the entry is lost.
            Log.e("LogUtil", "writeLogToFile: " + e.getMessage());
        }
    }
}
