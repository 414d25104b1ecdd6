package org.norreria.wear.ows.common;

/**
 * What an API operation runs against once the client is connected.
 */
public final class ApiCallbacks {
    private ApiCallbacks() {
    }

    /** The connected service client an operation makes its remote call on. */
    public interface Callback {
    }
}
