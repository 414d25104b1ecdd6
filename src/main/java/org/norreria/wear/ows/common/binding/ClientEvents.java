package org.norreria.wear.ows.common.binding;

import android.os.Bundle;

/**
 * What a connection's owner may ask of a service client.
 */
public final class ClientEvents {
    private ClientEvents() {
    }

    public interface Callbacks {
        boolean isConnected();

        Bundle getConnectionHint();
    }
}
