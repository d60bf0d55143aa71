package com.obvania.utils;

import android.content.Context;

import java.util.Locale;

public class AppUtil {

    //region - 公共方法 -

    /**
     * The app's version name, or "" when the package cannot be read.
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * The system language as "xx-YY", e.g. "ja-JP".
     */
    public static String GetLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // An empty country gives a trailing dash, e.g. "ja-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    //endregion
}
