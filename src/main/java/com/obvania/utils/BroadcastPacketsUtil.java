/*
 * Splits an advertisement, given as a hex string, into its length-type-data structures grouped by
 * type, and fetches the fragments of one type. Callers use GetScanParam, which wraps
 * GetScanDictionary and turns a missing type or a malformed record into null.
 */
package com.obvania.utils;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

public class BroadcastPacketsUtil {

    /**
     * 广播包拆分
     * @param ScanRecord 广播包内容
     * @return 广播包解析结果
     */
    public static Dictionary<String,List<String>> GetScanDictionary(String ScanRecord) {
        //碎片类型
        String FragmentType;
        //碎片数据长度
        int FragmentLength;
        //碎片内容
        String FragmentData;

        //列表
        Dictionary<String,List<String>> dic = new Hashtable<>();

        //region - 对内容拆分解析 -

        while (ScanRecord.length() > 0) {
            //获取碎片长度
            FragmentLength = Integer.parseInt(ScanRecord.substring(0,2), 16);

            // A zero length ends the significant part, so trailing padding is skipped.
            if (FragmentLength == 0)
            {
                break;
            }
            else if (FragmentLength >= 1) //总长度大于等于1
            {
                //碎片类型
                FragmentType = ScanRecord.substring(2,4);
                //碎片内容
                FragmentData = ScanRecord.substring(4, (FragmentLength+1) * 2);

                // Fragments of a repeated type are kept in arrival order. For "0201060302AABB",
                // the first length 2 gives type "01" with data "06" and consumes 6 characters; the
                // next gives type "02" with data "AABB".
                if (dic.get(FragmentType) == null) {

                    List<String> list = new ArrayList<String>();
                    list.add(FragmentData);
                    dic.put(FragmentType,list);
                }
                else{
                    dic.get(FragmentType).add(FragmentData);
                }

            }
            //更新数据
            ScanRecord = ScanRecord.substring((FragmentLength + 1) * 2,ScanRecord.length());
        }
        //endregion
        return dic;
    }

    //region - 公共方法 -
    /**
     * 获取广播包 指定的 参数
     * @param ScanRecord 广播包 string
     * @param param 类型
     * @return
     */
    public static List<String> GetScanParam(String ScanRecord, String param){
        try {
            //列表
            Dictionary<String, List<String>> dic = GetScanDictionary(ScanRecord);
            // Keys keep the record's own case, so the record must be uppercase hex for the
            // uppercased key to match.
            return dic.get(param.toUpperCase());
        }catch (Exception ex){
            // A length that runs past the end of the string throws and lands here.
            return null;
        }

    }

    //endregion
}
