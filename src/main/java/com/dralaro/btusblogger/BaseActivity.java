/*
 * Asks for runtime permissions and reports the outcome through one overridable hook.
 * requestDangerousPermissions checks first and, when every permission is already usable, calls
 * handlePermissionResult with true at once; otherwise it asks the system, whose answer arrives in
 * onRequestPermissionsResult and is folded into one all-granted flag for the same hook. Subclasses
 * override handlePermissionResult and return true when they handled the request code; false passes
 * the result on to Activity.
 */
package com.dralaro.btusblogger;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class BaseActivity extends Activity {

    public void requestDangerousPermissions(String[] Permissions, int requestCode) {
        if (checkDangerousPermissions(Permissions)) {
            handlePermissionResult(requestCode, true);
            return;
        }
        // 申请权限
        ActivityCompat.requestPermissions(this, Permissions, requestCode);
    }

    public boolean checkDangerousPermissions(String[] permissions) {
        // 低于 API 23 不需要权限处理
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            // 检测是否已经授权了
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // An empty grantResults array (a cancelled request) grants nothing.
        boolean isAllAuth = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                isAllAuth = false;
            }
        }
        if (!handlePermissionResult(requestCode, isAllAuth)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public boolean handlePermissionResult(int requestCode, boolean isAllAuth) {
        return false;
    }
}
