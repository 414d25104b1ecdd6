package org.norreria.wear.ows.common.api;

import java.util.Set;
import org.norreria.wear.ows.ApiClient;
import org.norreria.wear.ows.common.Scope;

/**
 * A client of a bound service: connects, asks the broker for the service and disconnects.
 */
public interface Client {
    void connect(ApiClient.ConnectionProgressListener listener);

    void disconnect();

    boolean isConnected();

    void getRemoteService(Set<Scope> scopes);
}
