/*
 * Turns each connection configuration request into an operation and hands it to the client's
 * enqueue. When the operation runs, it casts the callback it receives to ServiceClient and calls
 * the matching service method, passing itself so that the answer completes it. Requests answered
 * only with a status share StatusOperation. getConfigurations builds its own operation so that its
 * result can carry the configurations.
 */
package org.norreria.wear.ows.internal;

import android.os.RemoteException;
import org.norreria.wear.ows.ApiClient;
import org.norreria.wear.ows.common.ApiCallbacks;
import org.norreria.wear.ows.common.PendingResult;
import org.norreria.wear.ows.common.Status;
import org.norreria.wear.ows.connection.ConnectionApi;
import org.norreria.wear.ows.extension.ConfigApi;

/**
 * The connection configurations of the wearable service, one request each.
 */
public final class OwsClientImpl implements ConnectionApi {

    /** A call that answers with a plain status. */
    private abstract static class StatusOperation extends ApiOperation<Status> {
        StatusOperation(ApiClient client) {
            super(client);
        }

        /**
         * Each subclass makes exactly one service call here. Because deliverResult casts its
         * callback, anything other than a ServiceClient throws a ClassCastException.
         */
        abstract void callService(ServiceClient serviceClient) throws RemoteException;

        @Override
        protected void deliverResult(ApiCallbacks.Callback callback) throws RemoteException {
            callService((ServiceClient) callback);
        }

        @Override
        public Status createFailedResult(Status status) {
            // The failure status is itself the result, so a failed call and a service answer both
            // reach the caller as a plain Status.
            return status;
        }
    }

    @Override
    public PendingResult<GetConfigurationsResult> getConfigurations(ApiClient client) {
        return client.enqueue(new ApiOperation<GetConfigurationsResult>(client) {
            @Override
            protected void deliverResult(ApiCallbacks.Callback callback) throws RemoteException {
                ((ServiceClient) callback).getConfigs(this);
            }

            @Override
            public GetConfigurationsResult createFailedResult(Status status) {
                // A failed fetch carries no configurations, and getConfigurations on this result
                // returns null.
                return new ConnectionsResult(status, null);
            }
        });
    }

    @Override
    public PendingResult<Status> putConfiguration(ApiClient client, final ConnectionConfiguration configuration) {
        return client.enqueue(new StatusOperation(client) {
            @Override
            void callService(ServiceClient serviceClient) throws RemoteException {
                // The configuration, and the names in the requests below, are captured when the
                // request is made. They are passed unchanged whenever the operation runs.
                serviceClient.putConfig(this, configuration);
            }
        });
    }

    @Override
    public PendingResult<Status> enableConnection(ApiClient client, final String name) {
        return client.enqueue(new StatusOperation(client) {
            @Override
            void callService(ServiceClient serviceClient) throws RemoteException {
                serviceClient.enableConnection(this, name);
            }
        });
    }

    @Override
    public PendingResult<Status> disableConnection(ApiClient client, final String name) {
        return client.enqueue(new StatusOperation(client) {
            @Override
            void callService(ServiceClient serviceClient) throws RemoteException {
                serviceClient.disableConnection(this, name);
            }
        });
    }

    @Override
    public PendingResult<Status> deleteConfiguration(ApiClient client, final String name) {
        return client.enqueue(new StatusOperation(client) {
            @Override
            void callService(ServiceClient serviceClient) throws RemoteException {
                // A delete request maps to the service's removeConfig call.
                serviceClient.removeConfig(this, name);
            }
        });
    }

    /**
     * Pairs the service status with the configurations array. The array is stored and returned
     * exactly as it was given.
     */
    public static class ConnectionsResult implements GetConfigurationsResult {
        private final Status status;
        private final ConnectionConfiguration[] configurations;

        public ConnectionsResult(Status status, ConnectionConfiguration[] configurations) {
            this.status = status;
            this.configurations = configurations;
        }

        @Override
        public ConnectionConfiguration[] getConfigurations() {
            return configurations;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    /**
     * Pairs a status with the on/off flag of the cloud sync setting result. It only holds the
     * values it was built with.
     */
    public static class StatusResult implements ConfigApi.CloudSyncSettingResult {
        private final Status status;
        private final boolean enabled;

        public StatusResult(Status status, boolean enabled) {
            this.status = status;
            this.enabled = enabled;
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }
}
