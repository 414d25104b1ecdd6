package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * STAND-IN for the Weibo SDK (not served), under the short names its callers use: Weibo is never
 * installed here, so sign-in reports an error and nothing is shared. This is an access token: a() valid, b() uid, c() token,
 * d() expiry time in ms; a(Bundle) reads "uid", "access_token" and "expires_in" (seconds from now).
 */
public class b {
    private String uid = "";
    private String token = "";
    private long expiresTime;

    public static b a(Bundle values) {
        b parsed = new b();
        if (values != null) {
            parsed.a(values.getString("uid", ""));
            parsed.b(values.getString("access_token", ""));
            String expiresIn = values.getString("expires_in");
            if (!TextUtils.isEmpty(expiresIn)) {
                parsed.a(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
            }
        }
        return parsed;
    }

    public boolean a() {
        return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
    }

    public String b() {
        return uid;
    }

    public String c() {
        return token;
    }

    public long d() {
        return expiresTime;
    }

    public void a(String uid) {
        this.uid = uid;
    }

    public void b(String token) {
        this.token = token;
    }

    public void a(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
