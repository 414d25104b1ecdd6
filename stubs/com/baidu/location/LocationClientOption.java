package com.baidu.location;

/**
 * STAND-IN for the location SDK (com.baidu.location), which is not served: how the client asks
 * for locations.
 */
public class LocationClientOption {
    /** Which positioning to use: network only, satellites only, or satellites with network as fallback. */
    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    String coorType = "gcj02";
    int scanSpan;
    boolean needAddress;
    LocationMode mode = LocationMode.Hight_Accuracy;

    /** The coordinate system asked for; this stand-in gives the platform's own (WGS-84) coordinates. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between updates after start(); below 1000 there are none. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }
}
