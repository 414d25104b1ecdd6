/*
 * AssetLoader that fetches asset file descriptors through the Wearable DataApi using the client
 * held by a WearableConnection.
 */
package com.baidu.wear.common.mobileclient;

import org.norreria.wear.ows.Asset;
import org.norreria.wear.ows.ApiClient;
import org.norreria.wear.ows.DataApi;
import org.norreria.wear.ows.Wearable;
import org.norreria.wear.ows.common.PendingResult;

public class ClientAssetLoader extends AssetLoader {

    private final WearableConnection connection;

    ClientAssetLoader(WearableConnection connection){
        this.connection = connection;
    }

    @Override
    PendingResult<DataApi.FdForAssetResult> fetchAssetResult(Asset asset) {
        // getClient starts a reconnect if the client is neither connected nor connecting, then
        // returns it either way.
        ApiClient client = connection.getClient();
        return Wearable.DataApi.getFdForAsset(client, asset );
    }
}
