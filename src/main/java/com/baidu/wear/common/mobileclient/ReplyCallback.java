/*
 * Receives the TaskResult of a request sent by MessageManager.
 */
package com.baidu.wear.common.mobileclient;

public interface ReplyCallback<V> {
    void onResult(TaskResult<V> result);
}
