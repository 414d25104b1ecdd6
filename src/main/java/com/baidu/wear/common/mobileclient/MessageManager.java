/*
 * Runs request/reply messaging over a send call that subclasses provide. sendRequest wraps the
 * payload in a DataMap with "id", "type" and "data" fields, and a RequestTask on the executor
 * registers itself in requestTasks by id before sending. Once a send is accepted, a timeout
 * message is posted. Subclasses pass every incoming message to onMessageReceived, which completes
 * the matching task for replies and hands requests to a ReplyTask. The ReplyTask runs the
 * MessageHandler for the path's first segment and sends back a response with the same id through
 * createReply. A task completes only once: the first of reply, error or timeout removes it, and
 * later ones find nothing.
 */
package com.baidu.wear.common.mobileclient;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import com.baidu.wear.common.util.Logger;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.MessageApi;
import org.norreria.wear.ows.WearMessageEvent;
import org.norreria.wear.ows.common.PendingResult;
import org.norreria.wear.ows.common.ResultCallback;

public abstract class MessageManager {
    /**
     * Static, so ids are unique across all instances in the process; after Integer.MAX_VALUE,
     * getAndIncrement wraps to Integer.MIN_VALUE.
     */
    private static AtomicInteger sequence = new AtomicInteger();

    /**
     * Pending requests by id; guarded by its own monitor, not by lock.
     */
    SparseArray<RequestTask> requestTasks = new SparseArray<>();
    /**
     * Keyed by first path segment; one handler per key, a later add replaces it.
     */
    protected final Map<String, MessageHandler> messageHandlers = new HashMap<>();
    protected final byte[] lock = new byte[0];
    /**
     * Values written to a message's "type" field: requestType marks outgoing requests, replyType
     * marks responses.
     */
    protected byte requestType = 1;
    protected byte replyType = 2;

    ExecutorService executor = Executors.newCachedThreadPool();
    HandlerThread timeoutThread = new HandlerThread("MessageManager-timeout");
    Handler timeoutHandler;


    public MessageManager() {
        timeoutThread.start();
        // Timeout messages carry the request id in msg.what. A task that has already been
        // completed or removed is not found, so a late timeout does nothing.
        timeoutHandler = new Handler(timeoutThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                RequestTask task;
                synchronized (requestTasks) {
                    task = requestTasks.get(msg.what);
                }
                if (task != null) {
                    task.onError(new TimeoutException());
                }
            }
        };
    }

    /**
     * Used by sendRequestSync, which waits for the reply on the calling thread.
     */
    protected static void checkNotMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException(
                    "MessageManager should not be used from the application's main thread");
        }
    }

    protected static int nextSequence() {
        return sequence.getAndIncrement();
    }

    public abstract PendingResult<MessageApi.SendMessageResult> sendRpcCall(String node, String path, byte[] data);

    public void addMessageHandler(String path, MessageHandler handler) {
        synchronized (lock) {
            messageHandlers.put(path, handler);
        }
    }

    public void removeMessageHandler(String path) {
        synchronized (lock) {
            messageHandlers.remove(path);
        }
    }

    public final void sendRequest(final String node, final String path, final byte[] data, final ReplyCallback<byte[]> callback) {
        RequestTask task = new RequestTask(node, path, data, callback);
        executor.submit(task);
    }

    /**
     * Passes a ResultFuture as the callback, then returns whatever its awaitResult gives.
     */
    public final TaskResult<byte[]> sendRequestSync(String node, String path, byte[] data) throws RemoteException, WearableException {
        checkNotMainThread();
        ResultFuture<byte[]> future = new ResultFuture<>();
        sendRequest(node, path, data, future);
        return future.awaitResult();
    }

    private class RequestTask implements Runnable {

        final int sequence;
        final String node;
        final String path;
        final byte[] data;
        final ReplyCallback<byte[]> callback;

        public RequestTask(String node, String path, byte[] data2, ReplyCallback<byte[]> callback) {
            DataMap request = new DataMap();
            // Assigns the final sequence field and writes the same value as "id", which replies
            // echo back for matching.
            request.putInt("id", sequence = nextSequence());
            request.putByte("type", requestType);
            request.putByteArray("data", data2);
            this.node = node;
            this.path = path;
            // Stores the serialized DataMap envelope, not the raw payload passed in as data2.
            this.data = request.toByteArray();
            this.callback = callback;
        }

        @Override
        public void run() {
            // Registration must come before sendRpcCall so that a fast reply or a send failure can
            // find this task.
            synchronized (requestTasks) {
                requestTasks.put(sequence, RequestTask.this);
            }
            sendRpcCall(node, path, data).setResultCallback(sendListener);
        }

        void onReply(byte[] responseData) {
            synchronized (requestTasks) {
                // The identity check means only the first completion delivers; a duplicate reply,
                // error or timeout finds the entry gone and returns.
                if (requestTasks.get(sequence) != this) {
                    return;
                }
                requestTasks.remove(sequence);
            }
            // Cancels the pending timeout for this id so it cannot fire later.
            timeoutHandler.removeMessages(sequence);
            if (callback != null) {
                TaskResult<byte[]> result = new TaskResult<>(responseData);
                callback.onResult(result);
            }
        }

        void onError(Exception e) {
            synchronized (requestTasks) {
                if (requestTasks.get(sequence) != this) {
                    return;
                }
                requestTasks.remove(sequence);
            }
            timeoutHandler.removeMessages(sequence);
            if (callback != null) {
                // Errors always carry status 1, so get() on this result throws the wrapped
                // exception.
                TaskResult<byte[]> result = new TaskResult<>(1, e);
                callback.onResult(result);
            }
        }

        ResultCallback<MessageApi.SendMessageResult> sendListener = new ResultCallback<MessageApi.SendMessageResult>() {
            @Override
            public void onResult(MessageApi.SendMessageResult result) {
                try {
                    WearableConnection.checkResultOrThrow(result, "sendRpcAsync");
                    result.getRequestId();
                    // The task is matchable from run(); the 4000 ms timeout starts only after the
                    // send is accepted. A failed send goes straight to onError.
                    timeoutHandler.sendEmptyMessageDelayed(sequence, 4000L);
                } catch (Exception e) {
                    Logger.logErrorWithThrowable("RequestTask", "send error RequestTask:" + RequestTask.this, e);
                    onError(e);
                }
            }
        };


        @Override
        public String toString() {
            return String.format(Locale.getDefault(), "RequestTask{seq:%1$d,mNode:%2$s,mPath:%3$s}", sequence, node, path);
        }
    }

    protected abstract MessageApi.SendMessageResult createReply(DataMap response, WearMessageEvent event);

    protected final void onMessageReceived(WearMessageEvent event) {
        DataMap request = DataMap.fromByteArray(event.getData());
        // A message whose "type" is missing defaults to requestType and is handled as an incoming
        // request. One that fails to parse also goes to the ReplyTask path.
        if (request != null && replyType == request.getByte("type", requestType)) {
            RequestTask task;
            synchronized (requestTasks) {
                task = requestTasks.get(request.getInt("id"));
            }
            if (task != null) {
                // A missing "status" defaults to 1. So only an explicit 0 delivers data, and
                // anything else becomes an IllegalArgumentException on the waiting task.
                if (request.getInt("status", 1) == 0) {
                    task.onReply(request.getByteArray("data"));
                } else {
                    task.onError(new IllegalArgumentException("Invalid message path"));
                }
            }
        } else {
            executor.submit(new ReplyTask(event));
        }
    }

    private class ReplyTask implements Callable<Integer> {
        final WearMessageEvent message;

        public ReplyTask(WearMessageEvent message) {
            this.message = message;
        }

        @Override
        public Integer call() throws Exception {
            return handleRequest();
        }

        public Integer handleRequest() throws Exception {
            byte[] reply = null;
            // status becomes 0 only when a handler exists, "data" is present and handleMessage
            // returns normally. Every other case replies with status 1 and null data.
            int status = 1;
            DataMap request = DataMap.fromByteArray(message.getData());
            if (request != null) {
                int id = request.getInt("id");
                try {
                    MessageHandler handler;
                    synchronized (lock) {
                        // The handler is chosen by first segment, but it receives the full path.
                        // Example: "/foo/bar" picks the handler for "foo" and is called with
                        // "/foo/bar".
                        handler = messageHandlers.get(PathUtils.extractFirstSegment(message.getPath()));
                    }
                    if (handler != null) {
                        if (request.getByteArray("data") != null) {
                            reply = handler.handleMessage(message.getPath(), request.getByteArray("data"));
                            status = 0;
                        } else {
                            reply = null;
                            Logger.logWarning("ReplyTask", "data is null" + message);

                        }
                    } else {
                        reply = null;
                        Logger.logWarning("ReplyTask", "service not exist" + message);
                    }
                } catch (Exception e) {
                    // A handler exception is only logged; the reply still goes out, with status 1.
                    Logger.logDebugWithThrowable("ReplyTask", "invoke service error", e);
                }
                DataMap response = new DataMap();
                // Echoing the request id lets the sender's onMessageReceived find its RequestTask.
                response.putInt("id", id);
                response.putByte("type", replyType);
                response.putByteArray("data", reply);
                response.putInt("status", status);
                MessageApi.SendMessageResult content = createReply(response, message);
                return content.getRequestId();
            }
            // -1 means the message could not be parsed, so no response was sent.
            return -1;
        }
    }
}
