/*
 * Static logging front end that sends each message to the Android log under one fixed tag, with
 * the caller's tag put in front of the message. Each level method first asks Log.isLoggable about
 * that fixed tag and level; when the level is off it does nothing and returns 0, otherwise it
 * returns the Log call's result. When fileLoggingEnabled is set, the same message is also stamped
 * with the time and handed to the FileLogger singleton, which gets default settings on first use
 * if it has none.
 */
package org.norreria.wear.ows.entity;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.norreria.wear.ows.log.FileLogger;

public class OwsLogger {
    private static final String LOG_TAG = "OpenWearableService";
    /**
     * Gates only the file copy of each message; output to the Android log does not depend on it.
     */
    private static boolean fileLoggingEnabled = false;
    /**
     * Shared by every writeToFile call to stamp lines as year-month-day hours:minutes:seconds.
     */
    @SuppressLint("SimpleDateFormat") private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static int verbose(String tag, String msg) {
        int rc = 0;
        if (isVerboseEnabled()) {
            if (fileLoggingEnabled) {
                writeToFile("V", LOG_TAG + ":" + tag, msg);
            }
            rc = Log.v(LOG_TAG, tag + ":" + msg);
        }
        return rc;
    }

    public static int warnWithThrowable(String tag, String msg, Throwable throwable) {
        int rc = 0;
        if (isWarnEnabled()) {
            if (fileLoggingEnabled) {
                writeToFile("W", LOG_TAG + ":" + tag, msg + "\n" + stackTraceToString(throwable));
            }
            rc = Log.w(LOG_TAG, tag + ":" + msg + "\n" + stackTraceToString(throwable));
        }
        return rc;
    }

    public static String stackTraceToString(Throwable throwable) {
        // A null throwable gives an empty string, so the throwable variants log just the message
        // followed by a newline.
        if (throwable == null) {
            return "";
        }

        // no stack trace when an UnknownHostException is in the cause chain
        Throwable current = throwable;
        // Walks the whole cause chain, so an UnknownHostException at any depth drops the entire
        // trace, not just that link.
        while (current != null) {
            if (current instanceof UnknownHostException) {
                return "";
            }
            current = current.getCause();
        }

        final StringWriter writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);

        return writer.toString();
    }

    private static void writeToFile(String level, String tag, String msg) {
        // An exception while configuring or queueing is written to the Android log and swallowed,
        // so it does not reach the caller.
        try {
            initFileLogger();
            Date date = new Date();
            // A line is laid out as timestamp, level letter, combined tag, colon, then the
            // message.
            String line = dateFormat.format(date) + " " + level + " " + tag + ": " + msg;
            FileLogger.getInstance().write(line);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    public static boolean isVerboseEnabled() {
        return isLoggable(Log.VERBOSE);
    }

    /**
     * Checks the fixed service tag rather than the caller's tag, so one setting controls output
     * for every caller.
     */
    public static boolean isLoggable(int level) {
        return Log.isLoggable(LOG_TAG, level);
    }

    public static int debug(String tag, String msg) {
        int rc = 0;
        if (isDebugEnabled()) {
            if (fileLoggingEnabled) {
                writeToFile("D", LOG_TAG + ":" + tag, msg);
            }
            rc = Log.d(LOG_TAG, tag + ":" + msg);
        }
        return rc;
    }

    public static int errorWithThrowable(String tag, String msg, Throwable throwable) {
        int rc = 0;
        if (isErrorEnabled()) {
            if (fileLoggingEnabled) {
                writeToFile("E", LOG_TAG + ":" + tag, msg + "\n" + stackTraceToString(throwable));
            }
            rc = Log.e(LOG_TAG, tag + ":" + msg + "\n" + stackTraceToString(throwable));
        }
        return rc;
    }

    public static boolean isDebugEnabled() {
        return isLoggable(Log.DEBUG);
    }

    public static int warn(String tag, String msg) {
        int rc = 0;
        if (isWarnEnabled()) {
            if (fileLoggingEnabled) {
                writeToFile("W", LOG_TAG + ":" + tag, msg);
            }
            rc = Log.w(LOG_TAG, tag + ":" + msg);
        }
        return rc;
    }

    public static boolean isWarnEnabled() {
        return isLoggable(Log.WARN);
    }

    public static int error(String tag, String msg) {
        int rc = 0;
        if (isErrorEnabled()) {
            if (fileLoggingEnabled) {
                writeToFile("E", LOG_TAG + ":" + tag, msg);
            }
            rc = Log.e(LOG_TAG, tag + ":" + msg);
        }
        return rc;
    }

    public static boolean isErrorEnabled() {
        return isLoggable(Log.ERROR);
    }

    @SuppressLint("SdCardPath")
    private static void initFileLogger() {
        // Installs these defaults only while the FileLogger has no config, so a config set earlier
        // is kept; 5 * 1024 * 1024 is 5,242,880 bytes per file.
        boolean enableFileLogger = FileLogger.getInstance().isConfigured();
        if (!enableFileLogger) {
            FileLogger.Config config = new FileLogger.Config()
                    .setLevel(10)
                    .setMaxSize(5 * 1024 * 1024)
                    .setDir("/sdcard/OWSLOG")
                    .setPrefix("ows.log.");
            FileLogger.getInstance().setConfig(config);
        }
    }
}
