/*
 * Async data callback; supplier get() returns the value or throws.
 */
package com.baidu.wear.common.mobileclient;

public interface DataResultCallback<V> {
    void onResult(ResultSupplier<V> result);
}
