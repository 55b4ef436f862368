/*
 * Reports whether the device's location setting is on, treating a missing LocationManager as off.
 */
package com.cynefen.sdk.ble.utils;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtils {

    private LocationUtils() {
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isLocationEnabled();
    }
}
