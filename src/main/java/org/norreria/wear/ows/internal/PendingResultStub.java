/*
 * Empty implementation of the pending-result callback interface, declaring no members.
 */
package org.norreria.wear.ows.internal;

public class PendingResultStub implements org.norreria.wear.ows.PendingResultCallback {
}
