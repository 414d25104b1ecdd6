package com.baidu.seclab.sps.sdk;

import android.content.Context;

/**
 * The context the scan works in, set by SafePayFactory.sharedInstance.
 */
public final class SdkContext {
    public static Context context;
}
