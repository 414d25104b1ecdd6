/*
 * Records how a connection attempt ended as an error code plus an optional PendingIntent.
 * isSuccess is true only for code 0, and RESULT_SUCCESS is a shared success value with no
 * resolution.
 */
package org.norreria.wear.ows.common;

import android.app.PendingIntent;

/**
 * How an attempt to connect to the wearable service ended.
 */
public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final ConnectionResult RESULT_SUCCESS = new ConnectionResult(SUCCESS, null);

    private final int errorCode;
    /**
     * Null in RESULT_SUCCESS, where there is nothing to resolve.
     */
    private final PendingIntent resolution;

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public PendingIntent getResolution() {
        return resolution;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + ", resolution=" + resolution + "}";
    }
}
