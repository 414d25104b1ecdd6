/*
 * Empty, non-final implementation of the data callback interface, with no members.
 */
package org.norreria.wear.ows.internal;

public class DataCallbackStub implements org.norreria.wear.ows.DataCallback {
}
