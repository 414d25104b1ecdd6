/*
 * Static helpers for file paths: creating directories and files, recursive deletion, canonical and
 * parent path lookup, and reading a whole file as text. Most path-string methods return false or
 * null for null or empty input. createFile uses getParentOfPath and prepareDirectoryReset to make
 * the parent directory before it creates the file.
 */
package com.baidu.wear.app.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

import com.baidu.wear.common.util.Logger;

public class FileUtils {

    /**
     * 确保目录存在，不在则创建
     */
    public static boolean ensureDirectory(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return false;
        }
        File file = new File(dirPath);
        if (file.exists() && file.isDirectory()) {
            return true;
        }
        // mkdirs returns false when the path exists as a plain file or cannot be created.
        return file.mkdirs();
    }

    public static boolean createFile(String filePath, boolean isReset) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        // Any existing path returns true, even a directory, and isReset is not applied to it.
        if (pathExists(filePath)) {
            return true;
        }
        // 检查文件父目录是否存在, 不存在则创建
        String fileParentPath = getParentOfPath(filePath);
        // The result is not checked; if the parent cannot be made, createNewFile fails or throws
        // and false is returned.
        prepareDirectoryReset(fileParentPath, isReset);

        boolean boo = false;
        try {
            // 创建文件
            boo = new File(filePath).createNewFile();
        } catch (Exception e) {
            Logger.logWarningWithThrowable("FileUtils", "create, ", e);
        }
        return boo;
    }

    public static boolean prepareDirectory(String incPath) {
        return prepareDirectoryReset(incPath, false);
    }

    /**
     * @param isDeleteOld 是否删除同名文件
     */
    public static boolean prepareDirectoryReset(String incPath, boolean isDeleteOld) {
        File f = new File(incPath);
        // A plain file in the way is deleted when isDeleteOld is true; otherwise the method
        // returns false at once.
        if (pathExists(incPath) && !isDirectoryPath(incPath)) {
            if (isDeleteOld) {
                deleteRecursive(f);
            } else {
                return false;
            }
        }
        try {
            f.mkdirs();
        } catch (Exception e) {
            Logger.logWarningWithThrowable("FileUtils", "mkdirs, ", e);
        }
        // True whenever the path exists after mkdirs, which already holds for an existing
        // directory.
        return fileExists(f);
    }

    public static boolean pathExists(String path) {
        return TextUtils.isEmpty(path) ? false : fileExists(new File(path));
    }

    public static boolean fileExists(File file) {
        return file == null ? false : file.exists();
    }

    public static boolean deletePath(String path) {
        return TextUtils.isEmpty(path) ? false : deleteRecursive(new File(path));
    }

    public static boolean deleteRecursive(File path) {
        boolean ret = true;
        // A missing path counts as deleted.
        if (!fileExists(path)) {
            return ret;
        }

        if (path.isFile()) {
            ret = path.delete();
            return ret;
        }

        File[] childrens = path.listFiles();
        for (int i = 0; i < childrens.length; i++) {
            File child = childrens[i];
            // &= still evaluates its right side, so the remaining children are deleted after a
            // failure and the result is the AND of all outcomes.
            ret &= deleteRecursive(child);
        }
        // A directory can be removed only once it is empty, so it is deleted after its children.
        ret &= path.delete();
        return ret;
    }

    public static String canonicalPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            try {
                // Resolves relative parts and symbolic links; on failure the input is returned
                // unchanged.
                path = new File(path).getCanonicalPath();
            } catch (Exception ex) {
                Logger.logWarningWithThrowable("FileUtils", "cleanPath, ", ex);
            }
        }
        return path;
    }

    public static final boolean isDirectoryPath(String path) {
        return !pathExists(path) ? false : new File(path).isDirectory();
    }

    public static final String getParentPath(File file) {
        return null == file ? null : file.getParent();
    }

    public static final String getParentOfPath(String path) {
        String retDir = null;
        if (!TextUtils.isEmpty(path)) {
            // Canonicalizing first gives relative names a parent: "a.txt" resolves against the
            // working directory, so its parent is that directory rather than null.
            String canonicalPath = canonicalPath(path);
            File file = new File(canonicalPath);
            retDir = getParentPath(file);
        }
        return retDir;
    }

    public static String readFileText(final File file) {
        byte[] content = null;
        if (file != null && file.exists()) {
            final ByteArrayBuffer builder = new ByteArrayBuffer(16 * 1024);
            InputStream in = null;
            try {
                in = new FileInputStream(file);

                final byte[] tmp = new byte[16 * 1024];
                int l;
                // Reads in 16 KB chunks into a buffer that grows as needed.
                while ((l = in.read(tmp)) != -1) {
                    builder.append(tmp, 0, l);
                }
            } catch (Exception e) {
                Logger.logWarningWithThrowable("FileUtils", "readFile, ", e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Logger.logWarningWithThrowable("FileUtils", "readFile, ", e);
                    }
                }
            }
            // Taken after any read error, so a failed read returns the bytes read so far.
            content = builder.toByteArray();
        }
        // Decodes with the platform default charset; a null or missing file gives null, and an
        // empty file gives an empty string.
        return content == null ? null : new String(content);
    }

}
