/*
 * Builds a framed command for the device and matches its reply. A caller creates a Command with
 * its request and data bytes, sends GetWriteCmd, then passes each received frame to Revice. Revice
 * accepts only a reply that echoes the first two request bytes, and records the response code,
 * payload and Status.
 */
package com.obvania.bt.btusb.Command;

import android.util.Log;

import com.obvania.utils.BytesUtil;

/**
 * 蓝牙命令
 */
public class Command {

    //region - 变量 -

    /**
     * 指令请求类型（2位）
     */
    public byte[] Request = null;
    /**
     * 指令请求数据
     */
    public byte[] RequestData = null;
    /**
     * 状态, set on the radio thread and read on the watcher thread
     */
    public volatile CommandStatus Status = CommandStatus.NOT;

    /**
     * 响应码
     */
    public byte Response = 0x00;

    /**
     * 返回数据
     */
    public byte[] ResponseData = null;
    //endregion

    //region - 构造 -
    public Command(byte[] Request,byte[] RequestData) {
        this.Request = Request;
        this.RequestData = RequestData;
        Status = CommandStatus.NOT;
        Response = 0x00;
        ResponseData = null;
    }
    //endregion

    //region - 公共方法 -

    /**
     * 获取发送的命令
     * @return
     */
    public byte[] GetWriteCmd() {
        int len =0;
        if (Request != null) { len += Request.length; }
        if (RequestData != null) { len += RequestData.length; }
        //长度
        len += 3;

        //cmd
        byte[] cmd = new byte[len];

        int index = 0;
        cmd[index++] = 0x2A;
        // The frame is 0x2A, a length byte, the request, the data, then 0x23. The length byte is
        // the payload length plus one, so two request bytes and three data bytes give an 8-byte
        // frame with length byte 6.
        cmd[index++] = (byte)(len-3+1);

        if (Request != null)
        {
            for (int i = 0; i < Request.length; i++)
            {
                cmd[index + i] = Request[i];
            }
            index += Request.length;
        }
        if (RequestData != null)
        {
            for (int i = 0; i < RequestData.length; i++)
            {
                cmd[index + i] = RequestData[i];
            }
            index += RequestData.length;
        }

        cmd[cmd.length-1] = 0x23;

        return cmd;
    }

    /**
     * 接收数据
     * @param data 完整的命令数据
     */
    public void Revice(byte[] data) {
        // Frames that fail the header and echo check are ignored and leave Status unchanged.
        try{
            //命令返回 验证
            if (data != null && data.length >= 5 && data[0] == 0x26 && data[1] == Request[0] && data[2] == Request[1])
            {
                // Byte 3 is the response code and bytes 4 to length-2 are the payload, dropping
                // the trailing byte: 26 r0 r1 01 AA BB 23 yields payload AA BB and Status OK.
                this.Response = data[3];
                //截取数据
                this.ResponseData = BytesUtil.CloneRange(data,4, data.length-5);

                if (this.Response == 1)
                {
                    this.Status = CommandStatus.OK;
                }
                else
                {
                    this.Status = CommandStatus.Error;
                }
            }

        }catch(Exception ex){
            // A Request shorter than two bytes makes the check throw, which also ends here as
            // Error.
            this.Status = CommandStatus.Error;
            Log.e("Command", "Revice: ex"+ex.toString() );
        }
    }
    //endregion

}
