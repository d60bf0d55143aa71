/*
 * Runs a configuration session with one Bluetooth LE device through the shared BleManager: each
 * operation encodes its values into a byte payload, sends it with ExecutCMD, parses the reply and
 * reports to the IConfigCallback stored by InitSetting. ExecutCMD keeps the command in CMD, where
 * the notification handler registered by Notify delivers incoming frames. A watcher thread then
 * waits up to five seconds before posting the outcome to the main thread. Multi-step operations
 * start each next command from the previous one's success callback, so one command is awaited at a
 * time. Get operations cache parsed values in fields and report them together.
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
import com.obvania.bt.ConfigManagerBase;
import com.obvania.bt.IConfigCallback;
import com.obvania.bt.btusb.Command.Command;
import com.obvania.bt.btusb.Command.CommandCallBack;
import com.obvania.bt.btusb.Command.CommandStatus;
import com.obvania.utils.BytesUtil;
import com.obvania.utils.DateUtil;
import com.obvania.utils.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The device and callback live in the base-class fields _BleDevice and _ConfigCallback. Notify,
 * Unlock and every Get and Set operation return silently while _BleDevice is null, and every
 * result callback is skipped while _ConfigCallback is null.
 */
public class ConfigManager extends ConfigManagerBase {
    public final String TAG = "ConfigManager";

    /**
     * Service and characteristic identifiers handed to BleManager: commands are written to the TX
     * characteristic of CONFIG_SERVICE, and replies are subscribed on RX.
     */
    public final String CONFIG_SERVICE = "";
    public final String TX = "";
    public final String RX = "";

    /**
     * Bound to the main looper, so every CommandCallBack result runs on the main thread rather
     * than on a watcher thread. Each chained ExecutCMD and each IConfigCallback call made from
     * those results runs there too.
     */
    private Handler _MainHandler = new Handler(Looper.getMainLooper());
    // Written on the caller's thread and read on the radio and watcher threads.
    private volatile Command CMD = null;

    public String ID = null;
    /**
     * Set to true when Unlock starts, and cleared only when the device reports it is unlocked or
     * accepts the password.
     */
    public boolean IsLock = true;
    public String Password = "";

    /**
     * Cached results of GetDeviceInfo, reset at the start of each call so a read that fails part
     * way cannot report values from an earlier call.
     */
    private String DeviceName = null;
    private String Mac = null;
    private String HardwareType = null;
    private String Version = null;
    /**
     * Lock level 0, 1 or 2, read from the device codes 0x00, 0x0a and 0x1a. Level 2 is both the
     * starting value and what is reported when the code is not recognised.
     */
    private int Locklevel = 2;

    /**
     * Cached by GetDateTime. Timezone is the device offset in minutes, DateTimeFormat is 0, 1 or
     * 2, and DeviceDateTime is epoch milliseconds already shifted back from the device's local
     * time.
     */
    private int Timezone = 0;
    private boolean Dst = false;
    private int DateTimeFormat = 0;
    private long DeviceDateTime = 0;

    /**
     * Cached by GetLogSetting. DelayTime is in seconds, rebuilt from the whole minutes the device
     * stores, and StartTime is epoch milliseconds, or 0 when the device holds no start time.
     */
    private long Interval = 0;
    private long DelayTime = 0;
    private boolean RepeatStart = false;
    private boolean FullCoverage = false;
    private int TemperatureUnit = 0;
    private int StartMode = 0;
    private long StartTime = 0;
    private boolean StopButton = false;

    /**
     * Cached by GetPDFSetting; IsShowData becomes false only when the device's show-data byte is
     * 1.
     */
    private String Language = "";
    private boolean IsShowData = true;
    private String Description = null;

    /**
     * Built by GetAlarm with one entry per alarm group. It is nulled at the start of each read and
     * holds two entries when the read succeeds.
     */
    private List<AlarmSetting> AlarmList = null;

    /**
     * Must run before any other operation. Both arguments are required, and a null one throws
     * IllegalArgumentException before either field is changed.
     */
    @Override
    public void InitSetting(BleDevice bleDevice, IConfigCallback configCallback) {
        if (bleDevice == null) {
            throw new IllegalArgumentException("BleDevice can not be Null!");
        }
        if (configCallback == null) {
            throw new IllegalArgumentException("DeviceConfigCallback can not be Null!");
        }
        this._BleDevice = bleDevice;
        this._ConfigCallback = configCallback;
    }

    /**
     * Returns false when no device has been set; otherwise BleManager decides whether the stored
     * device is connected.
     */
    public boolean IsCnnected() {
        if (this._BleDevice == null) {
            return false;
        }
        return BleManager.getInstance().isConnected(this._BleDevice);
    }

    /**
     * Subscribes to the RX characteristic and reports the outcome through onNotify(true or false).
     * Commands receive reply frames only through this subscription, so it must succeed before any
     * command can see its reply.
     */
    @Override
    public void Notify() {
        if (this._BleDevice == null) {
            return;
        }
        Log.i(TAG, "Notify");
        // 启动接收数据
        BleManager.getInstance().notify(this._BleDevice
                , CONFIG_SERVICE
                , RX
                , new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        Log.i(TAG, "onNotifySuccess: ");
                        if (_ConfigCallback != null) {
                            _ConfigCallback.onNotify(true);
                        }
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        Log.i(TAG, "onNotifyFailure: " + exception.toString());
                        if (_ConfigCallback != null) {
                            _ConfigCallback.onNotify(false);
                        }
                    }

                    // Runs for each notification, and hands the frame to whichever command CMD
                    // holds at that moment.
                    @Override
                    public void onCharacteristicChanged(final byte[] data) {
                        // Locks the anonymous callback object, which only keeps two deliveries to
                        // this callback from overlapping. It does not hold ExecutCMD back from
                        // replacing CMD.
                        synchronized (this) {
                            Log.i(TAG, "Notify.onCharacteristicChanged => " + HexUtil.formatHexString(data));
                            // Frames that are null, empty, or whose first byte is not 0x26 are
                            // only logged. The length test also guards the data[0] access.
                            if (data != null && data.length > 0 && data[0] == (byte) 0x26) {
                                // If no command has been issued yet, the frame is dropped.
                                if (CMD != null) {
                                    CMD.Revice(data);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Sends one command and reports its outcome once, via the main thread: onSuccess with the
     * command's ResponseData when its Status ends as OK, otherwise onFailure with its Response
     * code. A null cmdType returns without sending or calling back. The payload may be null, as
     * the read operations pass it. It does not wait for an earlier command, so callers start the
     * next command only from the previous one's callback.
     */
    public void ExecutCMD(byte[] cmdType, byte[] payload, final CommandCallBack callBack) {
        if (cmdType == null) {
            return;
        }
        // The watcher and the write callback keep to this command, even when a later one replaces
        // CMD.
        final Command command = new Command(cmdType, payload);
        CMD = command;

        byte[] buffer = command.GetWriteCmd();
        Log.i(TAG, "ExecutCMD => " + HexUtil.formatHexString(buffer));
        // Set before the write starts. If onWriteFailure had already stored Error, assigning
        // Executing afterwards would erase it and the watcher would wait the full five seconds.
        command.Status = CommandStatus.Executing;
        // 发送数据
        BleManager.getInstance().write(
                this._BleDevice,
                CONFIG_SERVICE,
                TX,
                buffer,
                new BleWriteCallback() {
                    // A successful write only logs; the command stays Executing until its status
                    // is changed elsewhere or the watcher times out.
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.i(TAG, "ExecutCMD => onWriteSuccess");
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.i(TAG, "ExecutCMD => onWriteFailure " + exception.toString());
                        // Ends the watcher's wait early, so the failure is reported through
                        // onFailure with whatever Response the command holds.
                        command.Status = CommandStatus.Error;
                    }
                });


        // Start of the five-second window, taken after the write has been started.
        long start = new Date().getTime();

        // One watcher thread is started per command and polls its Status every 10 ms, so the
        // calling thread is never blocked.
        new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        // Stops after 5000 ms, or as soon as Status leaves Executing. A write that
                        // succeeds but gets no reply is still Executing when the window closes, so
                        // after about 5000 ms it is reported through onFailure.
                        if (new Date().getTime() - start > 5 * 1000 || command.Status != CommandStatus.Executing) {
                            break;
                        }
                        // Exceptions here, including an interrupted sleep, are swallowed, and
                        // polling continues until one of the two exit conditions holds.
                        Thread.sleep(10);
                    } catch (Exception ex) {
                    }
                }

                // Hands the result off the watcher thread, so any callback that chains another
                // ExecutCMD starts it from the main thread.
                _MainHandler.post(new Runnable() {
                    public void run() {
                        if (callBack != null) {
                            Log.i(TAG, "ExecutCMD => " + "Status:" + command.Status.toString() + " Response:" + command.Response + "  ResponseData:" + HexUtil.formatHexString(command.ResponseData));
                            // Only OK counts as success. Error, a timed-out Executing, or any
                            // other status goes to onFailure.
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

    /**
     * Unlocks in up to two commands. The first, with no payload, asks for the lock state. If that
     * is not already open, the password is checked and sent in a second command. Every path ends
     * in one onUnlock call, except a null first reply, which returns without calling back.
     */
    @Override
    public void Unlock(final String password) {
        if (this._BleDevice == null) {
            return;
        }
        Log.i(TAG, "Unlock");
        // Assumed locked until a reply proves otherwise, so every failure path leaves IsLock true.
        IsLock = true;
        ExecutCMD(new byte[]{}, null, new CommandCallBack() {
            @Override
            public void onSuccess(final byte[] data) {
                Log.i(TAG, "onSuccess: " + HexUtil.formatHexString(data));
                if (data == null) {
                    return;
                }

                // A first reply byte of 0 means the device needs no password, and no second
                // command is sent.
                if (data[0] == 0) {
                    IsLock = false;
                    if (_ConfigCallback != null) {
                        _ConfigCallback.onUnlock(true);
                    }
                } else {
                    // A locked device with no password fails at once, without a second command.
                    if (StringUtil.IsNullOrEmpty(password)) {
                        if (_ConfigCallback != null) {
                            _ConfigCallback.onUnlock(false);
                        }
                        return;
                    }
                    // Pattern.matches tests the whole string, so exactly six characters 0 to 9 are
                    // required; the substring calls below depend on that length.
                    if (Pattern.matches("[0-9]{6}", password) == false) {
                        if (_ConfigCallback != null) {
                            _ConfigCallback.onUnlock(false);
                        }
                        return;
                    }
                    // Each digit becomes one byte by prefixing 0 and reading the result as hex:
                    // "123456" becomes "010203040506", which gives the bytes 01 02 03 04 05 06.
                    byte[] bytes = HexUtil.hexStringToBytes("0" + password.substring(0, 1) + "0" + password.substring(1, 2) + "0" + password.substring(2, 3) + "0" + password.substring(3, 4) + "0" + password.substring(4, 5) + "0" + password.substring(5, 6));
                    // Any OK reply counts as the password being accepted; the reply data is only
                    // logged.
                    ExecutCMD(new byte[]{}, bytes, new CommandCallBack() {
                        @Override
                        public void onSuccess(final byte[] data) {
                            Log.i(TAG, "onSuccess: " + HexUtil.formatHexString(data));
                            IsLock = false;
                            if (_ConfigCallback != null) {
                                _ConfigCallback.onUnlock(true);
                            }
                        }

                        @Override
                        public void onFailure(final int errCode) {
                            Log.i(TAG, "onFailure: " + errCode);
                            if (_ConfigCallback != null) {
                                _ConfigCallback.onUnlock(false);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(final int errCode) {
                Log.i(TAG, "onFailure: " + errCode);
                if (_ConfigCallback != null) {
                    _ConfigCallback.onUnlock(false);
                }
            }
        });
    }

    /**
     * Reads the device name, then the lock level, as two chained commands, and reports both in one
     * onDeviceInfo call. The lock command is sent even when the name reply is null or cannot be
     * decoded, so isOK reflects only the lock byte. A failed command at either step reports nulls
     * and level 2.
     */
    @Override
    public void GetDeviceInfo() {
        if (this._BleDevice == null) {
            return;
        }
        Log.i(TAG, "GetDeviceInfo");
        // Cleared first, so a name that fails to decode is reported as null rather than as a value
        // from an earlier call.
        DeviceName = null;
        Mac = null;
        HardwareType = null;
        Version = null;
        Locklevel = 2;

        ExecutCMD(new byte[]{}, null, new CommandCallBack() {
            @Override
            public void onSuccess(final byte[] data) {
                if (data != null) {
                    try {
                        int size = data.length;
                        // Walks back from the end, cutting the trailing 0xff bytes that
                        // SetDeviceName uses as padding. For example, 41 42 FF FF gives size 2,
                        // and an all-0xff reply gives size 0.
                        for (int i = data.length; i > 0; i--) {
                            if (data[i - 1] == (byte) 0xff) {
                                size = i - 1;
                            } else {
                                //发现非0xff,停止循环
                                break;
                            }
                        }
                        // BytesUtil.TrimEnd is applied to the shortened copy; a null result leaves
                        // DeviceName null.
                        byte[] buffer = BytesUtil.CloneRange(data, 0, size);
                        buffer = BytesUtil.TrimEnd(buffer);
                        if (buffer != null) {
                            // Decoded as Shift_JIS, the same charset SetDeviceName encodes with,
                            // then trimmed of surrounding whitespace.
                            DeviceName = new String(buffer, "Shift_JIS").trim();
                        }
                        Log.i(TAG, "GetDeviceInfo => DeviceName:" + DeviceName);
                    } catch (Exception ex) {
                        Log.e(TAG, "GetDeviceInfo => Exception:" + ex.toString());
                    }
                }
                //锁状态
                ExecutCMD(new byte[]{}, null, new CommandCallBack() {
                    @Override
                    public void onSuccess(final byte[] data) {
                        // isOK becomes true only for one of the three known codes. Any other first
                        // byte, an empty reply or a null one reports false, with Locklevel still
                        // 2.
                        boolean isOK = false;
                        if (data != null) {
                            try {
                                if (data.length > 0) {
                                    // 0x00 maps to level 0, 0x0a to level 1 and 0x1a to level 2,
                                    // the reverse of the level byte SetPassword writes.
                                    if (data[0] == (byte) 0) {
                                        isOK = true;
                                        Locklevel = 0;
                                    } else if (data[0] == (byte) 0x0a) {
                                        isOK = true;
                                        Locklevel = 1;
                                    } else if (data[0] == (byte) 0x1a) {
                                        isOK = true;
                                        Locklevel = 2;
                                    }
                                    Log.i(TAG, "GetDeviceInfo: Locklevel => " + Locklevel);
                                }
                            } catch (Exception ex) {
                                Log.e(TAG, "GetDeviceInfo => Exception:" + ex.toString());
                            }
                        }

                        if (_ConfigCallback != null) {
                            _ConfigCallback.onDeviceInfo(isOK, DeviceName, Mac, HardwareType, Version, Locklevel);
                        }
                    }

                    @Override
                    public void onFailure(final int errCode) {
                        if (_ConfigCallback != null) {
                            // If the lock command fails, nothing is reported but the defaults,
                            // even when the name was already read.
                            _ConfigCallback.onDeviceInfo(false, null, null, null, null, 2);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final int errCode) {
                if (_ConfigCallback != null) {
                    _ConfigCallback.onDeviceInfo(false, null, null, null, null, 2);
                }
            }
        });
    }

    /**
     * Builds a 7-byte payload. Byte 0 is the lock level code: 1 gives 0x0a, 2 gives 0x1a, and
     * anything else gives 0. Bytes 1 to 6 are the password digits. For level 1 and "123456" the
     * payload is 0A 01 02 03 04 05 06. A password that is null or not six characters long leaves
     * bytes 1 to 6 zero.
     */
    @Override
    public void SetPassword(final int level, final String password) {
        if (this._BleDevice == null) {
            return;
        }
        Log.i(TAG, "SetPassword");
        byte[] bytes = new byte[7];
        if (level > 0) {
            if (level == 1) {
                bytes[0] = (byte) 0x0a;
            } else if (level == 2) {
                bytes[0] = (byte) 0x1a;
            }
        }
        if (password != null && password.length() == 6) {
            // Each of the six characters becomes one byte, in the same way as in Unlock.
            byte[] buffer = HexUtil.hexStringToBytes("0" + password.substring(0, 1) + "0" + password.substring(1, 2) + "0" + password.substring(2, 3) + "0" + password.substring(3, 4) + "0" + password.substring(4, 5) + "0" + password.substring(5, 6));
            bytes[1] = buffer[0];
            bytes[2] = buffer[1];
            bytes[3] = buffer[2];
            bytes[4] = buffer[3];
            bytes[5] = buffer[4];
            bytes[6] = buffer[5];
        }

        ExecutCMD(new byte[]{}, bytes, new CommandCallBack() {
            @Override
            public void onSuccess(final byte[] data) {
                if (_ConfigCallback != null) {
                    _ConfigCallback.onSetPassword(true);
                }
            }

            @Override
            public void onFailure(final int errCode) {
                if (_ConfigCallback != null) {
                    _ConfigCallback.onSetPassword(false);
                }
            }
        });
    }

    /**
     * Writes the name as a fixed 15-byte Shift_JIS field: encoded bytes beyond 15 are cut off, and
     * a shorter name is padded with 0xff, which GetDeviceInfo strips again. For example, "AB" is
     * sent as 41 42 followed by thirteen FF bytes.
     */
    @Override
    public void SetDeviceName(final String deviceName) {
        if (this._BleDevice == null) {
            return;
        }
        byte[] bytes = new byte[15];
        byte[] buffer = null;
        try {
            // A null name or an encoding failure throws inside the try and leaves buffer null, so
            // all 15 bytes are sent as 0xff.
            buffer = deviceName.getBytes("Shift_JIS");
        } catch (Exception ex) {
        }

        for (int i = 0; i < bytes.length; i++) {
            if (buffer != null && i < buffer.length) {
                bytes[i] = buffer[i];
            } else {
                bytes[i] = (byte) 0xff;
            }
        }
        Log.i(TAG, "SetDeviceName : " + deviceName + " bytes:" + HexUtil.formatHexString(bytes));

        ExecutCMD(new byte[]{}, bytes, new CommandCallBack() {
            @Override
            public void onSuccess(final byte[] data) {
                if (_ConfigCallback != null) {
                    _ConfigCallback.onSetDeviceName(true);
                }
            }

            @Override
            public void onFailure(final int errCode) {
                if (_ConfigCallback != null) {
                    _ConfigCallback.onSetDeviceName(false);
                }
            }
        });
    }

    /**
     * Sends a 10-byte payload: the time zone as hours and minutes, the DST flag, a format code,
     * then the device's local date and time. The year is stored as an offset from 1980, and each
     * part takes one byte. GetDateTime decodes the same layout.
     */
    @Override
    public void SetDateTime(final int timezone, final boolean dst, final int dateTimeFormat, final long deviceDateTime) {
        if (this._BleDevice == null) {
            return;
        }

        byte[] bytes = new byte[10];
        // Division truncates toward zero, so byte 0 keeps the sign and byte 1 holds the absolute
        // leftover minutes: 330 gives 5 and 30, and -330 gives -5 (0xFB) and 30.
        bytes[0] = (byte) (timezone / 60);
        bytes[1] = (byte) (Math.abs(timezone - (timezone / 60) * 60));
        if (dst) {
            bytes[2] = (byte) 1;
        }
        bytes[3] = (byte) 0;
        // Format 1 is coded 0x1a, format 2 is coded 1, and anything else stays 0, matching what
        // GetDateTime reads.
        if (dateTimeFormat == 1) {
            bytes[3] = (byte) 0x1a;
        } else if (dateTimeFormat == 2) {
            bytes[3] = (byte) 1;
        }
        // device local time: shift from the system time zone to the device time zone
        Date sdt = new Date();
        // Moves the instant by the device offset minus the system offset, both in minutes, so the
        // system-zone Calendar below shows the device's local time. For example, with a device
        // offset of 540, a system offset of 0 and an instant at 00:00 system time, the fields read
        // 09:00.
        sdt.setTime(timezone * 60 * 1000 - DateUtil.GetSystemTimeZone() * 60 * 1000 + deviceDateTime);
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdt);
        // The year byte holds the year minus 1980. Calendar.MONTH is zero-based, hence the +1 on
        // the next line.
        bytes[4] = (byte) (cal.get(Calendar.YEAR) - 1980);
        bytes[5] = (byte) (cal.get(Calendar.MONTH) + 1);
        bytes[6] = (byte) (cal.get(Calendar.DAY_OF_MONTH));
        bytes[7] = (byte) (cal.get(Calendar.HOUR_OF_DAY));
        bytes[8] = (byte) (cal.get(Calendar.MINUTE));
        bytes[9] = (byte) (cal.get(Calendar.SECOND));


        Log.i(TAG, "SetDateTime : " + String.valueOf(timezone) + " " + String.valueOf(dst) + " " + String.valueOf(dateTimeFormat) + " " + deviceDateTime + "bytes:" + HexUtil.formatHexString(bytes));

        ExecutCMD(new byte[]{}, bytes, new CommandCallBack() {
            @Override
            public void onSuccess(final byte[] data) {
                if (_ConfigCallback != null) {
                    _ConfigCallback.onSetDateTime(true);
                }
            }

            @Override
            public void onFailure(final int errCode) {
                if (_ConfigCallback != null) {
                    _ConfigCallback.onSetDateTime(false);
                }
            }
        });
    }

    /**
     * Reads the 10-byte layout SetDateTime writes and reports it through onGetDateTime. The fields
     * are reset first. A reply shorter than 10 bytes reports isOK false with those zeros. An
     * exception part way through reports isOK false with whatever fields were already set.
     */
    @Override
    public void GetDateTime() {
        if (this._BleDevice == null) {
            return;
        }

        Log.i(TAG, "GetDateTime");
        Timezone = 0;
        Dst = false;
        DateTimeFormat = 0;
        DeviceDateTime = 0;

        ExecutCMD(new byte[]{}, null, new CommandCallBack() {
            @Override
            public void onSuccess(final byte[] data) {
                boolean isOK = false;
                if (data != null) {
                    try {
                        if (data.length >= 10) {
                            // data[0] is a signed byte, so 0xFB gives -300 minutes. Positive hours
                            // add the minute byte, and zero or negative hours subtract it, so 0xFB
                            // with 30 gives -330, undoing SetDateTime's encoding of a negative
                            // offset.
                            int hours = data[0] * 60;
                            Timezone = hours + (hours > 0 ? data[1] : data[1] * (-1));
                            if (data[2] == 1) {
                                Dst = true;
                            }
                            DateTimeFormat = 0;
                            if (data[3] == (byte) 0x1A) {
                                DateTimeFormat = 1;
                            } else if (data[3] == 1) {
                                DateTimeFormat = 2;
                            }
                            //时间戳
                            String strDateTime = (data[4] + 1980) + "/" + data[5] + "/" + data[6] + " " + data[7] + ":" + data[8] + ":" + data[9];
                            // DateUtil.fromString parses the rebuilt parts; a null result throws
                            // on getTime and is caught below.
                            Date date = DateUtil.fromString(strDateTime);
                            long deviceDateTime = date.getTime();
                            // Reverses SetDateTime's shift: the parsed local time, read in the
                            // system zone, is moved back by the device offset minus the system
                            // offset to give the real instant.
                            deviceDateTime = deviceDateTime - Timezone * 60 * 1000 + DateUtil.GetSystemTimeZone() * 60 * 1000;
                            DeviceDateTime = deviceDateTime;
                            isOK = true;
                            Log.i(TAG, "Timezone:" + Timezone + " min  Dst:" + Dst + " DateTimeFormat:" + DateTimeFormat + " DeviceDateTime:" + DeviceDateTime + " " + DateUtil.ToString(DeviceDateTime));
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "onSuccess => Exception:" + ex.toString());
                    }
                }

                if (_ConfigCallback != null) {
                    _ConfigCallback.onGetDateTime(isOK, Timezone, Dst, DateTimeFormat, DeviceDateTime);
                }
            }

            @Override
            public void onFailure(final int errCode) {
                if (_ConfigCallback != null) {
                    _ConfigCallback.onGetDateTime(false, 0, false, 0, 0);
                }
            }
        });
    }

    /**
     * Sends two chained 15-byte commands: first the log parameters, then a block whose first byte
     * is the full-coverage flag. The second is sent only after the first succeeds, and
     * onSetLogSetting(false) is reported if either fails. GetLogSetting reads the same two blocks.
     */
    @Override
    public void SetLogSetting(final long interval,
                              final long delayTime,
                              final boolean repeatStart,
                              final boolean fullCoverage,
                              final int temperatureUnit,
                              final boolean stopButton,
                              final int startMode,
                              final long startTime) {
        if (this._BleDevice == null) {
            return;
        }
        Log.i(TAG, "SetLogSetting");
        byte[] bytes = new byte[15];

        // The interval is written as four hex digits, low byte first: 4096 is "1000", which gives
        // buffer 10 00, so bytes 0 and 1 are 00 10. Bytes 2 and 3 stay zero.
        byte[] buffer = HexUtil.hexStringToBytes(StringUtil.PadLeft(Integer.toHexString((int) interval), 4));
        bytes[0] = buffer[1];
        bytes[1] = buffer[0];

        // The delay is sent as whole minutes in one byte: 1800 s becomes 30, and 90 s becomes 1,
        // which GetLogSetting reads back as 60 s.
        bytes[4] = (byte) ((delayTime / 60) & 0xFF);//Min

        // The device stores repeat start inverted: 1 means off and 0 means on.
        bytes[5] = 1;
        if (repeatStart) {
            bytes[5] = 0;
        }

        if (temperatureUnit == 1) {
            bytes[6] = 1;
        }
        if (startMode == 1) {
            bytes[7] = (byte) 0x1;
        }

        // Also inverted: 0 when the stop button is enabled and 1 when it is not, as GetLogSetting
        // reads it.
        if (stopButton) {
            bytes[8] = (byte) 0x0;
        } else {
            bytes[8] = (byte) 0x1;
        }

        // The start time is sent only for start mode 1; otherwise bytes 9 to 14 stay zero, which
        // GetLogSetting treats as no start time. Its fields come from a system-zone Calendar, with
        // no device time zone shift, unlike SetDateTime.
        if (startMode == 1) {
            Date sdt = new Date();
            sdt.setTime(startTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(sdt);

            bytes[9] = (byte) (cal.get(Calendar.YEAR) - 1980);
            bytes[10] = (byte) (cal.get(Calendar.MONTH) + 1);
            bytes[11] = (byte) (cal.get(Calendar.DAY_OF_MONTH));
            bytes[12] = (byte) (cal.get(Calendar.HOUR_OF_DAY));
            bytes[13] = (byte) (cal.get(Calendar.MINUTE));
            bytes[14] = (byte) (cal.get(Calendar.SECOND));
        }

        ExecutCMD(new byte[]{}, bytes, new CommandCallBack() {
            @Override
            public void onSuccess(final byte[] data) {

                // This second block shadows the outer payload. Only byte 0 is set, to 1 for full
                // coverage.
                byte[] bytes = new byte[15];
                if (fullCoverage) {
                    bytes[0] = (byte) 1;
                }

                ExecutCMD(new byte[]{}, bytes, new CommandCallBack() {
                    @Override
                    public void onSuccess(final byte[] data) {
                        if (_ConfigCallback != null) {
                            _ConfigCallback.onSetLogSetting(true);
                        }
                    }

                    @Override
                    public void onFailure(final int errCode) {
                        if (_ConfigCallback != null) {
                            _ConfigCallback.onSetLogSetting(false);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final int errCode) {
                if (_ConfigCallback != null) {
                    _ConfigCallback.onSetLogSetting(false);
                }
            }
        });
    }

    /**
     * Reads the log parameters, then the full-coverage block, and reports all of them in one
     * onGetLogSetting call. Any failure reports false, with StartMode -1 and the other values
     * zeroed. This includes a null or short first reply, which throws while indexing.
     */
    @Override
    public void GetLogSetting() {
        if (this._BleDevice == null) {
            return;
        }
        Log.i(TAG, "GetLogSetting");
        ExecutCMD(new byte[]{}, null, new CommandCallBack() {
            @Override
            public void onSuccess(final byte[] data) {
                try {
                    // Bytes 0 and 1 are swapped back into hex text before parsing: 00 10 gives
                    // "1000", which is 4096.
                    Interval = Integer.parseInt(HexUtil.formatHexString(new byte[]{data[1], data[0]}), 16);
                    // Masking with 0xFF reads the minutes as unsigned, so a byte of 200 gives
                    // 12000 s rather than a negative value.
                    DelayTime = (data[4] & 0xFF) * 60;
                    RepeatStart = (data[5] == 0);
                    TemperatureUnit = (data[6] == (byte) 1) ? 1 : 0;
                    StartMode = (data[7] == (byte) 1) ? 1 : 0;
                    StopButton = (data[8] == (byte) 0);
                    StartTime = 0;
                    // Six zero bytes in positions 9 to 14 mean no start time and leave StartTime
                    // at 0. Otherwise the parts are parsed as a date as in GetDateTime, but
                    // without the time zone shift.
                    String strTime = HexUtil.formatHexString(BytesUtil.CloneRange(data, 9, 6));
                    if (strTime.equals("000000000000") == false) {
                        strTime = (data[9] + 1980) + "/" + data[10] + "/" + data[11] + " " + data[12] + ":" + data[13] + ":" + data[14];
                        StartTime = DateUtil.fromString(strTime).getTime();
                    }
                    // Sent from inside the try, so an exception while decoding the first reply
                    // skips this command and reports failure instead.
                    ExecutCMD(new byte[]{}, null, new CommandCallBack() {
                        @Override
                        public void onSuccess(final byte[] data) {
                            // Only byte 0 is read: 1 means full coverage and anything else means
                            // not. An empty or null reply reports failure.
                            if (data != null && data.length > 0) {
                                if (data[0] == 1) {
                                    FullCoverage = true;
                                } else {
                                    FullCoverage = false;
                                }
                                Log.i(TAG, "logInterval: " + Interval + " DelayTime:" + DelayTime + " RepeatStart:" + RepeatStart + " TemperatureUnit:" + TemperatureUnit + " StopButton:" + StopButton + " StartMode:" + StartMode + " StartTime:" + StartTime);
                                if (_ConfigCallback != null) {
                                    _ConfigCallback.onGetLogSetting(true, Interval, DelayTime, RepeatStart, FullCoverage, TemperatureUnit, StopButton, StartMode, StartTime);
                                }
                            } else {
                                if (_ConfigCallback != null) {
                                    _ConfigCallback.onGetLogSetting(false, 0, 0, false, false, 0, false, -1, 0);
                                }
                            }
                        }

                        @Override
                        public void onFailure(final int errCode) {
                            if (_ConfigCallback != null) {
                                _ConfigCallback.onGetLogSetting(false, 0, 0, false, false, 0, false, -1, 0);
                            }
                        }
                    });
                } catch (Exception ex) {
                    Log.e(TAG, "onSuccess => Exception:" + ex.toString());
                    if (_ConfigCallback != null) {
                        _ConfigCallback.onGetLogSetting(false, 0, 0, false, false, 0, false, -1, 0);
                    }
                }
            }

            @Override
            public void onFailure(final int errCode) {
                if (_ConfigCallback != null) {
                    _ConfigCallback.onGetLogSetting(false, 0, 0, false, false, 0, false, -1, 0);
                }
            }
        });
    }

    /**
     * Sends a 4-byte block with the language code and the show-data flag. The description then
     * follows in 15-byte Shift_JIS blocks, each sent as its own command from the previous one's
     * success. The first failure reports onSetPDFSetting(false) and stops the chain, leaving any
     * earlier blocks already written.
     */
    @Override
    public void SetPDFSetting(final String language, final boolean showData, final String description) {
        if (this._BleDevice == null) {
            return;
        }
        Log.i(TAG, "SetPDFSetting");
        byte[] bytes = new byte[4];
        if (language == "") {
            bytes[0] = (byte) 0X0;
        } else if (language == "") {
            bytes[0] = (byte) 0x1a;
        } else {
            bytes[0] = (byte) 0x3e;
        }
        // 1 hides the data pages, as GetPDFSetting reads it back.
        bytes[1] = (byte) (showData ? 0 : 1);

        ExecutCMD(new byte[]{}, bytes, new CommandCallBack() {
            @Override
            public void onSuccess(final byte[] data) {
                try {
                    // A null description throws here and is caught below, reporting false even
                    // though the first block was already accepted.
                    byte[] buffer = description.getBytes("Shift_JIS");
                    if (buffer == null) {
                        if (_ConfigCallback != null) {
                            _ConfigCallback.onSetPDFSetting(true);
                        }
                        return;
                    }
                    int size = 15;
                    byte[] padding;
                    // split the description into 15-byte blocks, the last one zero-padded
                    List<byte[]> byteList = new ArrayList<>();
                    int startIndex = 0;
                    byte[] bytes = null;
                    // For 20 bytes, the first block holds bytes 0 to 14, and the second holds the
                    // last 5 plus 10 zero bytes. For 30 bytes, the second block ends exactly at
                    // the end and needs no padding. An empty description adds no block at all.
                    while (startIndex <= buffer.length - 1) {
                        int endIndex = startIndex + size;
                        if (endIndex > buffer.length) {
                            bytes = BytesUtil.CloneRange(buffer, startIndex, buffer.length - startIndex);
                            padding = new byte[size - (buffer.length - startIndex)];
                            bytes = BytesUtil.Merge(bytes, padding);
                            byteList.add(bytes);
                            break;
                        }
                        if (endIndex == buffer.length) {
                            bytes = BytesUtil.CloneRange(buffer, startIndex, buffer.length - startIndex);
                            byteList.add(bytes);
                            break;
                        }
                        bytes = BytesUtil.CloneRange(buffer, startIndex, size);
                        byteList.add(bytes);

                        startIndex = startIndex + size;
                    }

                    // pad with empty blocks up to 8
                    int maxCount = 8;
                    // Padding brings the list to at least eight blocks, so every size check in the
                    // chain below holds. A description longer than 120 bytes gives more than eight
                    // blocks, but only the first eight are written.
                    int addCount = maxCount - byteList.size();
                    if (addCount > 0) {
                        for (int i = 0; i < addCount; i++) {
                            byteList.add(new byte[size]);
                        }
                    }

                    if (byteList.size() > 0) {
                        Log.i(TAG, "SetPDFSetting :  description-0 => " + HexUtil.formatHexString(byteList.get(0)));
                        // Each level of nesting sends the next block from the previous block's
                        // onSuccess, so only one command is outstanding at a time.
                        ExecutCMD(new byte[]{}, byteList.get(0), new CommandCallBack() {
                            @Override
                            public void onSuccess(final byte[] data) {
                                if (byteList.size() > 1) {
                                    Log.i(TAG, "SetPDFSetting :  description-1 => " + HexUtil.formatHexString(byteList.get(1)));
                                    ExecutCMD(new byte[]{}, byteList.get(1), new CommandCallBack() {
                                        @Override
                                        public void onSuccess(final byte[] data) {
                                            if (byteList.size() > 2) {
                                                Log.i(TAG, "SetPDFSetting :  description-2 => " + HexUtil.formatHexString(byteList.get(2)));
                                                ExecutCMD(new byte[]{}, byteList.get(2), new CommandCallBack() {
                                                    @Override
                                                    public void onSuccess(final byte[] data) {
                                                        if (byteList.size() > 3) {
                                                            Log.i(TAG, "SetPDFSetting :  description-3 => " + HexUtil.formatHexString(byteList.get(3)));
                                                            ExecutCMD(new byte[]{}, byteList.get(3), new CommandCallBack() {
                                                                @Override
                                                                public void onSuccess(final byte[] data) {
                                                                    if (byteList.size() > 4) {
                                                                        Log.i(TAG, "SetPDFSetting :  description-4 => " + HexUtil.formatHexString(byteList.get(4)));
                                                                        ExecutCMD(new byte[]{}, byteList.get(4), new CommandCallBack() {
                                                                            @Override
                                                                            public void onSuccess(final byte[] data) {
                                                                                if (byteList.size() > 5) {
                                                                                    Log.i(TAG, "SetPDFSetting :  description-5 => " + HexUtil.formatHexString(byteList.get(5)));
                                                                                    ExecutCMD(new byte[]{}, byteList.get(5), new CommandCallBack() {
                                                                                        @Override
                                                                                        public void onSuccess(final byte[] data) {
                                                                                            if (byteList.size() > 6) {
                                                                                                Log.i(TAG, "SetPDFSetting :  description-6 => " + HexUtil.formatHexString(byteList.get(6)));
                                                                                                ExecutCMD(new byte[]{}, byteList.get(6), new CommandCallBack() {
                                                                                                    @Override
                                                                                                    public void onSuccess(final byte[] data) {
                                                                                                        if (byteList.size() > 7) {
                                                                                                            Log.i(TAG, "SetPDFSetting :  description-7 => " + HexUtil.formatHexString(byteList.get(7)));
                                                                                                            // The eighth block ends the chain; with the padding
                                                                                                            // above, this is where a full run reports success.
                                                                                                            ExecutCMD(new byte[]{}, byteList.get(7), new CommandCallBack() {
                                                                                                                @Override
                                                                                                                public void onSuccess(final byte[] data) {
                                                                                                                    if (_ConfigCallback != null) {
                                                                                                                        _ConfigCallback.onSetPDFSetting(true);
                                                                                                                    }
                                                                                                                }

                                                                                                                @Override
                                                                                                                public void onFailure(final int errCode) {
                                                                                                                    if (_ConfigCallback != null) {
                                                                                                                        _ConfigCallback.onSetPDFSetting(false);
                                                                                                                    }
                                                                                                                }
                                                                                                            });
                                                                                                        } else {
                                                                                                            if (_ConfigCallback != null) {
                                                                                                                _ConfigCallback.onSetPDFSetting(true);
                                                                                                            }
                                                                                                        }
                                                                                                    }

                                                                                                    @Override
                                                                                                    public void onFailure(final int errCode) {
                                                                                                        if (_ConfigCallback != null) {
                                                                                                            _ConfigCallback.onSetPDFSetting(false);
                                                                                                        }
                                                                                                    }
                                                                                                });
                                                                                            } else {
                                                                                                if (_ConfigCallback != null) {
                                                                                                    _ConfigCallback.onSetPDFSetting(true);
                                                                                                }
                                                                                            }
                                                                                        }

                                                                                        @Override
                                                                                        public void onFailure(final int errCode) {
                                                                                            if (_ConfigCallback != null) {
                                                                                                _ConfigCallback.onSetPDFSetting(false);
                                                                                            }
                                                                                        }
                                                                                    });
                                                                                } else {
                                                                                    if (_ConfigCallback != null) {
                                                                                        _ConfigCallback.onSetPDFSetting(true);
                                                                                    }
                                                                                }
                                                                            }

                                                                            @Override
                                                                            public void onFailure(final int errCode) {
                                                                                if (_ConfigCallback != null) {
                                                                                    _ConfigCallback.onSetPDFSetting(false);
                                                                                }
                                                                            }
                                                                        });
                                                                    } else {
                                                                        if (_ConfigCallback != null) {
                                                                            _ConfigCallback.onSetPDFSetting(true);
                                                                        }
                                                                    }
                                                                }

                                                                @Override
                                                                public void onFailure(final int errCode) {
                                                                    if (_ConfigCallback != null) {
                                                                        _ConfigCallback.onSetPDFSetting(false);
                                                                    }
                                                                }
                                                            });
                                                        } else {
                                                            if (_ConfigCallback != null) {
                                                                _ConfigCallback.onSetPDFSetting(true);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(final int errCode) {
                                                        if (_ConfigCallback != null) {
                                                            _ConfigCallback.onSetPDFSetting(false);
                                                        }
                                                    }
                                                });
                                            } else {
                                                if (_ConfigCallback != null) {
                                                    _ConfigCallback.onSetPDFSetting(true);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(final int errCode) {
                                            if (_ConfigCallback != null) {
                                                _ConfigCallback.onSetPDFSetting(false);
                                            }
                                        }
                                    });
                                } else {
                                    if (_ConfigCallback != null) {
                                        _ConfigCallback.onSetPDFSetting(true);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(final int errCode) {
                                if (_ConfigCallback != null) {
                                    _ConfigCallback.onSetPDFSetting(false);
                                }
                            }
                        });
                    } else {
                        if (_ConfigCallback != null) {
                            _ConfigCallback.onSetPDFSetting(true);
                        }
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "onSuccess: Exception => " + ex.toString());
                    if (_ConfigCallback != null) {
                        _ConfigCallback.onSetPDFSetting(false);
                    }
                }
            }

            @Override
            public void onFailure(final int errCode) {
                if (_ConfigCallback != null) {
                    _ConfigCallback.onSetPDFSetting(false);
                }
            }
        });
    }

    /**
     * Reads the language and show-data block, then the description block, and reports them in one
     * onGetPDFSetting call. The description command is sent even when the first reply is null or
     * has 2 bytes or fewer; in that case the reset defaults are reported with isOK true.
     */
    @Override
    public void GetPDFSetting() {
        if (this._BleDevice == null) {
            return;
        }
        Log.i(TAG, "GetPDFSetting");
        Language = "";
        IsShowData = true;
        Description = null;
        ExecutCMD(new byte[]{}, null, new CommandCallBack() {
            @Override
            public void onSuccess(final byte[] data) {
                if (data != null && data.length > 2) {
                    if (data[0] == (byte) 0x00) {
                        Language = "";
                    } else if (data[0] == (byte) 0x1a) {
                        Language = "";
                    } else {
                        Language = "";
                    }

                    // Only a value of 1 hides the data, matching what SetPDFSetting writes.
                    if (data[1] == (byte) 1) {
                        IsShowData = false;
                    }
                    Log.i(TAG, "Language: " + Language + " IsShowData:" + IsShowData);
                }
                //Description
                ExecutCMD(new byte[]{}, null, new CommandCallBack() {
                    @Override
                    public void onSuccess(final byte[] data) {
                        if (data != null) {
                            try {
                                // String.trim removes every character up to U+0020, including the
                                // NUL characters that SetPDFSetting's zero padding decodes to. A
                                // decoding failure leaves Description null.
                                Description = new String(data, "Shift_JIS").trim();
                            } catch (Exception ex) {

                            }
                        }
                        Log.i(TAG, "Description:" + Description);
                        if (_ConfigCallback != null) {
                            _ConfigCallback.onGetPDFSetting(true, Language, IsShowData, Description);
                        }
                    }

                    @Override
                    public void onFailure(final int errCode) {
                        if (_ConfigCallback != null) {
                            _ConfigCallback.onGetPDFSetting(false, null, false, null);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final int errCode) {
                if (_ConfigCallback != null) {
                    _ConfigCallback.onGetPDFSetting(false, null, false, null);
                }
            }
        });
    }

    /**
     * Sends exactly two 12-byte alarm groups as chained commands, the second after the first
     * succeeds. Entries past the second are ignored, and a null or short list is filled out with
     * new AlarmSetting objects. In each group, bytes 0 to 5 describe the low alarm and bytes 6 to
     * 11 the high one; a disabled side leaves its six bytes zero.
     */
    @Override
    public void SetAlarm(final List<AlarmSetting> alarmList) {
        if (this._BleDevice == null) {
            return;
        }
        Log.i(TAG, "SetAlarm");

        List<AlarmSetting> alarms = new ArrayList<>();
        if (alarmList == null) {
            alarms.add(new AlarmSetting());
            alarms.add(new AlarmSetting());
        } else {
            if (alarmList.size() > 0) {
                alarms.add(alarmList.get(0));
            }
            if (alarmList.size() > 1) {
                alarms.add(alarmList.get(1));
            }
        }
        // the device always expects two alarm groups
        while (alarms.size() < 2) {
            alarms.add(new AlarmSetting());
        }
        // Always holds two payloads here, so the get(0) and get(1) calls below have entries.
        List<byte[]> byteList = new ArrayList<>();
        byte[] bytes;
        for (int i = 0; i < alarms.size(); i++) {
            bytes = new byte[12];
            AlarmSetting alarmSetting = alarms.get(i);
            if (alarmSetting.getL_Enable()) {
                // 0x1a marks the side as enabled; the next byte is 0x1a for alarm type 1 and 0
                // otherwise, as GetAlarm reads them.
                bytes[0] = 0x1a;
                if (alarmSetting.getL_AlarmType() == 1) {
                    bytes[1] = 0x1a;
                }
                // The delay is written as four hex digits, low byte first, the same layout as the
                // log interval.
                byte[] delayBytes = HexUtil.hexStringToBytes(StringUtil.PadLeft(Integer.toHexString((int) alarmSetting.getL_DelayTime()), 4));
                bytes[2] = delayBytes[1];
                bytes[3] = delayBytes[0];
                // The limit is stored in tenths, truncated toward zero and masked to 16-bit two's
                // complement. For example, -5.5 becomes -55, that is FFC9, sent as C9 FF; 25.37
                // becomes 253.
                byte[] limitBytes = HexUtil.hexStringToBytes(StringUtil.PadLeft(Integer.toHexString((int) (alarmSetting.getL() * 10) & 0XFFFF), 4));
                bytes[4] = limitBytes[1];
                bytes[5] = limitBytes[0];
            }

            if (alarmSetting.getH_Enable()) {
                bytes[6] = 0x1a;
                if (alarmSetting.getH_AlarmType() == 1) {
                    bytes[7] = 0x1a;
                }
                byte[] delayBytes = HexUtil.hexStringToBytes(StringUtil.PadLeft(Integer.toHexString((int) alarmSetting.getH_DelayTime()), 4));
                bytes[8] = delayBytes[1];
                bytes[9] = delayBytes[0];
                byte[] limitBytes = HexUtil.hexStringToBytes(StringUtil.PadLeft(Integer.toHexString((int) (alarmSetting.getH() * 10) & 0XFFFF), 4));
                bytes[10] = limitBytes[1];
                bytes[11] = limitBytes[0];
            }
            byteList.add(bytes);
        }

        Log.i(TAG, "SetAlarm : 1 => " + HexUtil.formatHexString(byteList.get(0)));
        // The first group goes first. The second is sent only from its success callback, and
        // either failure reports onSetAlarm(false).
        ExecutCMD(new byte[]{}, byteList.get(0), new CommandCallBack() {
            @Override
            public void onSuccess(final byte[] data) {
                Log.i(TAG, "SetAlarm : 2 => " + HexUtil.formatHexString(byteList.get(1)));
                ExecutCMD(new byte[]{}, byteList.get(1), new CommandCallBack() {
                    @Override
                    public void onSuccess(final byte[] data) {
                        if (_ConfigCallback != null) {
                            _ConfigCallback.onSetAlarm(true);
                        }
                    }

                    @Override
                    public void onFailure(final int errCode) {
                        if (_ConfigCallback != null) {
                            _ConfigCallback.onSetAlarm(false);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final int errCode) {
                if (_ConfigCallback != null) {
                    _ConfigCallback.onSetAlarm(false);
                }
            }
        });
    }

    /**
     * Reads the two alarm groups with two chained commands and reports both in one onGetAlarm
     * call. Each reply must be exactly 12 bytes. Any other length, an exception or a failed
     * command reports false with a null list.
     */
    @Override
    public void GetAlarm() {
        if (this._BleDevice == null) {
            return;
        }
        Log.i(TAG, "GetAlarm");
        AlarmList = null;
        ExecutCMD(new byte[]{}, null, new CommandCallBack() {
            @Override
            public void onSuccess(final byte[] data) {
                try {
                    if (data != null && data.length == 12) {
                        boolean alarm_LEnable = data[0] == 0x1a;
                        int alarm_LAlarmType = data[1] == (byte) 0x1a ? 1 : 0;
                        // Two-byte fields are little-endian: the bytes are swapped into hex text
                        // and parsed, so 2C 01 gives "012C", which is 300.
                        long alarm_LDelayTime = Integer.parseInt(HexUtil.formatHexString(new byte[]{data[3], data[2]}), 16);
                        double d = Integer.parseInt(HexUtil.formatHexString(new byte[]{data[5], data[4]}), 16);
                        // The 16-bit value is read as signed and divided by ten, undoing SetAlarm.
                        // For example, C9 FF gives 65481, which is above 32767, so 65481 - 65536 =
                        // -55 and the limit is -5.5.
                        double alarm_LTemper = (d > 32767 ? d - 65536 : d) / 10;

                        boolean alarm_HEnable = data[6] == 0x1a;
                        int alarm_HAlarmType = data[7] == (byte) 0x1a ? 1 : 0;
                        long alarm_HDelayTime = Integer.parseInt(HexUtil.formatHexString(new byte[]{data[9], data[8]}), 16);
                        double h = Integer.parseInt(HexUtil.formatHexString(new byte[]{data[11], data[10]}), 16);
                        double alarm_HTemper = (h > 32767 ? h - 65536 : h) / 10;
                        // AlarmList was nulled at the start of the call, so it is created here for
                        // the first group.
                        if (AlarmList == null) {
                            AlarmList = new ArrayList<AlarmSetting>();
                        }
                        AlarmSetting alarmSetting = new AlarmSetting(alarm_LEnable, alarm_LTemper, alarm_HEnable, alarm_HTemper, alarm_LAlarmType, alarm_LDelayTime, alarm_HAlarmType, alarm_HDelayTime);
                        AlarmList.add(alarmSetting);
                        Log.i(TAG, "" + alarmSetting.toString());

                        //第2组
                        ExecutCMD(new byte[]{}, null, new CommandCallBack() {
                            // The second group's reply is decoded the same way as the first and
                            // appended after it.
                            @Override
                            public void onSuccess(final byte[] data) {
                                try {
                                    if (data != null && data.length == 12) {
                                        boolean alarm_LEnable = data[0] == 0x1a;
                                        int alarm_LAlarmType = data[1] == (byte) 0x1a ? 1 : 0;
                                        long alarm_LDelayTime = Integer.parseInt(HexUtil.formatHexString(new byte[]{data[3], data[2]}), 16);
                                        double d = Integer.parseInt(HexUtil.formatHexString(new byte[]{data[5], data[4]}), 16);
                                        double alarm_LTemper = (d > 32767 ? d - 65536 : d) / 10;

                                        boolean alarm_HEnable = data[6] == 0x1a;
                                        int alarm_HAlarmType = data[7] == (byte) 0x1a ? 1 : 0;
                                        long alarm_HDelayTime = Integer.parseInt(HexUtil.formatHexString(new byte[]{data[9], data[8]}), 16);
                                        double h = Integer.parseInt(HexUtil.formatHexString(new byte[]{data[11], data[10]}), 16);
                                        double alarm_HTemper = (h > 32767 ? h - 65536 : h) / 10;

                                        if (AlarmList == null) {
                                            AlarmList = new ArrayList<AlarmSetting>();
                                        }
                                        AlarmSetting alarmSetting = new AlarmSetting(alarm_LEnable, alarm_LTemper, alarm_HEnable, alarm_HTemper, alarm_LAlarmType, alarm_LDelayTime, alarm_HAlarmType, alarm_HDelayTime);
                                        AlarmList.add(alarmSetting);
                                        Log.i(TAG, "" + alarmSetting.toString());

                                        if (_ConfigCallback != null) {
                                            _ConfigCallback.onGetAlarm(true, AlarmList);
                                        }
                                        // Returns so the failure report below runs only for a
                                        // wrong-length reply or an exception.
                                        return;
                                    }
                                } catch (Exception ex) {
                                    Log.e(TAG, "onSuccess => Exception: " + ex.toString());
                                }
                                if (_ConfigCallback != null) {
                                    _ConfigCallback.onGetAlarm(false, null);
                                }
                            }

                            @Override
                            public void onFailure(final int errCode) {
                                if (_ConfigCallback != null) {
                                    _ConfigCallback.onGetAlarm(false, null);
                                }
                            }
                        });
                    } else {
                        if (_ConfigCallback != null) {
                            _ConfigCallback.onGetAlarm(false, null);
                        }
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "onSuccess => Exception: " + ex.toString());
                    if (_ConfigCallback != null) {
                        _ConfigCallback.onGetAlarm(false, null);
                    }
                }
            }

            @Override
            public void onFailure(final int errCode) {
                if (_ConfigCallback != null) {
                    _ConfigCallback.onGetAlarm(false, null);
                }
            }
        });
    }
}
