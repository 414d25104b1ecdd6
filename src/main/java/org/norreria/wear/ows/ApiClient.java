/*
 * Connects an app to the wearable service through a ServiceClient and keeps calls that arrive
 * before the connection is up. Builder collects the context, the listeners and at least one Api,
 * and build creates the client. connect starts the attempt; a successful step asks for the remote
 * service. The onConnected callback given to the ServiceClient first runs every waiting operation
 * and then tells the app's listeners. A failed connection or a disconnect fails the waiting
 * operations instead, and the pending list is the one state they share, guarded by its own lock.
 */
package org.norreria.wear.ows;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.norreria.wear.ows.common.ConnectionResult;
import org.norreria.wear.ows.common.Scope;
import org.norreria.wear.ows.common.Status;
import org.norreria.wear.ows.common.api.Api;
import org.norreria.wear.ows.entity.OwsLogger;
import org.norreria.wear.ows.internal.ApiOperation;
import org.norreria.wear.ows.internal.ServiceClient;

/**
 * The connection of an app to the wearable service. Calls made before it is connected wait and
 * run once it is; when it fails to connect they fail with its error.
 */
public class ApiClient {
    private static final String TAG = "ApiClient";

    private final ServiceClient serviceClient;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    /**
     * Guarded by synchronizing on itself; enqueue adds to it and takePending drains it.
     */
    private final List<ApiOperation<?>> pending = new ArrayList<ApiOperation<?>>();
    private final Looper looper;

    private ApiClient(Builder builder) {
        // The main looper of the builder's context, handed to the ServiceClient and returned by
        // getLooper.
        this.looper = builder.context.getMainLooper();
        this.connectionCallbacks = builder.connectionCallbacks;
        this.failedListeners = builder.failedListeners;
        this.serviceClient = new ServiceClient(builder.context, looper, new ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle connectionHint) {
                // Waiting operations run before the app's listeners hear of the connection, so
                // calls queued earlier go out first.
                runPending();
                for (ConnectionCallbacks callbacks : connectionCallbacks) {
                    callbacks.onConnected(connectionHint);
                }
            }

            @Override
            public void onConnectionSuspended(int cause) {
                for (ConnectionCallbacks callbacks : connectionCallbacks) {
                    callbacks.onConnectionSuspended(cause);
                }
            }
        }, new OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult result) {
                ApiClient.this.onConnectionFailed(result);
            }
        });
    }

    public Looper getLooper() {
        return looper;
    }

    public void connect() {
        serviceClient.connect(new ConnectionProgressListener() {
            @Override
            public void onConnectionResult(ConnectionResult result) {
                // Only a successful step goes on to ask for the remote service, with no scopes; a
                // failed one fails the waiting operations at once.
                if (result.isSuccess()) {
                    serviceClient.getRemoteService(Collections.<Scope>emptySet());
                } else {
                    onConnectionFailed(result);
                }
            }
        });
    }

    /** Connects again unless connected or connecting. */
    public void reconnect() {
        // Keeps a second connection attempt from starting while one is already up or under way.
        if (!isConnected() && !isConnecting()) {
            connect();
        }
    }

    public void disconnect() {
        serviceClient.disconnect();
        // Waiting operations fail with status 16 so their callers are not left waiting on a
        // connection that was dropped.
        failPending(new Status(16));
    }

    public boolean isConnected() {
        return serviceClient.isConnected();
    }

    public boolean isConnecting() {
        return serviceClient.isConnecting();
    }

    /** Runs the operation now when connected, else once connected. */
    public <A extends ApiOperation<?>> A enqueue(A operation) {
        // The check and the add use the same lock as takePending, so an add cannot interleave with
        // a drain; the run itself happens outside the lock.
        synchronized (pending) {
            if (!isConnected()) {
                pending.add(operation);
                return operation;
            }
        }
        run(operation);
        return operation;
    }

    private void run(ApiOperation<?> operation) {
        try {
            operation.run(serviceClient);
        } catch (RemoteException e) {
            OwsLogger.warnWithThrowable(TAG, "remote call failed", e);
            // A failed remote call fails only this operation, with status 8; other operations are
            // not affected.
            operation.fail(new Status(8));
        }
    }

    private List<ApiOperation<?>> takePending() {
        synchronized (pending) {
            // Copies and clears under the lock, then the caller runs or fails each one without
            // holding it, so each operation is taken exactly once.
            List<ApiOperation<?>> operations = new ArrayList<ApiOperation<?>>(pending);
            pending.clear();
            return operations;
        }
    }

    private void runPending() {
        for (ApiOperation<?> operation : takePending()) {
            run(operation);
        }
    }

    private void failPending(Status status) {
        for (ApiOperation<?> operation : takePending()) {
            operation.fail(status);
        }
    }

    private void onConnectionFailed(ConnectionResult result) {
        // The connection's error code becomes the status of each waiting operation, and this
        // happens before the failure listeners are told.
        failPending(new Status(result.getErrorCode()));
        for (OnConnectionFailedListener listener : failedListeners) {
            listener.onConnectionFailed(result);
        }
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /** Told how each step of a connection attempt ends. */
    public interface ConnectionProgressListener {
        void onConnectionResult(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
        private final List<Api> apis = new ArrayList<Api>();

        public Builder(Context context) {
            // Falls back to the given context when it has no application context.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public ApiClient build() {
            // A client with no API is refused here.
            if (apis.isEmpty()) {
                throw new IllegalStateException("must call addApi() to add at least one API");
            }
            return new ApiClient(this);
        }
    }
}
