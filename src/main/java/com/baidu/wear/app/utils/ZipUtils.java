/*
 * Unpacks a zip archive by streaming its entries in order through one 8 KB buffer, creating
 * folders as it goes. Each entry's path is checked against the destination before anything is
 * written, and any I/O error, that check included, ends the unpack with a logged warning and
 * false.
 */
package com.baidu.wear.app.utils;

import com.baidu.wear.common.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Unpacks every entry of the zip file into destDir, keeping the entries' folders. Returns
     * false when the file cannot be read or an entry is damaged; what was unpacked before stays.
     */
    public static boolean unzip(String zipPath, String destDir) {
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(zipPath));
            byte[] buffer = new byte[8192];
            // The trailing separator makes the prefix test exact: with destination /d/out, a
            // target /d/out2/x does not start with /d/out/ and is refused.
            String destPath = new File(destDir).getCanonicalPath() + File.separator;
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File target = new File(destDir, entry.getName());
                // Resolving the target canonically catches names like ../x that would land outside
                // destDir.
                if (!(target.getCanonicalPath() + File.separator).startsWith(destPath)) {
                    throw new IOException("entry outside destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    FileUtils.ensureDirectory(target.getPath());
                    continue;
                }
                FileUtils.ensureDirectory(target.getParent());
                // An existing file of the same name is overwritten.
                OutputStream out = new FileOutputStream(target);
                try {
                    // read returns -1 at the end of the current entry, which ends the copy.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
            return true;
        } catch (IOException e) {
            Logger.logWarning("ZipUtils", "unzip fail: " + zipPath + ", " + e);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }
}
