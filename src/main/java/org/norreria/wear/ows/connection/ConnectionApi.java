/*
 * Declares the requests on the wearable service's saved connection configurations. Each takes the
 * client to send through and returns a pending result, which the caller can await or give a
 * callback.
 */
package org.norreria.wear.ows.connection;

import org.norreria.wear.ows.ApiClient;
import org.norreria.wear.ows.common.PendingResult;
import org.norreria.wear.ows.common.Result;
import org.norreria.wear.ows.common.Status;
import org.norreria.wear.ows.internal.ConnectionConfiguration;

/**
 * The saved connection configurations of the wearable service: one per paired watch.
 */
public interface ConnectionApi {

    PendingResult<GetConfigurationsResult> getConfigurations(ApiClient client);

    PendingResult<Status> putConfiguration(ApiClient client, ConnectionConfiguration configuration);

    PendingResult<Status> enableConnection(ApiClient client, String name);

    PendingResult<Status> disableConnection(ApiClient client, String name);

    PendingResult<Status> deleteConfiguration(ApiClient client, String name);

    interface GetConfigurationsResult extends Result {
        /**
         * The array comes from the service's answer. In the failed result that OwsClientImpl
         * builds it is null, so read the status first.
         */
        ConnectionConfiguration[] getConfigurations();
    }
}
