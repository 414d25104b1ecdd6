package org.norreria.wear.ows.common.api;

/**
 * Names an API that an {@link org.norreria.wear.ows.ApiClient} is built with.
 */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
