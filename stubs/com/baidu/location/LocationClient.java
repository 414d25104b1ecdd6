package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the location SDK (com.baidu.location), which is not served: the location client,
 * handing on to Android's LocationManager (and Geocoder for the address when asked for).
 */
public class LocationClient {
    private final Context context;
    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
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
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    private String provider() {
        if (option.mode == LocationClientOption.LocationMode.Battery_Saving) {
            return LocationManager.NETWORK_PROVIDER;
        }
        if (option.mode == LocationClientOption.LocationMode.Hight_Accuracy
                && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return LocationManager.GPS_PROVIDER;
    }

    /** Starts updates every scan span, when the span is at least a second. */
    public void start() {
        // In this stub a scan span under 1000 ms starts nothing and delivers no location. In the
        // Baidu location SDK, a smaller span, including the default 0, gives one location after
        // start.
        if (option.scanSpan >= 1000) {
            try {
                manager.requestLocationUpdates(provider(), option.scanSpan, 0, updates, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                deliver(null);
            }
        }
    }

    public void stop() {
        manager.removeUpdates(updates);
    }

    /** Gives the last known location at once, or asks for one more. */
    public int requestLocation() {
        try {
            Location last = manager.getLastKnownLocation(provider());
            if (last != null) {
                deliver(last);
            } else {
                manager.requestSingleUpdate(provider(), updates, Looper.getMainLooper());
            }
            // This stub returns 0 whether or not start was called, and returns 1 only when the
            // provider can't be used. In the Baidu location SDK, 1 means the client has not been
            // started.
            return 0;
        } catch (SecurityException | IllegalArgumentException e) {
            deliver(null);
            return 1;
        }
    }

    private void deliver(Location location) {
        int type = location == null ? BDLocation.TypeCriteriaException
                : LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        Address address = null;
        if (location != null && option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                address = found == null || found.isEmpty() ? null : found.get(0);
            } catch (IOException e) {
                address = null;
            }
        }
        BDLocation result = new BDLocation(type, location, address);
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(result);
        }
    }
}
