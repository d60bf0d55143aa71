/*
 * Converts between dates and "yyyy/MM/dd HH:mm:ss" text in the default time zone, and reports the
 * current zone offset in minutes. It also splits durations into days, hours, minutes and seconds,
 * and returns the length of a month.
 */
package com.obvania.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    //region - 公共方法 -

    /** 日期 转 string yyyy/MM/dd HH:mm:ss
     *
     * */
    public static String ToString(Date Date){
        // A new formatter per call means no SimpleDateFormat instance is shared across threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return sdf.format(Date);
    }

    /** 时间戳 转 string yyyy/MM/dd HH:mm:ss
     *
     * */
    public static String ToString(long Date){
        Date date = new Date();
        date.setTime(Date);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * string 转 Date
     * @param strDate
     * @return
     */
    public static Date fromString(String strDate){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            return formatter.parse(strDate);
        } catch (ParseException e) {
            // Text that does not match the pattern yields null rather than an exception.
            return null;
        }
    }

    /**
     * 获取当前系统时区  分钟
     * @return
     */
    public static int GetSystemTimeZone(){
        try {
            Calendar cal = Calendar.getInstance();
            // Adds the zone and daylight offsets in milliseconds and divides to minutes: UTC+8
            // without daylight saving gives 480.
            return (cal.get(Calendar.ZONE_OFFSET)+cal.get(Calendar.DST_OFFSET))/(60 * 1000);
        }catch (Exception ex){
            return 0;
        }
    }

    /**
     * 获取 开始时间 和 结束时间 相差的时长 hh:mm:ss
     * @param tmcStartDate 开始时间戳
     * @param tmcEndDate   结束时间戳
     * @return hh:mm:ss
     */
    public static String GetTimeSpan(long tmcStartDate,long tmcEndDate){
        try {
            // The difference is taken as seconds with its sign dropped, so argument order does not
            // matter. 90061 gives "1:01:01:01", while 3725 gives "01:02:05" with no day part.
            int Seconds =  (int)Math.abs(tmcEndDate - tmcStartDate);
            int day = Seconds / (24 * 60 * 60);
            int hour = (Seconds - day * 24 * 60 * 60) / (60 * 60);
            int minute =(Seconds - day * 24 * 60 * 60 - hour * 60 * 60) / 60;
            int second = Seconds - day * 24 * 60 * 60 - hour * 60 * 60 - minute * 60 ;

            if (day > 0) {
                return day + ":" + StringUtil.PadLeft("" + hour, 2) + ":" + StringUtil.PadLeft("" + minute, 2) + ":" + StringUtil.PadLeft("" + second, 2);
            } else {
                return StringUtil.PadLeft("" + hour, 2) + ":" + StringUtil.PadLeft("" + minute, 2) + ":" + StringUtil.PadLeft("" + second, 2);
            }

        }
        catch(Exception ex){
            // Any failure gives an empty string.
            return  "";
        }


    }

    /**
     * 将时长 分割 day hours minute second
     * @param Seconds 时长（秒）
     * @return day hours minute second
     */
    public static int[] GetTimeSpan(long Seconds){
        int[] results = new int[4];

        // Same split as above, without formatting: 3725 gives [0, 1, 2, 5].
        int day = (int)(Seconds / (24 * 60 * 60));
        int hour = (int)((Seconds - day * 24 * 60 * 60) / (60 * 60));
        int minute = (int)((Seconds - day * 24 * 60 * 60 - hour * 60 * 60) / 60);
        int second = (int)(Seconds - day * 24 * 60 * 60 - hour * 60 * 60 - minute * 60);

        results[0] = day;
        results[1] = hour;
        results[2] = minute;
        results[3] = second;

        return results;
    }

    /**
     * 获取 年，月 的最大天数
     * @param y 年
     * @param m 月
     * @return 天数
     */
    public static int GetMaxDayByYearMonth(int y, int m){
        Calendar calendar = Calendar.getInstance();
        // Setting day 1 first stops a current day such as 31 from rolling over when the month is
        // changed to a shorter one. m is 1-based while Calendar months are 0-based, hence m-1.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, y);
        calendar.set(Calendar.MONTH,m-1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    //endregion
}
