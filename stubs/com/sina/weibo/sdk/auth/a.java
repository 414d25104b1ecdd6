package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * STAND-IN for the Weibo SDK (not served), under the short names its callers use: Weibo is never
 * installed here, so sign-in reports an error and nothing is shared. This is the app's sign-in settings.
 */
public class a {
    public final String appKey;
    public final String redirectUrl;
    public final String scope;

    public a(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
