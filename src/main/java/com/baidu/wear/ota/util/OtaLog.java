/*
 * Thin wrappers that send every message to the shared Logger under one fixed tag, prefixing the
 * caller's tag and a colon so sources stay distinguishable.
 */
package com.baidu.wear.ota.util;

import com.baidu.wear.common.util.Logger;

public class OtaLog {
    public static void logInfo(String tag, String info) {
        Logger.logDebug("BAIDU_OTA_PHONE", tag + ": " + info);
    }

    public static void logDebug(String tag, String debug) {
        Logger.logWarning("BAIDU_OTA_PHONE", tag + ": " + debug);
    }

    public static void logError(String tag, Exception e) {
        Logger.logErrorWithThrowable("BAIDU_OTA_PHONE", tag + ":  exception occour ", e);
    }
}
