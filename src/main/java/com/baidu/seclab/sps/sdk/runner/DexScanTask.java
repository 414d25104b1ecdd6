package com.baidu.seclab.sps.sdk.runner;

import android.content.Context;

import com.baidu.seclab.sps.sdk.SafePayFactory;
import com.baidu.seclab.sps.sdk.ScanCallback;

import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * Scans the protected dex files (the app's own code when none are given): one that can't be read
 * as an archive of dex code is a risk.
 */
public class DexScanTask extends FileScanTask {
    public DexScanTask(Context context, ScanCallback callback, SafePayFactory factory, List files) {
        super(context, callback, factory, files == null || files.isEmpty()
                ? Collections.singletonList(context.getPackageCodePath()) : files);
    }

    @Override
    protected boolean atRisk(String path) {
        try {
            ZipFile zip = new ZipFile(path);
            boolean dex = zip.getEntry("classes.dex") != null;
            zip.close();
            return !dex;
        } catch (Exception e) {
            return true;
        }
    }
}
