/*
 * Routes all wallet logging to Logger under the single tag "wallet", prefixing each message with a
 * space, the caller's tag and an arrow, so wallet lines can be filtered by one tag.
 */
package com.baidu.wear.wallet;

import com.baidu.wear.common.util.Logger;

class WalletLog {

    public static void logInfo(String tag, String msg) {
        Logger.logDebug("wallet", " " + tag + "-> " + msg);
    }

    public static void logError(String tag, String msg) {
        Logger.logError("wallet", " " + tag + "-> " + msg);
    }

    public static void logException(String tag, String msg, Throwable tr) {
        Logger.logErrorWithThrowable("wallet", " " + tag + "-> " + msg, tr);
    }

    public static void logWarn(String tag, String msg) {
        Logger.logWarning("wallet", " " + tag + "-> " + msg);
    }

}
