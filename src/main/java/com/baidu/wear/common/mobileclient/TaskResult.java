/*
 * Holds a reply's outcome: status 0 means success with a value, and any other status means failure
 * with a wrapped exception. get() returns the value or throws, and getException lets a caller
 * inspect a failure without triggering the throw.
 */
package com.baidu.wear.common.mobileclient;

import android.os.RemoteException;

public class TaskResult<V> implements ResultSupplier<V> {

    private int status;
    private WearableException exception;
    private V value;

    public boolean isSuccess() {
        return status == 0;
    }

    public TaskResult(V value) {
        this.value = value;
        status = 0;
    }

    /**
     * The given exception is always wrapped, even when it is null, so get() on a failed result
     * throws this wrapper.
     */
    public TaskResult(int status, Exception exception) {
        this.status = status;
        this.exception = new WearableException(exception);
    }

    @Override
    public V get() throws RemoteException, WearableException {
        if (isSuccess()) {
            return value;
        } else {
            if (exception == null) {
                exception = new WearableException(new NullPointerException());
            }
            throw exception;
        }
    }

    /**
     * Null for results built with the value constructor.
     */
    public WearableException getException() {
        return exception;
    }
}
