package org.norreria.wear.ows.extension;

import org.norreria.wear.ows.common.Result;

/**
 * Settings of the wearable service.
 */
public interface ConfigApi {

    interface CloudSyncSettingResult extends Result {
        boolean isEnabled();
    }
}
