/*
 * Checks paths one at a time on the thread that runs it, collecting risky ones and reporting
 * progress after each. Before each path it polls the factory's shared ScanController, and a stop
 * ends the run with the risks so far.
 */
package com.baidu.seclab.sps.sdk.runner;

import android.content.Context;

import com.baidu.seclab.sps.sdk.SafePayFactory;
import com.baidu.seclab.sps.sdk.ScanCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Scans the protected files: one that is missing, or that other apps may write, is a risk.
 */
public class FileScanTask implements Runnable {
    protected final Context context;
    protected final ScanCallback callback;
    protected final SafePayFactory factory;
    protected final List files;

    public FileScanTask(Context context, ScanCallback callback, SafePayFactory factory, List files) {
        this.context = context;
        this.callback = callback;
        this.factory = factory;
        // A null list becomes empty, so run reports an empty result at once.
        this.files = files == null ? new ArrayList() : files;
    }

    /** Whether the file at the path is at risk. */
    protected boolean atRisk(String path) {
        File file = new File(path);
        // Reads as: not a regular file, or writable yet outside the app's data directory; a
        // missing path is a risk, a writable file under dataDir is not.
        return !file.isFile() || file.canWrite() && !path.startsWith(context.getApplicationInfo().dataDir);
    }

    @Override
    public void run() {
        List risks = new ArrayList();
        for (int i = 0; i < files.size(); i++) {
            if (factory.scanController.isStopped()) {
                callback.onSuccess(risks, true);
                return;
            }
            String path = String.valueOf(files.get(i));
            if (atRisk(path))
                risks.add(path);
            // Multiplying before dividing keeps whole percentages: with three files the steps are
            // 33, 66, 100.
            callback.onProgress(100 * (i + 1) / files.size(), path, this);
            factory.incrementProgress(1);
        }
        callback.onSuccess(risks, false);
    }
}
