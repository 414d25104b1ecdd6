package com.baidu.wear.common.util;

import android.util.Log;

public class Logger {

    /**
     * Read once at class load; changing the log property later needs a process restart.
     */
    private static boolean debugEnabled = Log.isLoggable("BaiduApp", Log.DEBUG);

    /**
     * The tag is ignored. WARN and ERROR always pass, while VERBOSE, DEBUG and INFO pass only when
     * debugEnabled is true.
     */
    private static boolean shouldLog(String tag, int level) {
        return debugEnabled || level >= Log.WARN;
    }

    /**
     * log in DEBUG level, add thread name as prefix
     *
     * @param tag     TAG
     * @param message message
     */
    public static void logDebug(String tag, String message) {
        if (shouldLog(tag, Log.DEBUG)) {
            message = Thread.currentThread().getName() + " : " + message;
            Log.d(tag, message);
        }
    }

    /**
     * log in DEBUG level
     *
     * @param tag     TAG
     * @param message message
     * @param tr      Throwable
     */
    public static void logDebugWithThrowable(String tag, String message, Throwable tr) {
        if (shouldLog(tag, Log.DEBUG)) {
            message = Thread.currentThread().getName() + " : " + message;
            Log.d(tag, message, tr);
        }
    }

    /**
     * log in VERBOSE level, add thread name as prefix
     *
     * @param tag     TAG
     * @param message message
     */
    public static void logVerbose(String tag, String message) {
        if (shouldLog(tag, Log.VERBOSE)) {
            message = Thread.currentThread().getName() + " : " + message;
            Log.v(tag, message);
        }
    }

    /**
     * log in INFO level, add thread name as prefix
     *
     * @param tag     TAG
     * @param message message
     */
    public static void logInfo(String tag, String message) {
        if (shouldLog(tag, Log.INFO)) {
            message = Thread.currentThread().getName() + " : " + message;
            Log.i(tag, message);
        }
    }
    /**
     * Always logged, with the thread name as prefix.
     */
    public static void logWarning(String tag, String message) {
        if (shouldLog(tag, Log.WARN)) {
            message = Thread.currentThread().getName() + " : " + message;
            Log.w(tag, message);
        }
    }

    /**
     * log in WARNING level
     *
     * @param tag     TAG
     * @param message message
     * @param tr      Throwable
     */
    public static void logWarningWithThrowable(String tag, String message, Throwable tr) {
        if (shouldLog(tag, Log.WARN)) {
            message = Thread.currentThread().getName() + " : " + message;
            Log.w(tag, message, tr);
        }
    }

    /**
     * log in ERROR level, add thread name as prefix
     *
     * @param tag     TAG
     * @param message message
     */
    public static void logError(String tag, String message) {
        if (shouldLog(tag, Log.ERROR)) {
            message = Thread.currentThread().getName() + " : " + message;
            Log.e(tag, message);
        }
    }

    /**
     * log in ERROR level
     *
     * @param tag     TAG
     * @param message message
     * @param tr      Throwable
     */
    public static void logErrorWithThrowable(String tag, String message, Throwable tr) {
        if (shouldLog(tag, Log.ERROR)) {
            message = Thread.currentThread().getName() + " : " + message;
            Log.e(tag, message, tr);
        }
    }
}
