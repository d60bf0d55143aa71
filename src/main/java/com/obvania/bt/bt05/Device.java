/*
 * Decodes a BT05 advertisement into hardware type, version, ID and, when present, a temperature.
 * fromBroadcast lets the base class parse first and requires device type BT05. It then takes the
 * first service-data fragment (AD type 0x16) found by BroadcastPacketsUtil and slices it at fixed
 * hex character offsets, two characters per byte.
 */
package com.obvania.bt.bt05;

import android.util.Log;

import com.obvania.bluetooth.data.BleDevice;
import com.obvania.bluetooth.utils.HexUtil;
import com.obvania.bt.BaseDevice;
import com.obvania.bt.DeviceType;
import com.obvania.bt.IDevice;
import com.obvania.utils.BroadcastPacketsUtil;

import java.util.List;

public class Device extends BaseDevice implements IDevice {

    //region - 变量 -

    public final String TAG ="Device";

    /**
     * -1000 means no reading; it is kept when a packet carries no temperature or marks it invalid.
     */
    private double Temperature = -1000;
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
            if (getDeviceType() != DeviceType.BT05) {
                return false;
            }

            List<String> List16 = BroadcastPacketsUtil.GetScanParam(HexUtil.formatHexString(bluetoothDevice.getScanRecord()).toUpperCase(), "16");

            if (List16 == null) {
                return false;
            }


            String strURL = List16.get(0).toUpperCase();

            HardwareType = strURL.substring(6,10).toUpperCase();
            Version = strURL.substring(10,12);
            ID = strURL.substring(12,20);

            // Byte 11 (characters 22-24) equal to 4 marks a temperature. In the next byte the top
            // bit must be 0, and a set second bit means negative.
            if(Integer.parseInt(strURL.substring(22,24), 16)==4){
                String tempstr=HexUtil.formatBinaryString(strURL.substring(24, 26));
                if(tempstr.substring(0,1).equals("0")){
                    int E=0;
                    if(tempstr.substring(1,2).equals("1")){
                        E=-1;
                    }
                    else {
                        E=1;
                    }
                    // The magnitude is the low six bits of byte 12 and all of byte 13, in
                    // hundredths: bytes 01 2C give 0x012C = 300, so 3.0.
                    Temperature = Integer.parseInt(HexUtil.formatHexString(HexUtil.binaryStringToBytes("00"+tempstr.substring(2,8)))+strURL.substring(26,28),16)/100.0;
                    Temperature = Temperature*E;

                }
            }

            return true;
        }catch (Exception ex){
            Log.e(TAG, "fromScanData => "+ex.toString() );
        }
        return  false;
    }
    //endregion

    //region - Getter / Setter

    /**
     * 温度
     * @return
     */
    public double getTemperature() {
        return Temperature;
    }

    //endregion
}
