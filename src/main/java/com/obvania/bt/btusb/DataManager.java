/*
 * Drives a logging device over Bluetooth LE: commands are written to one characteristic, replies
 * return through a notification subscription, and every public operation reports through the
 * IDataCallback given to InitSetting. ExecutCMD is the single send path; it stores the command in
 * CMD, writes it, and starts a thread that waits up to 5 seconds for the command to leave
 * Executing before posting success or failure to the main thread. Notifications go to the pending
 * command while IsSynchronizing is false, and into Buffer as 2-byte records while it is true.
 * SetConfig chains several commands to fill Timezone, DataCount, BeginTime, TimeSpan and the
 * device-info fields that RequestDataInfo reports later. Receive turns on buffering and OnReceived
 * converts Buffer into timestamped LoggingData, so InitSetting, Notify and SetConfig must come
 * before a successful receive.
 */
package com.obvania.bt.btusb;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obvania.bluetooth.BleManager;
import com.obvania.bluetooth.callback.BleNotifyCallback;
import com.obvania.bluetooth.callback.BleWriteCallback;
import com.obvania.bluetooth.data.BleDevice;
import com.obvania.bluetooth.exception.BleException;
import com.obvania.bluetooth.utils.HexUtil;
import com.obvania.bt.AlarmSetting;
import com.obvania.bt.DataManagerBase;
import com.obvania.bt.IDataCallback;
import com.obvania.bt.LoggingData;
import com.obvania.bt.TemperatureUnitType;
import com.obvania.bt.btusb.Command.Command;
import com.obvania.bt.btusb.Command.CommandCallBack;
import com.obvania.bt.btusb.Command.CommandStatus;
import com.obvania.utils.BytesUtil;
import com.obvania.utils.DateUtil;
import com.obvania.utils.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.regex.Pattern;

public class DataManager extends DataManagerBase {

    public final String TAG = "DataManager";

    /**
     * Service identifier used with TX both for the notification subscription and for every command
     * write, so requests and replies share one characteristic.
     */
    public final String DATA_SERVICE = "";
    public final String TX = "";
    public final String RX = "";

    /**
     * Every CommandCallBack result, the data-info report and OnReceived are delivered through this
     * main-looper handler, so a chained ExecutCMD inside a callback starts from the main thread.
     */
    private Handler _MainHandler = new Handler(Looper.getMainLooper());
    // Written on the caller's thread and read on the radio and watcher threads.
    private volatile Command CMD = null;
    /**
     * Routes notifications: false sends them to CMD, true appends them to Buffer. It is set true
     * only after the open command of Receive succeeds and set false by Receive and OnReceived; the
     * receive watcher also stops polling once it turns false.
     */
    public boolean IsSynchronizing = false;
    /**
     * Record count reported by the start/stop-time step of SetConfig; AddQueue divides by it for
     * progress. With 0 and a non-empty Buffer the float division gives Infinity, which casts to
     * Integer.MAX_VALUE and is then capped to 100.
     */
    public int DataCount = 0;
    /**
     * Two-byte records from the device, added by AddQueue on the notification path and removed by
     * the worker in OnReceived; Receive(true) clears it before asking for data.
     */
    public Queue<byte[]> Buffer = new LinkedList<>();;

    /**
     * Epoch milliseconds of the first record, with the device's Timezone offset removed. 0 stands
     * for not known: SetConfig resets it before the time step, and RequestDataInfo and OnReceived
     * both refuse to report while it is 0.
     */
    public long BeginTime = 0;
    /**
     * Seconds between records as read by SetConfig; OnReceived multiplies it by 1000 to space the
     * timestamps.
     */
    public long TimeSpan = 0;

    /**
     * Result list passed to onData; OnReceived clears it and refills it from Buffer on every run.
     */
    public List<LoggingData> Data = new ArrayList<LoggingData>();
    /**
     * Minutes, from the first SetConfig reply: data[0] times 60 plus data[1], with data[1] negated
     * unless data[0] is positive. So 9 and 30 give 570, -3 and 30 give -210, and 0 and 30 give
     * -30.
     */
    private int Timezone = 0; // 时区

    // ---------------------------------------- DeviceInfo ----------------------------------------//

    private int RecordStatus = 0;
    /**
     * Byte 4 of the interval-step reply, read unsigned and multiplied by 60; 0x05 gives 300.
     */
    private long DelayTime = 0;
    private boolean RepeatStart = false;
    private TemperatureUnitType TemperatureUnit = TemperatureUnitType.C;
    private boolean StopButton = false;
    private int StartMode = 0;
    private long StartTime = 0;
    private String Description = null;
    /**
     * -1000 marks no value: it is set before each device-info parse and left there when the raw
     * bytes are 0000 or the reply is too short, and RequestDataInfo then reports an empty string.
     */
    private double MKT = -1000;
    /**
     * Null until GetAlarm's first reply parses; on full success it holds two entries, one per
     * alarm reply.
     */
    private List<AlarmSetting> AlarmList = null;
    /**
     * Rebuilt by each GetMark from the 4-byte entries of its reply.
     */
    private List<Integer> MarkList = null;

    // ---------------------------------------- DeviceInfo ----------------------------------------//

    @Override
    public void InitSetting(BleDevice bleDevice,IDataCallback dataCallback){
        // Both arguments are checked only here; the other public methods test just _BleDevice and
        // return silently when it is null, so this must run first.
        if (bleDevice == null) {
            throw new IllegalArgumentException("BleDevice can not be Null!");
        }
        if (dataCallback == null) {
            throw new IllegalArgumentException("DataCallback can not be Null!");
         }
        _BleDevice  = bleDevice;
        _DataCallback = dataCallback;
    }

    @Override
    public void Notify() {
        if (_BleDevice == null) return;
        Log.i(TAG, "Notify");
        // Subscribes on TX; success or failure goes to onNotify, and every later packet arrives
        // through onCharacteristicChanged below. Command replies only come back this way, so this
        // subscription has to be in place before any command.
        BleManager.getInstance().notify(_BleDevice,DATA_SERVICE,TX,new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                Log.i(TAG, "onNotifySuccess: ");
                _DataCallback.onNotify(true);
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                Log.i(TAG, "onNotifyFailure: " + exception.toString());
                _DataCallback.onNotify(false);
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                // Locks on this anonymous callback object, so packets are handled one at a time
                // here; AddQueue then takes the DataManager's own lock.
                synchronized (this) {
                if (data == null || data.length <= 0) return;
                Log.i(TAG, "Notify.onCharacteristicChanged => " + HexUtil.formatHexString(data));
                // Checked per packet, so flipping IsSynchronizing redirects the very next
                // notification.
                if (IsSynchronizing) {
                    AddQueue(data);
                } else {
                    // Outside synchronization only packets whose first byte is 0x26 reach the
                    // pending command; others are dropped, as is any packet before the first
                    // command has been sent.
                    if (data[0] == 0x26 && CMD != null) {
                        CMD.Revice(data);
                    }
                }
                }
            }
        });
    }

    /**
     * A null sub_id returns at once without ever calling callBack. Otherwise the result arrives
     * later on the main thread: onSuccess with ResponseData when the command reaches OK within 5
     * seconds, else onFailure with its Response code.
     */
    public void ExecutCMD(byte[] sub_id, byte[] data, final CommandCallBack callBack) {
        if (sub_id == null) return;
        // The watcher and the write callback keep to this command, even when a later one replaces
        // CMD.
        final Command command = new Command(sub_id, data);
        // Only the latest command receives replies, so a second ExecutCMD before the first
        // finishes leaves the first to time out. Chains such as SetConfig therefore send each next
        // command from the previous one's callback.
        CMD = command;
        byte[] cmd = command.GetWriteCmd();
        // 带数据的指令可能包含密码,不记录内容
        Log.i(TAG, "ExecutCMD => " + (data == null ? HexUtil.formatHexString(cmd) : "[" + cmd.length + " bytes]"));
        // Set before writing so a fast write failure that sets Error is not overwritten, and so
        // the watcher below does not stop on its first check.
        command.Status = CommandStatus.Executing;
        BleManager.getInstance().write(_BleDevice,DATA_SERVICE,TX,cmd,new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Log.i(TAG, "ExecutCMD => onWriteSuccess");
            }

            @Override
            public void onWriteFailure(BleException exception) {
                Log.i(TAG, "ExecutCMD => onWriteFailure " + exception.toString());
                // The watcher sees this within about 10 ms and reports onFailure.
                command.Status = CommandStatus.Error;
            }
        });
        // 监听线程
        final long start = new Date().getTime();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 5秒超时
                while(true) {
                    try {
                        // On timeout the status is still Executing, which the posted block treats
                        // as failure.
                        if (new Date().getTime() - start > 5000) {
                            break;
                        }
                        if (command.Status != CommandStatus.Executing) {
                            break;
                        }
                        // Polls every 10 ms; an interrupt is swallowed by the catch and the loop
                        // keeps running until one of its two exits.
                        Thread.sleep(10);
                    } catch(Exception ex) {
                        // 防止异常
                    }
                }
                // Posted to the main looper so the callbacks, and any command they chain, run
                // there.
                _MainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callBack is allowed; the result is then dropped without logging.
                        if (callBack != null) {
                            Log.i(TAG, "ExecutCMD => Status:" + command.Status.toString() + " Response:" + command.Response + "  ResponseData:" + HexUtil.formatHexString(command.ResponseData));
                            // Only OK counts as success; Error, a timeout and any other status go
                            // to onFailure.
                            if (command.Status == CommandStatus.OK) {
                                callBack.onSuccess(command.ResponseData);
                            } else {
                                callBack.onFailure(command.Response);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void Unlock(final String password) {
        if (_BleDevice == null) return;
        Log.i(TAG, "Unlock");
        // The first command reads the lock state. data[0] equal to 0 reports onUnlock(true, true)
        // with no password sent; any other value needs the password.
        ExecutCMD(new byte[]{}, null, new CommandCallBack() {
            @Override
            public void onSuccess(byte[] data) {
                Log.i(TAG, "onSuccess: " + HexUtil.formatHexString(data));
                if(data == null) return;
                if(data[0] == 0) {
                    if (_DataCallback != null) {
                        _DataCallback.onUnlock(true, true);
                    }
                }
                else { //需要解锁
                    // The password must be exactly six decimal digits; anything else reports
                    // onUnlock(true, false) without a second command.
                    if(StringUtil.IsNullOrEmpty(password) || !Pattern.matches("[0-9]{6}", password)) {
                        if (_DataCallback != null) {
                            _DataCallback.onUnlock(true, false);
                        }
                    }
                    else {
                        // Each digit becomes one byte: "123456" turns into the hex string
                        // 010203040506 and the bytes 01 02 03 04 05 06.
                        byte[] pwd = HexUtil.hexStringToBytes("0" + password.substring(0,1) + "0" + password.substring(1, 2) + "0" + password.substring(2, 3) + "0" + password.substring(3, 4) + "0" + password.substring(4, 5) + "0" + password.substring(5, 6));
                        // Any OK reply to the password command counts as unlocked and its data is
                        // only logged; a failure reports onUnlock(true, false).
                        ExecutCMD(new byte[]{}, pwd, new CommandCallBack() {
                            @Override
                            public void onSuccess(byte[] data) {
                                Log.i(TAG, "onSuccess: " + HexUtil.formatHexString(data));
                                if (_DataCallback != null) {
                                    _DataCallback.onUnlock(true, true);
                                }
                            }

                            @Override
                            public void onFailure(int response) {
                                Log.i(TAG, "onFailure: " + response);
                                if (_DataCallback != null) {
                                    _DataCallback.onUnlock(true, false);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(int response) {
                // Failure of the state query itself is the only case that reports false as the
                // first argument.
                Log.i(TAG, "onFailure: " + response);
                if (_DataCallback != null) {
                    _DataCallback.onUnlock(false, false);
                }
            }
        });

    }

    /**
     * Reads the logging state with one command and maps the device byte to the codes listed below
     * before calling onGetLogStatus.
     */
    @Override
    public void GetLogStatus(){
        if (_BleDevice == null) return;
        Log.i(TAG, "LogStatus");
        ExecutCMD(new byte[]{}, null, new CommandCallBack() {
            @Override
            public void onSuccess(byte[] data) {
                Log.i(TAG, "LogStatus: " + HexUtil.formatHexString(data));
                int status = 0; //-1:通信出错 0:未知 1:Running中 2:记录结束 3:等待开始 4:手动暂停 5:正常运行 6:记录暂停
                try {
                    // The count is unsigned, low byte first; the status is the fourth byte.
                    if (data != null && data.length > 3 && (data[1] & 0xFF) * 256 + (data[0] & 0xFF) > 0) {
                        // Byte 3 maps 0x01, 0x02, 0x04, 0x05, 0x10 and 0x11 to codes 1 to 6, and
                        // any other byte leaves 0. The reply 05 00 00 10 has count 5 and status
                        // byte 0x10, giving 5; a zero count or a reply under four bytes gives -1
                        // but is still reported with true.
                        if (data[3] == 0x01) {
                            status = 1;
                        } else if (data[3] == 0x02) {
                            status = 2;
                        } else if (data[3] == 0x04) {
                            status = 3;
                        } else if (data[3] == 0x05) {
                            status = 4;
                        } else if (data[3] == 0x10) {
                            status = 5;
                        } else if (data[3] == 0x11) {
                            status = 6;
                        }
                    } else {
                        status = -1;
                    }
                    if (_DataCallback != null) {
                        _DataCallback.onGetLogStatus(true, status);
                    }
                } catch (Exception ex) {
                    // A parse error reports false with -1, the same as a failed command.
                    Log.e(TAG, "LogStatus: ex:" + ex.toString());
                    if (_DataCallback != null) {
                        _DataCallback.onGetLogStatus(false, -1);
                    }
                }
            }

            @Override
            public void onFailure(int response) {
                if (_DataCallback != null) {
                    _DataCallback.onGetLogStatus(false, -1);
                }
            }
        });
    }

    /**
     * Runs five commands in a chain, each sent from the previous one's success callback: timezone,
     * device info, start and stop times with record count, interval settings, and description. Any
     * failure or parse error along the way reports onSetConfig(false) and ends the chain; only the
     * last step, or a zero record count, reports true.
     */
    @Override
    public void SetConfig(final long defaultStartTime, final long defaultStopTime) {
        if (_BleDevice == null) return;
        ExecutCMD(new byte[]{}, null, new CommandCallBack() {
            @Override
            public void onSuccess(byte[] data) {
                // At least 10 bytes are required although only the first two are read.
                if (data == null || data.length < 10) {
                    if (_DataCallback != null) {
                        _DataCallback.onSetConfig(false);
                    }
                    return;
                }
                try {
                    Timezone = data[0] * 60 + (data[0] > 0 ? data[1] : data[1] * -1);
                    // 设备信息
                    ExecutCMD(new byte[]{}, null, new CommandCallBack() {
                        @Override
                        public void onSuccess(byte[] data) {
                            Log.i(TAG, "onSuccess: " + HexUtil.formatHexString(data));
                            try {
                                // Needs more than two bytes and a non-zero little-endian count,
                                // yet bytes 3, 12 and 13 are also read; a 3-byte reply throws on
                                // data[3] and the outer catch reports failure, while 4 to 13 bytes
                                // only leave MKT at -1000. If this test fails, the chain still
                                // goes on with the previous StartMode, RecordStatus and MKT.
                                if (data != null && data.length > 2 && (data[1] & 0xFF) * 256 + (data[0] & 0xFF) > 0) {
                                    if (data[2] == 0x01) {
                                        StartMode = 1;
                                    } else if (data[2] == 0x02) {
                                        StartMode = 2;
                                    } else {
                                        StartMode = 0;
                                    }
                                    // Same byte-to-code mapping as GetLogStatus, with 0 for any
                                    // other byte.
                                    if (data[3] == 0x01) {
                                        RecordStatus = 1;
                                    } else if (data[3] == 0x02) {
                                        RecordStatus = 2;
                                    } else if (data[3] == 0x04) {
                                        RecordStatus = 3;
                                    } else if (data[3] == 0x05) {
                                        RecordStatus = 4;
                                    } else if (data[3] == 0x10) {
                                        RecordStatus = 5;
                                    } else if (data[3] == 0x11) {
                                        RecordStatus = 6;
                                    } else {
                                        RecordStatus = 0;
                                    }
                                    // Reset first so a reply without a usable MKT does not keep
                                    // the value from an earlier run.
                                    MKT = -1000;
                                    // MKT
                                    try {
                                        // Bytes 13 and 12 form a big-endian value read as sign and
                                        // magnitude: the first binary digit is the sign and the
                                        // rest are tenths. A binary string 1000000001100100 gives
                                        // sign 1 and 100, so -10.0; 0000000100001111 gives 271, so
                                        // 27.1.
                                        String DecimalAfterData = HexUtil.formatBinaryString(new byte[]{data[13], data[12]}).toUpperCase();
                                        // A raw value of 0000 leaves MKT at -1000.
                                        if (!HexUtil.formatHexString(new byte[]{data[13], data[12]}).substring(0, 2).toUpperCase().equals("") && !HexUtil.formatHexString(new byte[]{data[13], data[12]}).toUpperCase().equals("0000")) {
                                            if (DecimalAfterData.substring(0, 1).equals("1")) { //负数
                                                MKT = Integer.parseInt("0" + DecimalAfterData.substring(1), 2) / 10.0 * -1;
                                            } else {
                                                MKT = Integer.parseInt("0" + DecimalAfterData.substring(1), 2) / 10.0;
                                            }
                                        }
                                        Log.i(TAG, "" + HexUtil.formatHexString(new byte[]{data[12], data[13]}) + " " + MKT);
                                    } catch (Exception ex) {
                                        Log.e(TAG, "SetConfig: MKT => " + ex.toString());
                                    }
                                }
                                // 记录启动时间与结束时间
                                final byte[] buffer = new byte[11];
                                // With both defaults 0 the whole 11-byte buffer is sent as zeros;
                                // otherwise byte 0 is 0x02, bytes 1 and 2 stay 0, bytes 3 to 6
                                // hold the start and 7 to 10 the stop time, each in seconds with
                                // the low byte first.
                                if (defaultStartTime != 0 || defaultStopTime != 0) { //defaultStopTime 结束时间, defaultStartTime 开始时间
                                    buffer[0] = 0x02;
                                    // Shifts the time into device-local seconds by adding Timezone
                                    // minutes, then adds one second; the stop time gets no extra
                                    // second. With Timezone 60 and a start of 3,600,000 ms:
                                    // 7,200,000 / 1000 + 1 = 7201, hex 00001C21, so bytes 3 to 6
                                    // become 21 1C 00 00. A value of 0 or less is sent as 0.
                                    byte[] temp = HexUtil.hexStringToBytes(StringUtil.PadLeft(Long.toHexString(defaultStartTime > 0 ? (defaultStartTime + Timezone * 60 * 1000) / 1000 + 1 : 0), 8));
                                    buffer[3] = temp[3];
                                    buffer[4] = temp[2];
                                    buffer[5] = temp[1];
                                    buffer[6] = temp[0];
                                    temp = HexUtil.hexStringToBytes(StringUtil.PadLeft(Long.toHexString(defaultStopTime > 0 ? ((defaultStopTime + Timezone * 60 * 1000) / 1000) : 0), 8));
                                    buffer[7] = temp[3];
                                    buffer[8] = temp[2];
                                    buffer[9] = temp[1];
                                    buffer[10] = temp[0];
                                }
                                // Cleared before the write so that, if any later step fails,
                                // BeginTime stays 0 and RequestDataInfo reports no data.
                                DataCount = 0;
                                BeginTime = 0;
                                Log.i(TAG, "SetConfig => " + HexUtil.formatHexString(buffer));
                                ExecutCMD(new byte[]{}, buffer, new CommandCallBack() {
                                    @Override
                                    public void onSuccess(byte[] data) {
                                        Log.i(TAG, "onSuccess: " + HexUtil.formatHexString(data));
                                        // The reply must be exactly 10 bytes.
                                        if (data == null || data.length != 10) {
                                            if (_DataCallback != null) {
                                                _DataCallback.onSetConfig(false);
                                            }
                                            return;
                                        }
                                        try {
                                            // Bytes 0 and 1, low byte first: 2C 01 gives 0x012C,
                                            // which is 300 records.
                                            DataCount = Integer.parseInt(HexUtil.formatHexString(new byte[]{data[1], data[0]}), 16);
                                            // Bytes 2 to 5, low byte first, are device-local
                                            // seconds; times 1000 minus Timezone minutes gives
                                            // epoch ms. Bytes 20 1C 00 00 give 7200 s, 7,200,000
                                            // ms, and with Timezone 60 a BeginTime of 3,600,000.
                                            BeginTime = Long.parseLong(HexUtil.formatHexString(new byte[]{data[5], data[4], data[3], data[2]}), 16) * 1000;
                                            BeginTime = BeginTime - Timezone * 60 * 1000;
                                            Log.i(TAG, "DataCount:" + DataCount + " BeginTime:" + BeginTime + " = " + DateUtil.ToString(BeginTime));
                                            // With no records it reports success at once and skips
                                            // the interval and description steps, so the fields
                                            // those steps set keep their earlier values.
                                            if (DataCount == 0) {
                                                _DataCallback.onSetConfig(true);
                                                return;
                                            }
                                            // 记录间隔时间
                                            ExecutCMD(new byte[]{}, null, new CommandCallBack() {
                                                // Reply layout: bytes 0 and 1 interval, low byte
                                                // first; 4 DelayTime; 5 repeat flag; 6 unit; 8
                                                // stop-button flag; 9 to 14 start time. Bytes 2, 3
                                                // and 7 are not read, and a null reply or one under
                                                // 15 bytes throws and reports failure.
                                                @Override
                                                public void onSuccess(byte[] data) {
                                                    try {
                                                        TimeSpan = Integer.parseInt(HexUtil.formatHexString(new byte[]{data[1], data[0]}), 16);
                                                        DelayTime = (data[4] & 0xFF) * 60;
                                                        RepeatStart = data[5] == 0x01;
                                                        // Only 0x01 selects F; any other byte gives C.
                                                        TemperatureUnit = data[6] == 0x01 ? TemperatureUnitType.F : TemperatureUnitType.C;
                                                        // StopButton is true when byte 8 is 0x00.
                                                        StopButton = data[8] == 0x00;
                                                        // Builds a "Y/M/D h:m:s" string with byte 9 plus
                                                        // 1980 first and bytes 10 to 14 after it, then
                                                        // parses it with DateUtil.
                                                        StartTime = DateUtil.fromString((data[9] + 1980) + "/" + data[10] + "/" + data[11] + " " + data[12] + ":" + data[13] + ":" + data[14]).getTime();
                                                        Log.i(TAG, "TimeSpan: " + TimeSpan);
                                                        // Description
                                                        ExecutCMD(new byte[]{}, null, new CommandCallBack() {
                                                            // The reply is decoded as Shift_JIS and trimmed; a
                                                            // null reply keeps the previous Description but
                                                            // still reports success.
                                                            @Override
                                                            public void onSuccess(byte[] data) {
                                                                try {
                                                                    if (data != null)
                                                                        Description = new String(data, "Shift_JIS").trim();
                                                                    _DataCallback.onSetConfig(true);
                                                                } catch (Exception ex) {
                                                                    Log.e(TAG, "onSuccess: Exception => " + ex.toString());
                                                                    if (_DataCallback != null) {
                                                                        _DataCallback.onSetConfig(false);
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void onFailure(int response) {
                                                                if (_DataCallback != null) {
                                                                    _DataCallback.onSetConfig(false);
                                                                }
                                                            }
                                                        });
                                                    } catch (Exception ex) {
                                                        Log.e(TAG, "onSuccess => Exception:" + ex.toString());
                                                        if (_DataCallback != null) {
                                                            _DataCallback.onSetConfig(false);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFailure(int response) {
                                                    if (_DataCallback != null) {
                                                        _DataCallback.onSetConfig(false);
                                                    }
                                                }
                                            });
                                        } catch (Exception ex) {
                                            Log.e(TAG, "onSuccess => Exception:" + ex.toString());
                                            if (_DataCallback != null) {
                                                _DataCallback.onSetConfig(false);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(int response) {
                                        if (_DataCallback != null) {
                                            _DataCallback.onSetConfig(false);
                                        }
                                    }
                                });
                            } catch (Exception ex) {
                                Log.e(TAG, "onSuccess: ex:" + ex.toString());
                                if (_DataCallback != null) {
                                    _DataCallback.onSetConfig(false);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int response) {
                            if (_DataCallback != null) {
                                _DataCallback.onSetConfig(false);
                            }
                        }
                    });
                } catch (Exception ex) {
                    Log.e(TAG, "onSuccess => Exception:" + ex.toString());
                    if (_DataCallback != null) {
                        _DataCallback.onSetConfig(false);
                    }
                }
            }

            @Override
            public void onFailure(int response) {
                if (_DataCallback != null) {
                    _DataCallback.onSetConfig(false);
                }
            }
        });
    }

    /**
     * Sends nothing to the device: it reports the fields cached by SetConfig, posted to the main
     * thread, with BeginTime above 0 as the only readiness test.
     */
    @Override
    public void RequestDataInfo() {
        if (_BleDevice == null) return;
        Log.i(TAG, "RequestDataInfo");
        _MainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (BeginTime > 0) {
                    // Fixed order: count, begin time, interval, record status, delay, repeat flag,
                    // unit name, stop-button flag, start mode, start time, description, MKT; every
                    // entry is a string.
                    String[] info = new String[12];
                    info[0] = "" + DataCount;
                    info[1] = "" + BeginTime;
                    info[2] = "" + TimeSpan;
                    info[3] = "" + RecordStatus;
                    info[4] = "" + DelayTime;
                    info[5] = "" + (RepeatStart ? 1 : 0);
                    info[6] = TemperatureUnit.toString();
                    info[7] = "" + (StopButton ? 1 : 0);
                    info[8] = "" + StartMode;
                    info[9] = "" + StartTime;
                    info[10] = Description != null ? Description : "";
                    // The -1000 sentinel becomes an empty string, as does a null Description.
                    info[11] = MKT != -1000 ? "" + MKT : "";
                    if (_DataCallback != null)
                        _DataCallback.onRequestDataInfo(true, info);
                } else {
                    if (_DataCallback != null) {
                        _DataCallback.onRequestDataInfo(false, null);
                    }
                }
            }
        });
    }

    /**
     * Reads two alarm entries with two commands in sequence and reports both together; a bad or
     * failed second reply discards the first.
     */
    @Override
    public void GetAlarm() {
        if (_BleDevice == null) return;
        Log.i(TAG, "GetAlarm");
        // Cleared so each call builds its list from scratch.
        AlarmList = null;
        ExecutCMD(new byte[]{}, null, new CommandCallBack() {
            @Override
            public void onSuccess(byte[] data) {
                try {
                    // Each 12-byte reply holds two limits of six bytes: a status byte (0x1A means
                    // set), a buzzer byte (0x1A gives 1), a response time low byte first, and a
                    // limit in tenths, low byte first, two's complement. For bytes CE FF the value
                    // 0xFFCE is 65486, above 32767, so 65486 - 65536 = -50 and the limit is -5.0.
                    if (data != null && data.length == 12) {
                        boolean Status_Lower = data[0] == 0x1A;
                        int BuzzerON_Lower = data[1] == 0x1A ? 1 : 0;
                        long ResponseTime_Lower = Integer.parseInt(HexUtil.formatHexString(new byte[]{data[3], data[2]}), 16);
                        double Lower = Integer.parseInt(HexUtil.formatHexString(new byte[]{data[5], data[4]}), 16);
                        if (Lower > 32767)
                            Lower = (Lower - 65536);
                        Lower = Lower / 10D;
                        boolean Status_Upper = data[6] == 0x1A;
                        int BuzzerON_Upper = data[7] == 0x1A ? 1 : 0;
                        long ResponseTime_Upper = Integer.parseInt(HexUtil.formatHexString(new byte[]{data[9], data[8]}), 16);
                        double Upper = Integer.parseInt(HexUtil.formatHexString(new byte[]{data[11], data[10]}), 16);
                        if (Upper > 32767)
                            Upper = (Upper - 65536);
                        Upper = Upper / 10D;
                        if (AlarmList == null) {
                            AlarmList = new ArrayList<AlarmSetting>();
                        }
                        final AlarmSetting alarm = new AlarmSetting(Status_Lower, Lower, Status_Upper, Upper, BuzzerON_Lower, ResponseTime_Lower, BuzzerON_Upper, ResponseTime_Upper);
                        AlarmList.add(alarm);
                        Log.i(TAG, "" + alarm.toString());
                        // The second reply has the same layout and is appended as the second
                        // entry; only when it parses does onGetAlarm report true.
                        ExecutCMD(new byte[]{}, null, new CommandCallBack() {
                            @Override
                            public void onSuccess(byte[] data) {
                                try {
                                    if (data != null && data.length == 12) {
                                        boolean Status_Lower = data[0] == 0x1A;
                                        int BuzzerON_Lower = data[1] == 0x1A ? 1 : 0;
                                        long ResponseTime_Lower = Integer.parseInt(HexUtil.formatHexString(new byte[]{data[3], data[2]}), 16);
                                        double Lower = Integer.parseInt(HexUtil.formatHexString(new byte[]{data[5], data[4]}), 16);
                                        if (Lower > 32767)
                                            Lower = (Lower - 65536);
                                        Lower = Lower / 10D;
                                        boolean Status_Upper = data[6] == 0x1A;
                                        int BuzzerON_Upper = data[7] == 0x1A ? 1 : 0;
                                        long ResponseTime_Upper = Integer.parseInt(HexUtil.formatHexString(new byte[]{data[9], data[8]}), 16);
                                        double Upper = Integer.parseInt(HexUtil.formatHexString(new byte[]{data[11], data[10]}), 16);
                                        if (Upper > 32767)
                                            Upper = (Upper - 65536);
                                        Upper = Upper / 10D;
                                        if (AlarmList == null) {
                                            AlarmList = new ArrayList<AlarmSetting>();
                                        }
                                        final AlarmSetting alarm = new AlarmSetting(Status_Lower, Lower, Status_Upper, Upper, BuzzerON_Lower, ResponseTime_Lower, BuzzerON_Upper, ResponseTime_Upper);
                                        AlarmList.add(alarm);
                                        Log.i(TAG, "" + alarm.toString());
                                        if (_DataCallback != null) {
                                            _DataCallback.onGetAlarm(true, AlarmList);
                                        }
                                        return;
                                    }
                                } catch (Exception ex) {
                                    Log.e(TAG, "onSuccess => Exception: " + ex.toString());
                                }
                                if (_DataCallback != null) {
                                    _DataCallback.onGetAlarm(false, null);
                                }
                            }

                            @Override
                            public void onFailure(int response) {
                                if (_DataCallback != null) {
                                    _DataCallback.onGetAlarm(false, null);
                                }
                            }
                        });
                        // Returns so the failure report below runs only for a wrong length or a
                        // parse error.
                        return;
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "onSuccess => Exception: " + ex.toString());
                }
                if (_DataCallback != null) {
                    _DataCallback.onGetAlarm(false, null);
                }
            }

            @Override
            public void onFailure(int response) {
                if (_DataCallback != null) {
                    _DataCallback.onGetAlarm(false, null);
                }
            }
        });

    }

    /**
     * Reads the mark list with one command and reports it through onGetMark.
     */
    @Override
    public void GetMark(){
        if (_BleDevice == null) return;
        Log.i(TAG, "GetMark");
        ExecutCMD(new byte[]{}, null, new CommandCallBack() {
            @Override
            public void onSuccess(byte[] data) {
                try {
                    MarkList = new ArrayList<Integer>();
                    int i = 0;
                    // Walks 4-byte entries and puts the first two bytes of each, low byte first,
                    // into MarkList, so 0A 00 xx xx adds 10. A trailing group shorter than 4 bytes
                    // is ignored, an empty reply gives an empty list with success, and a null
                    // reply throws and reports failure.
                    while (i < data.length) {
                        if (i + 4 > data.length)
                            break;
                        int CurrentMarkPoint = Integer.parseInt(HexUtil.formatHexString(new byte[]{data[i + 1], data[i]}), 16);
                        double Temperature = Integer.parseInt(HexUtil.formatHexString(new byte[]{data[i + 3], data[i + 2]}), 16);
                        if (Temperature > 32767) {
                            Temperature = (Temperature - 65536);
                        }
                        MarkList.add(CurrentMarkPoint);
                        i += 4;
                    }
                    if (_DataCallback != null) {
                        _DataCallback.onGetMark(true, MarkList);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "onSuccess => Exception: " + ex.toString());
                    if (_DataCallback != null) {
                        _DataCallback.onGetMark(false, null);
                    }
                }
            }

            @Override
            public void onFailure(int response) {
                if (_DataCallback != null) {
                    _DataCallback.onGetMark(false, null);
                }
            }
        });
    }

    //--------------------------//
    //-- LoggingData Receive--//
    //--------------------------//

    @Override
    public void Receive(final boolean isOpen){
        // isOpen true asks the device for its records with 6C 01 and starts collecting them; false
        // sends 6C 03.
        if (_BleDevice == null) return;
        Log.i(TAG, "Receive: " + isOpen);
        byte[] cmd;
        if (isOpen) {
            Buffer.clear();
            cmd = new byte[] {0x6C, 0x01};
        } else {
            cmd = new byte[]{0x6C, 0x03};
        }
        // Cleared before sending so the reply to this command goes to CMD rather than into Buffer.
        // When an earlier receive is still collecting, this also ends its watcher loop, which then
        // posts OnReceived.
        IsSynchronizing = false;
        ExecutCMD(cmd, null, new CommandCallBack() {
            @Override
            public void onSuccess(byte[] data) {
                if (isOpen) {
                    // Buffering starts only after the device accepted the open command.
                    IsSynchronizing = true;
                    // 监听线程
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Collection ends when Buffer has not grown for more than 3 s or when
                            // IsSynchronizing turns false. The size is sampled once a second, so
                            // an idle stream is noticed 3 to 4 seconds after growth was last seen.
                            long lastTime = new Date().getTime();
                            int count = 0;
                            // 3秒超时
                            while(IsSynchronizing) {
                                try {
                                    if (new Date().getTime() - lastTime > 3000) {
                                        break;
                                    }
                                    if (Buffer.size() > count) {
                                        lastTime = new Date().getTime();
                                    }
                                    count = Buffer.size();
                                    Thread.sleep(1000);
                                } catch(Exception ex) {
                                    // 防止异常
                                }
                            }
                            // 延迟
                            _MainHandler.post(new Runnable() {
                                // OnReceived runs on the main thread.
                                @Override
                                public void run() {
                                    OnReceived();
                                }
                            });
                        }
                    }).start();
                }
                // onReceive reports only that the command was accepted; records arrive later
                // through onProgress and onData.
                if (_DataCallback != null) {
                    _DataCallback.onReceive(true, isOpen);
                }
            }

            @Override
            public void onFailure(int response) {
                if (_DataCallback != null) {
                    _DataCallback.onReceive(false, isOpen);
                }
            }
        });
    }

    /**
     * Sends a 7-byte buffer: byte 0 is 0x0A for index 1, 0x1A for index 2 and 0 otherwise; bytes 1
     * to 6 carry the password digits one per byte as in Unlock, or stay 0 when the password is
     * null or not six characters long.
     */
    @Override
    public void SetPassword(final int index, String password){
        if (_BleDevice == null) return;
        Log.i(TAG, "SetPassword");
        byte[] buffer = new byte[7];
		
		// 密码类型 00禁止 01锁定 02解锁通道
        if(index > 0 ) {
            if (index == 1) {
                buffer[0] = 0x0A;
            } else if (index == 2) {
                buffer[0] = 0x1A;
            }
        }
        // 密码
        if (password != null && password.length() == 6) {
            byte[] pwd = HexUtil.hexStringToBytes("0" + password.substring(0, 1) + "0" + password.substring(1, 2) + "0" + password.substring(2, 3) + "0" + password.substring(3, 4) + "0" + password.substring(4, 5) + "0" + password.substring(5, 6));
            buffer[1] = pwd[0];
            buffer[2] = pwd[1];
            buffer[3] = pwd[2];
            buffer[4] = pwd[3];
            buffer[5] = pwd[4];
            buffer[6] = pwd[5];
        }
        ExecutCMD(new byte[]{}, buffer, new CommandCallBack() {
            @Override
            public void onSuccess(byte[] data) {
                // Any OK reply counts as success; the reply data is not read.
                if (_DataCallback != null) {
                    _DataCallback.onPassword(true);
                }
            }

            @Override
            public void onFailure(int response) {
                if (_DataCallback != null) {
                    _DataCallback.onPassword(false);
                }
            }
        });
    }

    /**
     * Sends a one-byte payload of 0 and reports only success or failure through onFligthMode.
     */
    @Override
    public void SetFligthMode(){
        if (_BleDevice == null) return;
        Log.i(TAG, "SetFligthMode");
        ExecutCMD(new byte[]{}, new byte[]{0}, new CommandCallBack() {
            @Override
            public void onSuccess(byte[] data) {
                if (_DataCallback != null) {
                    _DataCallback.onFligthMode(true);
                }
            }

            @Override
            public void onFailure(int response) {
                if (_DataCallback != null) {
                    _DataCallback.onFligthMode(false);
                }
            }
        });
    }

    //--------------------------//
    //-- LoggingData Start--//
    //--------------------------//

    @Override
    public void SetStart(){
        // Sends the command with no payload and passes only success or failure to onStart; the
        // reply data is ignored.
        if (_BleDevice == null) return;
        Log.i(TAG, "SetStart");
        ExecutCMD(new byte[]{}, null, new CommandCallBack() {
            @Override
            public void onSuccess(byte[] data) {
                if (_DataCallback != null) {
                    _DataCallback.onStart(true);
                }
            }

            @Override
            public void onFailure(int response) {
                if (_DataCallback != null) {
                    _DataCallback.onStart(false);
                }
            }
        });
    }

    //--------------------------//
    //-- LoggingData Stop --//
    //--------------------------//

    @Override
    public void SetStop(){
        // Same pattern as SetStart, reported through onStop.
        if (_BleDevice == null) return;
        Log.i(TAG, "SetStop");
        ExecutCMD(new byte[]{}, null, new CommandCallBack() {
            @Override
            public void onSuccess(byte[] data) {
                if (_DataCallback != null) {
                    _DataCallback.onStop(true);
                }

            }

            @Override
            public void onFailure(int response) {
                if (_DataCallback != null) {
                    _DataCallback.onStop(false);
                }
            }
        });
    }

    //--------------------------//
    //-- LoggingData Mark --//
    //--------------------------//

    @Override
    public void SetMark(){
        // Same pattern as SetStart, reported through onMark.
        if (_BleDevice == null) return;
        Log.i(TAG, "SetMark");
        ExecutCMD(new byte[]{}, null, new CommandCallBack() {
            @Override
            public void onSuccess(byte[] data) {
                if (_DataCallback != null) {
                    _DataCallback.onMark(true);
                }
            }

            @Override
            public void onFailure(int response) {
                if (_DataCallback != null) {
                    _DataCallback.onMark(false);
                }
            }
        });
    }

    // ---------------------------------------- Helper ----------------------------------------//
    private byte[] BufferTemp = null;
    /**
     * Splits packets into 2-byte records. An odd trailing byte is kept in BufferTemp and joined to
     * the front of the next packet: a 5-byte packet gives two records and holds one byte, and a
     * following 3-byte packet then makes 4 bytes and two more records.
     */
    private void AddQueue(byte[] data) {
        // Locked on the DataManager so the split and BufferTemp stay consistent across packets.
        synchronized (this) {
            try {
                if (BufferTemp != null) {
                    data = BytesUtil.MergeTowBytes(BufferTemp, data);
                    BufferTemp = null;
                }
                int i = 0;
                while (i + 2 <= data.length) {
                    Buffer.add(BytesUtil.CloneRange(data, i, 2));
                    i += 2;
                }
                if (i < data.length) {
                    BufferTemp = BytesUtil.CloneRange(data, i, data.length - i);
                }
                // Percentage of DataCount received: 150 records of 300 gives 50, capped at 100.
                int progress = (int)((Buffer.size() / (float)DataCount) * 100.0);
                OnProgress(progress > 100 ? 100 : progress);
            } catch (Exception ex) {
                Log.e(TAG, "AddQueue: Exception => " + ex.toString());
            }
        }
    }

    // 进度显示
    private Date _ProgressRefreshTime = new Date();
    /**
     * Passes progress to onProgress at most once per 100 ms, except that 100 always goes through
     * so the end is reported. It runs on the thread that delivers notifications, not through
     * _MainHandler.
     */
    protected void OnProgress(int progress) {
        Date now = new Date();
        long t = (now.getTime() - _ProgressRefreshTime.getTime());
        // 0.1秒
        if (progress == 100 || t > 100) {
            if (_DataCallback != null) {
                _DataCallback.onProgress(progress);
            }
            // The clock resets only when a report is sent.
            _ProgressRefreshTime = now;
        }
    }

    /**
     * Runs on the main thread after collection ends; clearing IsSynchronizing first sends later
     * packets back to CMD.
     */
    protected void OnReceived() {
        IsSynchronizing = false;
        // No records, or BeginTime or TimeSpan still 0 because SetConfig did not complete, gives
        // onData(null).
        if (Buffer.size() == 0 || BeginTime == 0 || TimeSpan == 0) {
            _DataCallback.onData(null);
            return;
        }
        Data.clear();
        // 监听线程
        new Thread(new Runnable() {
            // Drains Buffer off the main thread, building one LoggingData per record.
            @Override
            public void run() {
                try {
                    // Record n is stamped BeginTime + (n-1) * TimeSpan * 1000; LoggingDataAnalysis
                    // always returns an object, so each record advances the time. With BeginTime
                    // 3,600,000 and TimeSpan 60 the stamps are 3,600,000, 3,660,000, 3,720,000 and
                    // so on.
                    long dat = BeginTime;
                    long dt = TimeSpan * 1000;
                    int n = 0;
                    while(Buffer.size() > 0) {
                        byte[] temp = Buffer.remove();
                        n++;
                        LoggingData d = LoggingDataAnalysis(n ,dat, temp);
                        if (d != null) {
                            Data.add(d);
                            dat += dt;
                        }
                    }
                    // 返回结果
                    _MainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            _DataCallback.onData(Data);
                        }
                    }, 100); // 延迟100毫秒
                } catch(Exception ex) {
                    Log.e(TAG, "OnReceived => " + ex.toString());
                }
            }
        }).start();
    }

    /**
     * Decodes one 2-byte record, low byte first, as sign and magnitude in tenths like MKT: bytes
     * F4 00 give 00F4 = 244, so 24.4, and 64 80 give 8064, sign 1 and 100, so -10.0. A parse
     * failure leaves -1000, and the second reading passed to LoggingData is always -1000.
     */
    public LoggingData LoggingDataAnalysis(int index,long dat, byte[] data) {
        double Temperature = -1000;
        try {
            String DecimalAfterData = HexUtil.formatBinaryString(new byte[]{data[1], data[0]}).toUpperCase();
            if (!HexUtil.formatHexString(new byte[]{data[1], data[0]}).substring(0, 2).toUpperCase().equals("")) {
                if (DecimalAfterData.substring(0, 1).equals("1")) { //负数
                    Temperature = Integer.parseInt("0" + DecimalAfterData.substring(1), 2) / 10.0 * -1;
                } else {
                    Temperature = Integer.parseInt("0" + DecimalAfterData.substring(1), 2) / 10.0;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "LoggingDataAnalysis: Exception => " + ex.toString());
        }
        return new LoggingData(index, Temperature, -1000D, LoggingData.DataType.Normal, dat);
    }

}
