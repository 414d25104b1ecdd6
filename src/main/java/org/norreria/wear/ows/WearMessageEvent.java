package org.norreria.wear.ows;

/**
 * A message received from a node.
 */
public interface WearMessageEvent {
    String getPath();

    byte[] getData();

    String getSourceNodeId();
}
