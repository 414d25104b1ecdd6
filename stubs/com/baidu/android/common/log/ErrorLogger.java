package com.baidu.android.common.log;

import android.util.Log;

/**
 * STAND-IN for the error log of the com.baidu.android.common SDK (not served): errors go to the
 * device log.
 */
public class ErrorLogger {
    public static void logError(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
