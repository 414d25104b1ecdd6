package org.norreria.wear.ows;

import org.norreria.wear.ows.common.api.Api;
import org.norreria.wear.ows.connection.ConnectionApi;
import org.norreria.wear.ows.internal.DataApiImpl;
import org.norreria.wear.ows.internal.MessageApiImpl;
import org.norreria.wear.ows.internal.NodeApiImpl;
import org.norreria.wear.ows.internal.OwsClientImpl;

/**
 * The entry point of the wearable APIs: build an {@link ApiClient} with {@link #API}, then call
 * the APIs below with it.
 */
public final class Wearable {
    public static final Api API = new Api("Wearable.API");

    public static final DataApi DataApi = new DataApiImpl();
    public static final NodeApi NodeApi = new NodeApiImpl();
    public static final MessageApi MessageApi = new MessageApiImpl();
    public static final ConnectionApi ConnectionApi = new OwsClientImpl();

    private Wearable() {
    }
}
