/*
 * Reads and writes strings in one private SharedPreferences file whose name is computed once from
 * a fixed string by a library call.
 */
package com.baidu.speech.speakerrecognition.utility;

import android.content.Context;
import android.content.SharedPreferences;

final class PrefsStore {
    private static final String prefsName = com.baidu.android.common.d.c.a("bdttssetting".getBytes(), false);

    public static String getPref(Context context, String key, String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    public static void setPref(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // commit() writes synchronously, so the value is stored before this returns.
        sp.edit().putString(key, value).commit();
    }
    
}
