/*
 * Writes an exception's message and stack trace to the error log under the NumberQuery tag.
 */
package com.baidu.query;

import android.util.Log;

public class ErrorLogger {
    private static final String TAG = "NumberQuery";

    public static void logException(Exception e) {
        Log.e(TAG, e.getMessage(), e);
    }
}
