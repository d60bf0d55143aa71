package com.obvania.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Asks Android's LocationManager for the current position; the callback gets one result.
 */
public class LocationUtil {

    public interface LocationCallBack {
        void onSuccess(Location location);

        void onFail(String message);
    }

    //region - 公共方法 -

    /**
     * The last known position of the first enabled provider (GPS, then network), or else its next
     * fix.
     */
    public static void getCurrentLocation(Context context, final LocationCallBack callBack) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            String provider = null;
            // GPS is preferred; the network provider is used only when GPS is off.
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            }
            if (provider == null) {
                callBack.onFail("No location provider is enabled");
                return;
            }
            // A cached fix may be old, but it is returned at once with no request for a newer one.
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                callBack.onSuccess(last);
                return;
            }
            // The listener is bound to the main looper, so onSuccess from a fresh fix runs on the
            // main thread.
            manager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callBack.onSuccess(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (Exception ex) {
            // A SecurityException from missing location permission also lands here and is reported
            // through onFail.
            callBack.onFail(ex.toString());
        }
    }

    //endregion
}
