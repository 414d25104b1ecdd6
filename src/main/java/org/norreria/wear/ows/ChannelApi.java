/*
 * Declares the listener for channels between two nodes, whose four callbacks report a channel
 * opening and its whole, input or output side closing, each close with a reason and an
 * app-specific error code.
 */
package org.norreria.wear.ows;

/**
 * Channels: streams opened between two nodes.
 */
public interface ChannelApi {

    interface ChannelListener {
        void onChannelOpened(Channel channel);

        void onChannelClosed(Channel channel, int closeReason, int appSpecificErrorCode);

        void onInputClosed(Channel channel, int closeReason, int appSpecificErrorCode);

        void onOutputClosed(Channel channel, int closeReason, int appSpecificErrorCode);
    }
}
