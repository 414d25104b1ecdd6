package com.baidu.location;

import android.location.Address;
import android.location.Location;

/**
 * STAND-IN for the location SDK (com.baidu.location), which is not served: one location, made from
 * a platform Location. Types as the SDK reports them: 61 satellites, 161 network, 62 none found.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final Address address;

    BDLocation(int locType, Location location, Address address) {
        this.locType = locType;
        this.latitude = location == null ? 0 : location.getLatitude();
        this.longitude = location == null ? 0 : location.getLongitude();
        this.radius = location == null ? 0 : location.getAccuracy();
        this.address = address;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    /**
     * Gives the address's postal code in this stub, whereas the location SDK it imitates gives its
     * own numeric city code, which is not a postal code.
     */
    public String getCityCode() {
        return address == null ? null : address.getPostalCode();
    }

    public String getCity() {
        return address == null ? null : address.getLocality();
    }

    public String getDistrict() {
        return address == null ? null : address.getSubLocality();
    }

    public String getStreet() {
        return address == null ? null : address.getThoroughfare();
    }

    public String getAddrStr() {
        return address == null ? null : address.getAddressLine(0);
    }
}
