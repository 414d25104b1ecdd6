/*
 * Saves and loads values of type b in the "com_weibo_sdk_android" preferences file under the keys
 * uid, access_token and expires_in.
 */
package com.baidu.wear.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.b;

public class WeiboTokenStore {
	
    public static void saveToken(Context context, b weiboToken) {
        // A null context or a null object leaves the stored values untouched.
        if (context != null && weiboToken != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("com_weibo_sdk_android",
                    Context.MODE_APPEND).edit();
            editor.putString("uid", weiboToken.b());

            editor.putString("access_token", weiboToken.c());

            editor.putLong("expires_in", weiboToken.d());
            editor.commit();
        }
    }

    public static b loadToken(Context context) {
        if (context == null){
            return null;
        }
        // Missing keys load as empty strings and 0, so a new object is returned even when nothing
        // was saved; only a null context gives null.
        b lToken = new b();
        SharedPreferences prefs = context.getSharedPreferences("com_weibo_sdk_android",
                Context.MODE_APPEND);
        lToken.a(prefs.getString("uid",""));
        lToken.b(prefs.getString("access_token", ""));
        lToken.a(prefs.getLong("expires_in", 0));
        return lToken;
    }
}
