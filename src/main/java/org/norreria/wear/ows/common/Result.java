package org.norreria.wear.ows.common;

/**
 * The outcome of an API call: every result carries its status.
 */
public interface Result {
    Status getStatus();
}
