/*
 * Empty final implementation of the channel callback Listener interface, declaring no members.
 */
package org.norreria.wear.ows.internal;

public final class ChannelListenerStub implements org.norreria.wear.ows.ChannelCallback.Listener {
}
