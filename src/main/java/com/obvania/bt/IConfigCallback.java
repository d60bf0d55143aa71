package com.obvania.bt;

import java.util.List;

/**
 * Results of the configuration steps started on a ConfigManagerBase.
 */
public interface IConfigCallback {
    void onNotify(boolean success);

    void onUnlock(boolean unlock);

    void onDeviceInfo(boolean success, String deviceName, String macAddress, String softwareVersion, String firmwareVersion, int level);

    void onSetDeviceName(boolean success);

    void onSetDateTime(boolean success);

    /**
     * These are the four values SetDateTime takes, in the same order.
     */
    void onGetDateTime(boolean success, int TimeZone, boolean DST, int DataFormat, long systemTime);

    void onSetLogSetting(boolean success);

    /**
     * These are SetLogSetting's eight arguments in order. LogFormat stands where SetLogSetting
     * takes temperatureUnit.
     */
    void onGetLogSetting(boolean success, long LoggingInterval, long StartDelay,
                         boolean RepeatStart, boolean FullCoverage, int LogFormat,
                         boolean StopButton, int StartMode, long StartTime);

    void onSetPDFSetting(boolean success);

    /**
     * isTabular comes back where SetPDFSetting takes showData.
     */
    void onGetPDFSetting(boolean success, String Language, boolean isTabular, String Description);

    void onSetAlarm(boolean success);

    void onGetAlarm(boolean success, List<AlarmSetting> AlarmList);

    void onSetPassword(boolean success);
}
