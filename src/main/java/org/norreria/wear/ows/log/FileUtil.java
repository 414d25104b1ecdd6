/*
 * Helpers for the file logger: one appends a UTF-8 line to a file, the other joins a directory and
 * a file name.
 */
package org.norreria.wear.ows.log;

import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class FileUtil {

    public static void appendLine(String filePath, String line) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(line)) {
            return;
        }
        PrintWriter printWriter = null;
        try {
            // Opens the file in append mode on each call and closes it in finally; an IOException
            // is printed and dropped, so that line is lost.
            printWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath, true), "UTF-8")));
            printWriter.println(line);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
        }
    }

    public static String joinPath(String parent, String child) {
        if (!TextUtils.isEmpty(parent) && !TextUtils.isEmpty(child)) {
            // Avoids a doubled separator, so /logs/ and a.log or /logs and a.log both give
            // /logs/a.log. If either part is empty, parent comes back unchanged.
            if (parent.endsWith(File.separator)) {
                parent = parent + child;
            } else {
                parent = parent + File.separator + child;
            }
        }

        return parent;
    }
}
