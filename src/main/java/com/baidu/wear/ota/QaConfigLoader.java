/*
 * Loads QA overrides from watch_config.ini in the app's files folder into static fields that
 * OTAService reads: the update server URL and, for local-file mode, the package path and MD5. A
 * missing file, unknown keys and lines without "=" leave the defaults as they are.
 */
package com.baidu.wear.ota;

import android.content.Context;

import com.baidu.wear.common.util.Logger;
import com.baidu.wear.ota.util.OtaLog;

import java.io.File;
import java.io.FileInputStream;

/**
 * Values apply only to OTAService reads made after run has set them.
 */
public class QaConfigLoader implements Runnable {

    public static String updateUrl = "http://wearupdate.example/watch/checkupdate";
    public static boolean updateFromSdcard = false;
    public static String sdcardFilePath = "";
    public static String sdcardFileMd5 = "";

    private final Context context;

    public QaConfigLoader(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        byte[] buffer = null;

        try {
            // The app's own files folder: shared storage would let any app choose the update server.
            String sdcardPath = String.valueOf(context.getFilesDir());
            File file = new File(sdcardPath + "/watch_config.ini");
            if (file.exists()) {
                OtaLog.logDebug("Constants", "QA Config file exist");
                FileInputStream fis = new FileInputStream(sdcardPath + "/watch_config.ini");
                // The whole file is read in one call into a buffer sized by available(); an empty
                // file leaves buffer null, so nothing is parsed.
                if (fis.available() > 0) {
                    buffer = new byte[fis.available()];
                    fis.read(buffer);
                }
                if (fis != null) {
                    fis.close();
                }
                if (null != buffer) {
                    String config = new String(buffer);
                    // Splits on LF or CRLF line endings.
                    String[] configArray = config.split("\r?\n");
                    for (String s : configArray) {
                        // lines without a key/value separator are skipped
                        int separator = s.indexOf("=");
                        if (separator < 0) {
                            continue;
                        }
                        // Splits at the first "=", so the line "A=b=c" gives key "A" and value
                        // "b=c"; keys must match exactly, untrimmed.
                        String key = s.substring(0, separator);
                        String value = s.substring(separator + 1);
                        if (key.equals("OTA_URL")) {
                            updateUrl = value;
                            OtaLog.logDebug("Constants", "QA Config OTA_REQUEST_URL:" + value);
                        } else if (key.equals("UPDATE_FROM_SDCARD")) {
                            // Only this value is trimmed; parseBoolean accepts "true" in any case
                            // and treats anything else as false. The other values keep surrounding
                            // spaces.
                            updateFromSdcard = Boolean.parseBoolean(value.trim());
                            OtaLog.logDebug("Constants", "QA Config CONFIG_UPDATE_FROM_SDCARD");
                        } else if (key.equals("SDCARD_FILE_PATH")) {
                            sdcardFilePath = value;
                            OtaLog.logDebug("Constants", "QA Config CONFIG_SDCARD_FILE_PATH:" + value);
                        } else if (key.equals("SDCARD_FILE_MD5")) {
                            sdcardFileMd5 = value;
                            OtaLog.logDebug("Constants", "QA Config CONFIG_SDCARD_FILE_MD5:" + value);
                        }
                    }
                }
            } else {
                OtaLog.logDebug("Constants", "QA Config not exist");
            }
        } catch (Exception e) {
            // Any exception is logged, and fields set before it keep their new values.
            Logger.logWarningWithThrowable("Constants", "exception error", e);
        }
    }
}
