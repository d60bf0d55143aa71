package com.obvania.bt;

import java.util.List;

/**
 * Results of the download steps started on a DataManagerBase.
 */
public interface IDataCallback {
    void onNotify(boolean bool);

    void onUnlock(boolean unlocked, boolean isDefPassword);

    void onGetLogStatus(boolean unlocked, int status);

    void onSetConfig(boolean bool);

    void onRequestDataInfo(boolean bool, String[] strings);

    void onGetAlarm(boolean bool, List<AlarmSetting> list);

    void onGetMark(boolean bool, List<Integer> list);

    void onReceive(boolean bool, boolean isHistory);

    void onProgress(int iProgress);

    void onData(List<LoggingData> list);

    void onPassword(boolean bool);

    void onFligthMode(boolean unlocked);

    void onStart(boolean bool);

    void onStop(boolean bool);

    void onMark(boolean bool);
}
