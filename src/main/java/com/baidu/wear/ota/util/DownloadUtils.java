package com.baidu.wear.ota.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.wear.ota.OTAService;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for downloads, network state and requests.
 */
public class DownloadUtils {

    private static RequestQueue requestQueue;
    private static Map<Integer, Long> intKeyedIds = new HashMap<Integer, Long>();
    private static Map<String, Long> stringKeyedIds = new HashMap<String, Long>();

    /**
     * Created once, from the first caller's context, and reused by every later call.
     */
    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }

        return requestQueue;
    }

    public static <T> void addToRequestQueue(Context context, Request<T> req) {
        // The shared tag lets all requests added here be cancelled together with
        // RequestQueue.cancelAll("Utils").
        req.setTag("Utils");
        getRequestQueue(context).add(req);
    }

    public static boolean isNotEmpty(String text) {
        // Whitespace-only text counts as empty: "  " gives false.
        boolean isEmpty = ((text == null) || (text.trim().length() <= 0));
        return !(isEmpty);
    }

    /**
     * Get the bytes so far of a particular download
     *
     * @param context App context
     * @param downloadId The id of the download in the DownloadManager
     * @return Bytes of an active download
     */
    public static int getBytesSoFar(Context context, long downloadId) {
        int bytes_so_far = 0;

        // Returns 0 when the query yields no cursor.
        Cursor cursor = queryDownload(context, downloadId);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                bytes_so_far += getIntColumn(cursor, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            }
            cursor.close();
        }
        return bytes_so_far;
    }

    /**
     * @param context App context
     * @param downloadId The id of the download in the DownloadManager
     * @return Download status bitmask
     */
    public static int getDownloadStatus(Context context, long downloadId) {
        // 0 is not any DownloadManager STATUS_ value, so it signals that the status could not be
        // read.
        int status = 0;
        Cursor cursor = queryDownload(context, downloadId);
        if (cursor != null) {
            try {
                status = getIntColumn(cursor, DownloadManager.COLUMN_STATUS);
            } catch (Exception e) {
                OtaLog.logError("Utils", e);
            } finally {
                cursor.close();
            }
        }
        return status;
    }

    /**
     * Get the reason why a download has been completed/interrupted with DM.ERROR_X.
     *
     * @param context App context
     * @param downloadId The id of the download in the DownloadManager
     * @return DM.ERROR_XXX
     */
    public static int getDownloadReason(Context context, long downloadId) {
        int reason = 0;
        Cursor cursor = queryDownload(context, downloadId);
        if (cursor != null) {
            // The meaning depends on the status: an ERROR_ code for failed downloads, a PAUSED_
            // code for paused ones.
            if (cursor.getCount() > 0) {
                reason += getIntColumn(cursor, DownloadManager.COLUMN_REASON);
            }
            cursor.close();
        }
        return reason;
    }

    /**
     * Get the local filename of a completed file.
     *
     * @param context App context
     * @param downloadId The id of the download in the DownloadManager
     * @return local filename
     */
    public static String getLocalFilename(Context context, long downloadId) {
        // Empty string when the query yields no cursor.
        String name = "";
        Cursor cursor = queryDownload(context, downloadId);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                name = getStringColumn(cursor, DownloadManager.COLUMN_LOCAL_FILENAME);
            }
            cursor.close();
        }
        return name;
    }

    /**
     * Get a Cursor with information about a download. Set downloadid to -1 to get all downloads.
     * Cursor shouldn't be closed here since you can't iterate through the results on a closed
     * cursor.
     *
     * @param context App context
     * @param downloadId The id of the download in the DownloadManager
     * @return Cursor with information about a download. Information can be null if no
     *         download exists.
     */
    private static Cursor queryDownload(Context context, long downloadId) {
        // A downloadId of -1 means no filter, so the cursor covers every download.
        DownloadManager.Query query = new DownloadManager.Query();

        if (downloadId != -1) {
            query.setFilterById(downloadId);
        }

        final DownloadManager dm = (DownloadManager)context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = dm.query(query);
        // Positioned on the first row so the single-value readers need not move it; the caller
        // owns the cursor and must close it.
        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    private static int getIntColumn(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        return cursor.getInt(columnIndex);
    }

    private static String getStringColumn(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    /**
     * Formats the specified size.
     *
     * @param indexSize The size in bytes, as text
     * @return The formatted size in MB
     */
    public static String formatSize(String indexSize) {
        // Null or empty input gives an empty string rather than "0.0MB".
        if (indexSize == null || indexSize.isEmpty()) {
            return "";
        }
        Float fSize = new Float(0);
        try {
            // Unparseable text is logged and treated as 0, giving "0.0MB".
            fSize = Float.parseFloat(indexSize);
        } catch (NumberFormatException e) {
            OtaLog.logError("Utils", e);
        } catch (Exception e) {
            OtaLog.logError("Utils", e);
        }
        // Bytes to MB, truncated to one decimal digit, not rounded: "3000000" gives 2.861023, cut
        // to "2.8", then "2.8MB"; "1572864" gives "1.5MB".
        fSize = fSize / (1024 * 1024);
        String strSize = new BigDecimal(fSize.toString()).toPlainString();
        int decimalPointPlace = strSize.indexOf(".");
        final int shiftWidth = 2;
        // Cutting is skipped when no digit follows the point; shiftWidth 2 keeps the point plus
        // one digit.
        if (decimalPointPlace > 0 && decimalPointPlace < (strSize.length() - 1)) {
            strSize = strSize.substring(0, decimalPointPlace + shiftWidth);
        }
        strSize = strSize + "MB";
        return strSize;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            OtaLog.logDebug("Utils", "ConnectivityManager is not exsited!");
        } else {
            // Any network type in CONNECTED state counts, mobile data included.
            NetworkInfo[] netinfo = connectivity.getAllNetworkInfo();
            if (netinfo != null) {
                for (int i = 0; i < netinfo.length; i++) {
                    if (netinfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            OtaLog.logDebug("Utils", "ConnectivityManager is not exsited!");
        } else {
            NetworkInfo wiFiNetworkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wiFiNetworkInfo != null) {
                boolean connected = (wiFiNetworkInfo.getState() == NetworkInfo.State.CONNECTED);
                if (connected) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void cancelDownload(Context context, long downloadId) {
        final DownloadManager dm = (DownloadManager)context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // remove cancels a running download and deletes its file if it was already downloaded.
        dm.remove(downloadId);
    }

    /**
     * Only asks OTAService to check; the return value is always true and says nothing about
     * whether an update exists.
     */
    public static boolean checkUpdate(Context context) {
        OtaLog.logInfo("Utils", "checkUpdate");
        Intent intent = new Intent(context, OTAService.class);
        intent.setAction("com.baidu.action.ota.CHECK_UPDATE");
        context.startService(intent);
        return true;
    }

    /**
     * delete files in specified directory
     *
     * @param f the specified directory
     */
    public static void deleteAllFiles(File f) {
        if (!f.exists()) {
            OtaLog.logDebug("Utils","deleteAllFiles set wrong path");
            return;
        } else {
            File[] files = f.listFiles();
            if (files == null) {
                return;
            }
            for (File inFile : files) {
                if (inFile.isDirectory()) {
                    deleteAllFiles(inFile);
                    try {
                        inFile.delete();
                    } catch (Exception e) {

                    }
                } else if (inFile.exists()) {
                    // For a plain file listFiles returns null, so this recursive call returns at
                    // once.
                    deleteAllFiles(inFile);
                    try {
                        inFile.delete();
                    } catch (Exception e) {

                    }
                }
            }

        }
    }

}
