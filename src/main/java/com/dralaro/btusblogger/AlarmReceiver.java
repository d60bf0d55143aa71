/*
 * Receives alarm broadcasts, such as the one LongRunningService schedules, and starts that service
 * again, so each alarm runs one more location, scan and reschedule cycle; a failure to start is
 * only logged.
 */
package com.dralaro.btusblogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralaro.btusblogger.app_code.LogUtil;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Log tag
     */
    public final String TAG = "AlarmReceiver";

    public Context _Context;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i(TAG, "onReceive ");
        try {
            Intent i = new Intent(context, LongRunningService.class);
            context.startService(i);
        } catch (Exception e) {
            LogUtil.e(TAG, "onReceive => " + e.toString());
        }
    }

}
