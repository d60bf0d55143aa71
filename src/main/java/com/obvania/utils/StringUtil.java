/*
 * Small string helpers. ToString formats a double with at most a given number of decimals, using
 * TrimEnd and IsNullOrEmpty to drop trailing zeros.
 */
package com.obvania.utils;

import java.math.BigDecimal;

public class StringUtil {

    //region - 公共方法 -

    /**
     * 向左填充 长度为 TotalWidth
     * */
    public static String PadLeft(String s, int TotalWidth){
        // Pads with '0' only: ("7", 2) gives "07", and strings already that long are returned
        // unchanged.
        String sr = s;
        int L = sr.length();
        if ( L < TotalWidth)
        {
            for (int i = 0; i < TotalWidth - L; i++)
            {
                sr = "0" + sr;
            }
        }
        return sr;
    }

    /**
     * 向右填充 长度为 TotalWidth
     * */
    public static String PadRight(String s, int TotalWidth){
        // Appends '0' characters: ("5", 3) gives "500".
        String sr = s;
        int L = sr.length();
        if (L < TotalWidth)
        {
            for (int i = 0; i < TotalWidth - L; i++)
            {
                sr += "0" ;
            }
        }
        return sr;
    }

    /**
     * 去掉尾部字符
     * */
    public static String TrimEnd(String s, char chr){
        String sr = s;
        try {
            // Walks back to the last character that differs from chr and cuts after it: ("1200",
            // '0') gives "12". A string made only of chr gives "", and an empty one is returned as
            // is.
            for (int i = sr.length(); i > 0; i--)
            {
                if (sr.charAt(i - 1) != chr)
                {
                    sr = sr.substring(0, i);
                    break;
                }
                if (i == 1){
                    return "";
                }
            }
        }
        catch (Exception ex)
        {

        }
        return sr;
    }


    /**
     * 是否是空
     * */
    public static boolean IsNullOrEmpty(String strInPut)
    {
        if (strInPut == null)
        {
            return true;
        }
        // Whitespace-only input counts as empty.
        String str=strInPut.trim();
        return str.isEmpty() || str.equals("");
    }

    /**
     *  ToString CustomLength 长度
     * */
    public static String ToString(double value,int CustomLength){

        try {
            String k  = String.valueOf(value);//浮点转换成String类型
            // Exponent form is written out first, so "1.0E10" becomes "10000000000".
            if (k.contains("E")) {
                k = new BigDecimal(k).toPlainString();
            }

            // The fraction loses its trailing zeros and is then cut, not rounded: (3.14159, 2)
            // gives "3.14", 2.50 gives "2.5" and 5.0 gives "5".
            String [] temp = k.split("\\."); //切割字符串

            if(temp.length>1){ //切割后长度大于1才有小数点
                temp[1]=TrimEnd(temp[1], '0'); //去掉后面多余的'0'

                //判断切割后有没有小数位，没有就不要小数点
                if(IsNullOrEmpty(temp[1])){
                    return temp[0];
                }
                else {
                    if ( temp[1].length() > CustomLength)
                    {
                        return (temp[0] + "." + temp[1].substring(0, CustomLength));

                    }
                    else
                    {
                        return (temp[0] + "." + temp[1]);
                    }
                }
            }
            else{
                // Values with no decimal point, such as "NaN" or "Infinity", come back as
                // String.valueOf produced them.
                return k;
            }
        }
        catch(Exception ex)
        {
            return "0";
        }
    }

    //endregion
}
