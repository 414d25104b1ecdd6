/*
 * Battery data-item and refresh-request paths, built with PathUtils under "battery" and used by
 * BatteryStore.
 */
package com.baidu.wear.app.battery;

import com.baidu.wear.common.mobileclient.PathUtils;

public class BatteryPaths {

    public static final String sippersPath = PathUtils.buildPath("battery", "/blame/battery/sippers");

    public static final String refreshPath = PathUtils.buildPath("battery", "/refresh");

}
