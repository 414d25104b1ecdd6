/*
 * Appends text lines to size-limited files in a configured directory, on one background thread.
 * setConfig must be called before write, which otherwise returns false. write queues the line on a
 * single-thread executor, which keeps lines in the order they were submitted. appendLine then
 * creates the directory if needed and starts a new file when the current one would grow past
 * maxSize.
 */
package org.norreria.wear.ows.log;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.nio.charset.Charset;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.norreria.wear.ows.entity.Preconditions;

public class FileLogger {
    private final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Is null until the first append, and is replaced whenever the next line would push it past
     * the size limit.
     */
    private static File currentFile;
    private Config config;

    public static class Config {
        //文件日志的等级
        public int level;
        //文件日志的大小
        public long maxSize;
        //文件日志的存储目录
        public String dir;
        //文件前缀
        public String prefix;

        public Config setLevel(int level) {
            // A level above 20 throws IllegalArgumentException; no lower bound is checked.
            Preconditions.checkArgument(level <= 20, "file max level 20.");
            this.level = level;
            return this;
        }

        public Config setMaxSize(long maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Config setDir(String dir) {
            this.dir = dir;
            return this;
        }

        public Config setPrefix(String prefix) {
            this.prefix = prefix;
            return this;
        }
    }

    private static final FileLogger instance =new FileLogger();

    public static FileLogger getInstance() {
        return instance;
    }

    private void appendLine(String filePath, int priority, long fileLength, String line) {
        if (TextUtils.isEmpty(line) || line.getBytes(Charset.forName("UTF-8")) == null || line.getBytes(Charset.forName("UTF-8")).length <= 0
                || TextUtils.isEmpty(filePath)) {
            Log.w("FileLogger", "line: " + line + ", filePath: " + filePath);
            return;
        }

        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Counts only the UTF-8 bytes of the line; the separator that println adds later is not
        // included.
        int needAppend = line.getBytes(Charset.forName("UTF-8")).length;

        // With maxSize 5,242,880, a file at 5,242,800 bytes plus a 100-byte line gives 5,242,900,
        // which is over the limit, so a new file named prefix plus milliseconds since boot is
        // started.
        if (currentFile == null || currentFile.length() + needAppend > fileLength) {
            currentFile = new File(FileUtil.joinPath(filePath, config.prefix + SystemClock.elapsedRealtime()));
        }
        FileUtil.appendLine(currentFile.getAbsolutePath(), line);
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    /**
     * 异步写入一行文件日志
     *
     * @return <code>true</code> 已提交写入 <code>false</code> 尚未配置
     * @see #setConfig(Config) 必须先调用
     */

    public boolean write(final String line) {
        if (config == null) {
            Log.w("FileLogger", "please call init first");
            return false;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                appendLine(config.dir, config.level, config.maxSize, line);
            }
        });
        return true;
    }

    public boolean isConfigured() {
        if (config == null) {
            return false;
        }
        return true;
    }
}
