package com.obvania.bt;

import java.util.List;

/**
 * Results of the download steps started on a DataManagerBase.
 */
public interface IDataCallback {
    void onNotify(boolean success);

    void onUnlock(boolean unlocked, boolean isDefPassword);

    void onGetLogStatus(boolean success, int status);

    void onSetConfig(boolean success);

    void onRequestDataInfo(boolean success, String[] info);

    /**
     * This is the same AlarmSetting list type that IConfigCallback.onGetAlarm gives.
     */
    void onGetAlarm(boolean success, List<AlarmSetting> list);

    void onGetMark(boolean success, List<Integer> list);

    void onReceive(boolean success, boolean isHistory);

    void onProgress(int progress);

    /**
     * Samples arrive as LoggingData, where -1000 means no reading.
     */
    void onData(List<LoggingData> list);

    void onPassword(boolean success);

    void onFligthMode(boolean success);

    void onStart(boolean success);

    void onStop(boolean success);

    void onMark(boolean success);
}
