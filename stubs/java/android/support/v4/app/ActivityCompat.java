/*
 * Stand-in for the Android support library (not served by a registry): the called members,
 * handed on to the framework.
 */
package android.support.v4.app;

import android.app.Activity;
import android.os.Build;

public class ActivityCompat {

    /**
     * Below M this stub never answers, unlike the support library, which reports the current
     * grants.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.shouldShowRequestPermissionRationale(permission);
    }
}
