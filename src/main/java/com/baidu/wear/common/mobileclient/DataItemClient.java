/*
 * DataManager backed by the Wearable DataApi. Each operation gets the ApiClient from the shared
 * WearableConnection, which reconnects if needed, then issues the matching DataApi call. Most
 * methods return the PendingResult for the caller to wait on, while putDataItemSync waits itself
 * and checks the status.
 */
package com.baidu.wear.common.mobileclient;

import android.net.Uri;
import android.os.RemoteException;

import java.util.concurrent.TimeUnit;

import org.norreria.wear.ows.PutDataRequest;
import org.norreria.wear.ows.ApiClient;
import org.norreria.wear.ows.DataApi;
import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.DataItemBuffer;
import org.norreria.wear.ows.Wearable;
import org.norreria.wear.ows.common.PendingResult;

public class DataItemClient extends DataManager {

    private final WearableConnection client;

    DataItemClient(WearableConnection client){
        this.client = client;
    }

    @Override
    PendingResult<DataApi.DataItemResult> putDataItemCall(PutDataRequest request) {
        // The local ApiClient shadows the WearableConnection field with the same name, hence
        // this.client.
        ApiClient client = this.client.getClient();
        return Wearable.DataApi.putDataItem(client, request);
    }

    @Override
    DataItem putDataItemSync(PutDataRequest request) throws RemoteException, WearableException {
        
        // Unlike putDataItemCall, this blocks for up to 30 seconds, and a non-success status
        // becomes a WearableException.
        final DataApi.DataItemResult result = Wearable.DataApi.putDataItem(client.getClient(), request)
                        .await(30L, TimeUnit.SECONDS);
        WearableConnection.checkResultOrThrow(result, "putDataItem");
        return result.getDataItem();
    }

    @Override
    PendingResult<DataItemBuffer> getDataItemCall(Uri uri) {
        ApiClient client = this.client.getClient();
        return Wearable.DataApi.getDataItem(client, uri);
    }

    @Override
    PendingResult<DataItemBuffer> getDataItemsCall() {
        ApiClient client = this.client.getClient();
        return Wearable.DataApi.getDataItems(client);
    }

    @Override
    PendingResult<DataApi.DeleteDataItemsResult> deleteDataItemCall(String id) {
        ApiClient client = this.client.getClient();
        // The id passes through the inherited buildUri to form the delete path.
        Uri uri = buildUri(id);
        return Wearable.DataApi.deleteDataItems(client, uri);
    }

}
