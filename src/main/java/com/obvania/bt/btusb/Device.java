/*
 * Decodes a TempU08 logger's advertisement into battery voltage, lock level, USB and full flags,
 * recording and alarm status, sensor state, temperature unit, temperature and an optional name.
 * fromBroadcast lets the base class parse first, requires device type TempU08, and takes the first
 * manufacturer-specific fragment, which must start with 23 08. It then reads fixed hex character
 * offsets into the fields that the getters expose. A second such fragment, if present, carries the
 * name, and any other exception is logged and returns false.
 */
package com.obvania.bt.btusb;

import android.util.Log;

import com.obvania.bluetooth.data.BleDevice;
import com.obvania.bluetooth.utils.HexUtil;
import com.obvania.bt.BaseDevice;
import com.obvania.bt.DeviceType;
import com.obvania.bt.IDevice;
import com.obvania.bt.TemperatureUnitType;
import com.obvania.utils.BroadcastPacketsUtil;
import com.obvania.utils.BytesUtil;

import java.util.List;

public class Device extends BaseDevice implements IDevice{

    //region - 变量 -

    public final String TAG ="Device";
    /**
     * 电池电压
     */
    private  double Voltage = -1;
    /**
     * 锁定等级
     */
    private  int Locklevel=0;
    /**
     * 是否USB连接
     */
    private boolean USBPlugIn = false;
    /**
     * 是否存满
     */
    private boolean DataFull = false;
    /**
     * 记录状态 00停止记录 10单次 11循环记录
     */
    private int RecordStatus = 0;
    /**
     * 报警状态 00正常 01温度报警 10湿度报警 11未知
     */
    private int AlarmStatus = 0;
    /**
     * 传感器状态 11 关闭
     */
    private boolean SensorEnable = true;
    /**
     * 温度单位 01°F 其他°C
     */
    public TemperatureUnitType TemperatureUnitTypeID = TemperatureUnitType.C;
    /**
     * 温度
     */
    private double Temperature = -1000;
    /**
     * 湿度
     */
    private double Humidity = -1000;


    //endregion
    public Device() {
    }

    //region -- 公共方法 --
    @Override
    public boolean fromBroadcast(BleDevice bluetoothDevice) {
        try {
            if (!super.fromBroadcast(bluetoothDevice)) {
                return false;
            }
            if (getDeviceType() != DeviceType.TempU08) {
                return false;
            }
            // GetScanParam uppercases the key, so this selects manufacturer-specific data
            // fragments (AD type 0xFF); the first one holds the sensor record.
            List<String> List_ff = BroadcastPacketsUtil.GetScanParam(HexUtil.formatHexString(bluetoothDevice.getScanRecord()).toUpperCase(), "ff");
            if (List_ff == null) {
                return false;
            }

            String strURL = List_ff.get(0).toUpperCase();
            // The record must begin with bytes 23 08; anything else is another format and is
            // rejected.
            if (!strURL.substring(0, 4).equals("2308")) {
                return false;
            }

            //region - 获取名称 -
            if (List_ff.size() >= 2) {
                try {
                    byte[] nameFragment = HexUtil.hexStringToBytes(List_ff.get(1));
                    byte[] nameBytes = null;
                    int pos = 0;
                    // Trailing 0xFF bytes are padding, and pos becomes one past the last other
                    // byte. For example, 10 bytes ending in three 0xFF give pos 7, so the name is
                    // bytes 2 to 6 decoded as Shift_JIS.
                    for (int i = nameFragment.length; i > 0 ; i--) {
                        if (nameFragment[i-1] != (byte)0xff)
                        {
                            pos =i;
                            break;
                        }
                    }
                    nameBytes = BytesUtil.CloneRange(nameFragment, 2, pos - 2);
                    nameBytes = BytesUtil.TrimEnd(nameBytes);
                    if (nameBytes != null) {
                        Name = new String(nameBytes, "Shift_JIS").trim();
                    }
                } catch (Exception ex) {
                    // A bad name fragment is only logged; the rest of the record is still parsed.
                    Log.e(TAG, "fromBroadcast: "+List_ff.get(1)+"");
                }
            }
            //endregion



            HardwareType = "" + strURL.substring(4, 6);
            // Version uses characters 7 to 9 of the two-byte field at 6-10: "0123" gives "1.23".
            Version = strURL.substring(6, 10).substring(1, 2) + "." + strURL.substring(6, 10).substring(2, 4);
            // The ID joins the two bytes at characters 12-16, read as text, with the following
            // five bytes kept as hex digits.
            ID = new String(HexUtil.hexStringToBytes(strURL.substring(12,16))) + strURL.substring(16,26) ;

            //电池电压
            Voltage = (Integer.parseInt(strURL.substring(26, 28), 16) + 200) * 10 / 1000.0;

            //锁定等级 是否USB连接 是否存满 记录状态
            String tempstr = HexUtil.formatBinaryString(strURL.substring(28, 30));
            // The voltage above came from byte 13 as (raw + 200) * 10 / 1000, so 0x96 = 150 gives
            // 3.5. In this status byte's bit string, counted from the high bit, characters 2-3 are
            // the lock level 0-3, character 4 is USB, character 5 is full and the last two are the
            // record status.
            Locklevel = Integer.parseInt(tempstr.substring(2, 4), 2);
            USBPlugIn = Integer.parseInt(tempstr.substring(4, 5), 2)==1;
            DataFull = Integer.parseInt(tempstr.substring(5, 6), 2)==1;
            RecordStatus = Integer.parseInt(tempstr.substring(6, 8), 2);
            //报警状态 00正常 01温度报警 10湿度报警 11未知
            tempstr = HexUtil.formatBinaryString(strURL.substring(30, 32));
            // Only the low two bits of this byte are kept as alarm status.
            AlarmStatus = Integer.parseInt(tempstr.substring(6, 8), 2);
            //传感器状态 温度单位
            if (HexUtil.formatBinaryString(strURL.substring(32, 34)).substring(6, 8).equals("11")){
                SensorEnable =false;
            }
            else {
                SensorEnable = true;
                if (HexUtil.formatBinaryString(strURL.substring(32, 34)).substring(6, 8).equals("01")){
                    //不知道是什么
                    TemperatureUnitTypeID = TemperatureUnitType.F;
                }
                else {
                    TemperatureUnitTypeID = TemperatureUnitType.C;
                }
            }

            // The temperature is two bytes, low at characters 34-36 and high at 36-38, and the bit
            // string puts the high byte first. Its top bit is the sign and the other 15 bits are
            // tenths: low EB high 00 gives 235, so 23.5, and low 64 high 80 gives -10.0.
            if (SensorEnable ) {
                //查看温度是否有效，最高位为符号位
                tempstr = HexUtil.formatBinaryString(strURL.substring(36, 38)) + HexUtil.formatBinaryString(strURL.substring(34, 36));
                // A high byte of FE marks no valid reading, so Temperature keeps its earlier
                // value.
                if (!strURL.substring(36, 38).equals("FE")) {
                    if (tempstr.substring(0, 1).equals("1")) {
                        //负
                        Temperature = Integer.parseInt("0" + tempstr.substring(1), 2) / 10.0 * -1;
                    } else {
                        Temperature = Integer.parseInt("0" + tempstr.substring(1), 2) / 10.0;
                    }
                }
            }

            return true;
        }catch (Exception ex){
            // Any slicing or parse failure ends here; fields assigned before the failure keep
            // their new values.
            Log.e(TAG, "fromScanData => "+ex.toString() );
        }
        return  false;
    }
    //endregion

    //region - Getter / Setter

    /**
     * 电池电压
     * @return
     */
    public double getVoltage() {
        return Voltage;
    }

    /**
     * 锁定等级
     * @return
     */
    public int getLocklevel() {
        return Locklevel;
    }

    /**
     * 是否USB连接
     * @return
     */
    public boolean getUSBPlugIn() {
        return USBPlugIn;
    }

    /**
     * 是否存满
     * @return
     */
    public boolean getDataFull() {
        return DataFull;
    }

    /**
     * 记录状态 00 停止记录 10 单次记录 11 循环记录
     * @return
     */
    public int getRecordStatus() {
        return RecordStatus;
    }

    /**
     * 报警状态 00正常 01温度报警 10湿度报警 11未知
     * @return
     */
    public int getAlarmStatus() {
        return AlarmStatus;
    }

    /**
     * 传感器状态  false关闭 true开启
     * @return
     */
    public boolean getSensorEnable() {
        return SensorEnable;
    }

    /**
     * 温度单位
     * @return
     */
    public TemperatureUnitType getTemperatureUnitTypeID() {
        return TemperatureUnitTypeID;
    }

    /**
     * 温度
     * @return
     */
    public double getTemperature() {
        return Temperature;
    }

    /**
     * 湿度
     * @return -1000为无效值
     */
    public double getHumidity() {
        // Humidity outside 0 to 100, including its -1000 starting value, is reported as -1000.
        if (Humidity<0 || Humidity > 100){
            return -1000;
        }
        else{
            return Humidity;
        }
    }

    //endregion
}
