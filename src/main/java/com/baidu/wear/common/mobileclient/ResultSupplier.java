/*
 * Deferred result: returns the value or throws the stored failure.
 */
package com.baidu.wear.common.mobileclient;

import android.os.RemoteException;

public interface ResultSupplier<V> {
    V get() throws RemoteException, WearableException;
}
