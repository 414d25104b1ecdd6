package org.norreria.wear.ows;

/**
 * A capability and the nodes that offer it.
 */
public interface CapabilityInfo {
}
