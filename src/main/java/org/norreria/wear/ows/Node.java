package org.norreria.wear.ows;

/**
 * A device of the wearable network: the phone itself or a watch.
 */
public interface Node {
    String getId();

    String getDisplayName();
}
