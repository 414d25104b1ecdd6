/*
 * Thin wrappers that send every message to the shared Logger under the single tag "notification",
 * folding the caller's tag into the text as " tag-> message"; e.g. tag "A" and message "b" log "
 * A-> b".
 */
package com.baidu.wear.common.stream;

import com.baidu.wear.common.util.Logger;

public class StreamLog {

    public static void logInfo (String tag, String string ) {
        Logger.logDebug("notification",  " " + tag + "-> " + string);
    }
    
    public static void logError (String tag, String string ) {
        Logger.logError("notification",  " " + tag + "-> " + string);
    }

    public static void logWarning(String tag, String string, Throwable throwable) {
        Logger.logErrorWithThrowable("notification", " " + tag + "-> " + string, throwable);
    }
    
    public static void logDebug(String tag, String string) {
        Logger.logWarning("notification", " " + tag + "-> " + string);
    }
    
    public static void logException(String tag, String string, Throwable throwable) {
        Logger.logWarningWithThrowable("notification", " " + tag + "-> " + string, throwable);
    }



}
