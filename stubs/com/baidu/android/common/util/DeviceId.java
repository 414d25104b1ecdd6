package com.baidu.android.common.util;

import android.content.Context;

/**
 * STAND-IN for the device-id helper of the com.baidu.android.common SDK (not served): this
 * device's id, the same as com.baidu.android.common.d.a.a gives.
 */
public class DeviceId {
    public static String get(Context context) {
        return com.baidu.android.common.d.a.a(context);
    }
}
