/*
 * Stand-in for the Android support library (not served by a registry): the called members,
 * handed on to the framework.
 */
package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ResourcesCompat {

    /**
     * This needs API 21 every time, while the support library falls back on older versions.
     */
    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }
}
