/*
 * Blocking holder for one asynchronous TaskResult: a producer calls onResult once and a consumer
 * waits in awaitResult until it does.
 */
package com.baidu.wear.common.mobileclient;

import android.os.RemoteException;

public class ResultFuture<V> implements ReplyCallback<V> {

    private TaskResult<V> result;
    private volatile boolean done = false;

    public synchronized TaskResult<V> awaitResult() throws RemoteException, WearableException {
        while (!done) {
            try {
                // Wakes every second to recheck done, and wait() releases the lock so onResult can
                // enter.
                this.wait(1000);
            } catch (InterruptedException e ) {
                // An interrupt ends the wait as a WearableException wrapping the
                // InterruptedException.
                throw new WearableException( e );
            }
        }
        return result;
    }

    @Override
    public synchronized void onResult( TaskResult<V> result) {
        // done is set under the same lock as result, so a woken waiter always sees the stored
        // result.
        done = true;
        this.result = result;
        this.notifyAll();
    }
}
