package com.baidu.seclab.sps.sdk;

import java.util.List;

/**
 * What a caller of the scan hears, on the main thread.
 */
public interface ScanNotifier {
    /** The risks found (paths), and whether the scan ended early. */
    void onSuccess(List results, boolean finished);

    void onFailure(int errorCode, String message);

    /** False stops the scan. */
    boolean onProgress(int progress, String message, int count);

    void onViewShouldAppear();

    void onViewShouldDisappear();
}
