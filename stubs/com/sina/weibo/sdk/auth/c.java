package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * STAND-IN for the Weibo SDK (not served), under the short names its callers use: Weibo is never
 * installed here, so sign-in reports an error and nothing is shared. This hears how sign-in ends: a(Bundle) signed in, a()
 * cancelled, a(WeiboException) failed.
 */
public interface c {
    void a(Bundle values);

    void a();

    void a(WeiboException e);
}
