package com.baidu.seclab.sps.sdk;

import java.util.List;

/**
 * The safe-pay scan: checks the protected files and dex files for risks and tells its notifiers.
 */
public interface SafePay {
    void addNotifier(ScanNotifier notifier);

    void addProtectedDexFiles(List files);

    void addProtectedFiles(List files);

    void clearProtectedDexFiles();

    void clearProtectedFiles();

    void enableDemaeon(boolean enable);

    int getSafeType();

    String getVersion();

    boolean init(int mode);

    boolean isBackgroundMode();

    void release();

    void removeNotifier(ScanNotifier notifier);

    void setRunningMode(boolean backgroundMode);

    void setSafeType(int safeType);

    boolean startScan(ScanNotifier notifier);

    boolean startScan(ScanNotifier notifier, int mode);

    void stopScan();
}
