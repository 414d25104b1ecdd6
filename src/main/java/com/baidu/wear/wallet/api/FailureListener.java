package com.baidu.wear.wallet.api;

/**
 * Reports a failed operation as a numeric code plus a message.
 */
public interface FailureListener {

    /**
     * called on failure
     * @param errorCode error code
     * @param message error msg
     */
    public void onFailure(int errorCode, String message);
}
