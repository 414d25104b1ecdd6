/*
 * Links one API call to its caller. The subclass makes the remote call in deliverResult, and the
 * service's answer arrives through complete. Complete stores the result, releases await and posts
 * any callback to the client looper's handler. The latch and the result field are shared by these
 * paths. The first completion wins; later ones are ignored, including the failures that await
 * produces when a wait times out or is interrupted.
 */
package org.norreria.wear.ows.internal;

import android.os.Handler;
import android.os.RemoteException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.norreria.wear.ows.ApiClient;
import org.norreria.wear.ows.common.ApiCallbacks;
import org.norreria.wear.ows.common.PendingResult;
import org.norreria.wear.ows.common.Result;
import org.norreria.wear.ows.common.ResultCallback;
import org.norreria.wear.ows.common.Status;
import org.norreria.wear.ows.common.tasks.TaskCompleter;

/**
 * One call of an API: the pending result its caller holds, and the completer its response
 * callback completes. The result is set once; a result callback runs on the client's looper.
 */
public abstract class ApiOperation<R extends Result> implements PendingResult<R>, TaskCompleter<R> {
    private final Handler handler;
    private final CountDownLatch latch = new CountDownLatch(1);
    private R result;
    private ResultCallback<R> callback;
    private boolean canceled;

    protected ApiOperation(ApiClient client) {
        // Callbacks are posted to this handler, so they run on the client looper's thread rather
        // than on the thread that completed the operation.
        this.handler = new Handler(client.getLooper());
    }

    /** Makes the remote call on the connected service client. */
    protected abstract void deliverResult(ApiCallbacks.Callback callback) throws RemoteException;

    /** The result to give when the call cannot be made or does not answer. */
    public abstract R createFailedResult(Status status);

    public void run(ServiceClient client) throws RemoteException {
        deliverResult(client);
    }

    public void fail(Status status) {
        complete(createFailedResult(status));
    }

    @Override
    public void complete(R value) {
        final ResultCallback<R> target;
        synchronized (this) {
            // A second completion, such as a late answer after a timed-out wait, returns here, so
            // the stored result does not change once it is set.
            if (result != null) {
                return;
            }
            result = value;
            // If the operation was cancelled before it completed, no callback runs, but the result
            // is still stored and await still returns it.
            target = canceled ? null : callback;
        }
        latch.countDown();
        if (target != null) {
            post(target, value);
        }
    }

    private void post(final ResultCallback<R> target, final R value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onResult(value);
            }
        });
    }

    @Override
    public R await() {
        try {
            latch.await();
        } catch (InterruptedException e) {
            fail(new Status(15));
        }
        return result;
    }

    @Override
    public R await(long time, TimeUnit unit) {
        try {
            // When the wait runs out, fail completes the operation itself, so await returns a
            // failed result instead of null. If the real answer arrived just before, fail is
            // ignored and that answer is returned.
            if (!latch.await(time, unit)) {
                fail(new Status(14));
            }
        } catch (InterruptedException e) {
            fail(new Status(15));
        }
        return result;
    }

    @Override
    public void setResultCallback(ResultCallback<R> resultCallback) {
        R ready;
        synchronized (this) {
            callback = resultCallback;
            ready = result;
        }
        // A callback set after completion is posted at once with the stored result. One set before
        // completion waits for complete to post it.
        if (ready != null && !canceled) {
            post(resultCallback, ready);
        }
    }

    @Override
    public synchronized void cancel() {
        canceled = true;
        callback = null;
    }

    @Override
    public synchronized boolean isCanceled() {
        return canceled;
    }
}
