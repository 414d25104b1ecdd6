package com.baidu.sapi2.utils;

import android.util.Log;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: its log.
 */
public final class L {
    private L() {
    }

    public static void d(Object... messages) {
        StringBuilder sb = new StringBuilder();
        for (Object message : messages) {
            sb.append(message);
        }
        Log.d("Sapi", sb.toString());
    }

    public static void e(String message) {
        Log.e("Sapi", message);
    }

    public static void e(Throwable throwable) {
        Log.e("Sapi", String.valueOf(throwable), throwable);
    }
}
