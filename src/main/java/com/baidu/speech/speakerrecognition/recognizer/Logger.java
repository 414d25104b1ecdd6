/*
 * Writes log lines to the Android log, tagged with the caller's file and line, and appends each
 * one with a timestamp to a log file when a path is set. The file alternates between the path and
 * the path with "_1", so at most two files of about 2 MB each are kept. The three-argument-free
 * methods build the tag and delegate to the two-argument ones, which do the level check.
 */
package com.baidu.speech.speakerrecognition.recognizer;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {
	private static String tag = "SpeakerRecognizer";
	/**
	 * Starts at VERBOSE, so every level passes the level check.
	 */
	private static int level = Log.VERBOSE;
	private static String logFilePath = null;
	private static int maxLogSizeMb = 2;
  private static boolean rotated = false;

	public static int getLevel() {
		return level;
	}

	public static void logVerbose(String message) {
		logVerbose(tag + "|" + getCallerLocation(), message);
	}

	public static void logDebug(String message) {
		logDebug(tag + "|" + getCallerLocation(), message);
	}
	
	public static void logError(String message) {
		logError(tag + "|" + getCallerLocation(), message);
	}

	public static void logVerbose(String tag, String message) {
		// The extra check asks the platform whether the fixed class tag is loggable at DEBUG,
		// whatever tag the caller passed.
		if (level <= Log.VERBOSE || Log.isLoggable(Logger.tag, Log.DEBUG)) {
			Log.v(tag, message);
			writeToFile(tag + "\t" + message);
		}
	}

	public static void logDebug(String tag, String message) {
		if (level <= Log.DEBUG || Log.isLoggable(Logger.tag, Log.DEBUG)) {
			Log.d(tag, message);
			writeToFile(tag + "\t" + message);
		}
	}
	
	public static void logError(String tag, String message) {
		if (level <= Log.ERROR || Log.isLoggable(Logger.tag, Log.DEBUG)) {
			Log.e(tag, message);
			writeToFile(tag + "\t" + message);
		}
	}

	private static void writeToFile(String message) {
		if (logFilePath == null) {
			return;
		}

		File file = new File(logFilePath + (rotated ? "_1" : ""));
		// At 2 * 1024 * 1024 = 2097152 bytes the target flips to the other file, which is emptied
		// first so it restarts from zero.
		if (file.length() >= maxLogSizeMb * 1024 * 1024) {
		  rotated = !rotated;
		  try {
        PrintWriter writer = new PrintWriter(logFilePath + (rotated ? "_1" : ""));
        writer.print("");
        writer.close();
      } catch (FileNotFoundException exception) {}
		}

		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(logFilePath + (rotated ? "_1" : ""), true));
			// Each line is prefixed with local time in a fixed US-locale pattern.
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.US).format(new Date());
			writer.append(time + "\t" + message + "\n");
		} catch (IOException e) {
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {}
			}
		}
	}

	private static  String getCallerLocation() {
		StackTraceElement[] stacks = new Throwable().getStackTrace();
		// Index 2 assumes a direct call from a one-argument log method. Any other call path
		// reports a different frame.
		String fileName = stacks[2].getFileName();
		int lineNumber = stacks[2].getLineNumber();
		return fileName + ':' + lineNumber;
	}
}
