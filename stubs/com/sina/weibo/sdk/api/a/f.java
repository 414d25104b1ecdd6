package com.sina.weibo.sdk.api.a;

import android.app.Activity;
import android.content.Intent;

/**
 * STAND-IN for the Weibo SDK (not served), under the short names its callers use: Weibo is never
 * installed here, so sign-in reports an error and nothing is shared. This is the share API: a(Intent, e.a) reads an answer from
 * Weibo (none arrives), a() registers the app, a(Activity, i, ...) sends a request (not sent).
 */
public class f {
    public boolean a(Intent intent, e.a handler) {
        return false;
    }

    public boolean a() {
        return false;
    }

    public boolean a(Activity activity, i request, com.sina.weibo.sdk.auth.a authInfo, String token,
            com.sina.weibo.sdk.auth.c listener) {
        return false;
    }
}
