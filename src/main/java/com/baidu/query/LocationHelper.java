/*
 * Reads the phone's last known coordinates from the platform location service and gives 0 for a
 * coordinate when no fix is known or the lookup is refused. A network fix is preferred and a GPS
 * fix is the fallback.
 */
package com.baidu.query;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Where the phone last was, from the platform's last known location; 0 when it knows none.
 */
public final class LocationHelper {
    private LocationHelper() {
    }

    private static Location last(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // GPS is asked only when the network provider has no fix, and its answer may itself be
            // null.
            return network != null ? network : manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    public static double getLatitude(Context context) {
        // Each getter reads the last location afresh.
        Location location = last(context);
        return location == null ? 0 : location.getLatitude();
    }

    public static double getLongitude(Context context) {
        Location location = last(context);
        return location == null ? 0 : location.getLongitude();
    }
}
