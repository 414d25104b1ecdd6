package com.sina.weibo.sdk.api.a;

import android.content.Context;

/**
 * STAND-IN for the Weibo SDK (not served), under the short names its callers use: Weibo is never
 * installed here, so sign-in reports an error and nothing is shared. a(Context, appKey) gives the share API.
 */
public class m {
    public static f a(Context context, String appKey) {
        return new f();
    }
}
