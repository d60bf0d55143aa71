package com.obvania.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilTest {

    private final String[] result = new String[1];

    private final LocationUtil.LocationCallBack callBack = new LocationUtil.LocationCallBack() {
        @Override
        public void onSuccess(Location location) {
            result[0] = location.getLatitude() + "," + location.getLongitude();
        }

        @Override
        public void onFail(String message) {
            result[0] = "fail";
        }
    };

    @Test
    public void locationComesFromTheEnabledProviderOrFails() {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        LocationUtil.getCurrentLocation(context, callBack);
        assertEquals("fail", result[0]);

        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(35.68);
        fix.setLongitude(139.76);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        LocationUtil.getCurrentLocation(context, callBack);
        assertEquals("35.68,139.76", result[0]);
    }

    @Test
    public void bytesAreCutTrimmedAndJoined() {
        byte[] bytes = {1, 2, 3, 0, 0};
        assertArrayEquals(new byte[]{2, 3}, BytesUtil.CloneRange(bytes, 1, 2));
        assertArrayEquals(new byte[]{1, 2, 3}, BytesUtil.TrimEnd(bytes));
        assertArrayEquals(new byte[0], BytesUtil.TrimEnd(new byte[]{0, 0}));
        assertNull(BytesUtil.TrimEnd(null));
        assertArrayEquals(new byte[]{1, 2, 3, 0, 0, 9}, BytesUtil.MergeTowBytes(bytes, new byte[]{9}));
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void languageIsLanguageDashCountry() {
        assertEquals("ja-JP", AppUtil.GetLanguage(RuntimeEnvironment.getApplication()));
    }
}
