package com.baidu.seclab.sps.sdk;

import java.util.List;

/**
 * What a scan task reports, on its worker thread.
 */
public interface ScanCallback {
    void onFailure(int errorCode, String message);

    void onSuccess(List results, boolean finished);

    boolean onProgress(int progress, String message, Object task);
}
