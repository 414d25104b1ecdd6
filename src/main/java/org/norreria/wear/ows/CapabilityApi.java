package org.norreria.wear.ows;

/**
 * Capabilities that nodes announce.
 */
public interface CapabilityApi {

    interface CapabilityListener {
        void onCapabilityChanged(CapabilityInfo info);
    }
}
