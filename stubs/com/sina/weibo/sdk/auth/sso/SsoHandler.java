package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * STAND-IN for the Weibo SDK (not served), under the short names its callers use: Weibo is never
 * installed here, so sign-in reports an error and nothing is shared. This starts sign-in through the Weibo app.
 */
public class SsoHandler {
    public SsoHandler(Activity activity, com.sina.weibo.sdk.auth.a authInfo) {
    }

    public void a(com.sina.weibo.sdk.auth.c listener) {
        listener.a(new WeiboException("微博未安装"));
    }

    /** Hands on the sign-in screen's result; none comes back here. */
    public void a(int requestCode, int resultCode, android.content.Intent data) {
    }
}
