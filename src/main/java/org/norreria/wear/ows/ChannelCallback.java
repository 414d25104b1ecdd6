package org.norreria.wear.ows;

/**
 * Callbacks of channel operations.
 */
public interface ChannelCallback {

    interface Listener {
    }
}
