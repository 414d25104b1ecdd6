package com.baidu.location;

/**
 * STAND-IN for the location SDK (com.baidu.location), which is not served: told each location.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
