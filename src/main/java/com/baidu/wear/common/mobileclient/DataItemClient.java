package com.baidu.wear.common.mobileclient;

import android.net.Uri;
import android.os.RemoteException;

import java.util.concurrent.TimeUnit;

import org.norreria.wear.ows.PutDataRequest;
import org.norreria.wear.ows.a_2;

public class DataItemClient extends DataManager {

    private final WearableConnection client;

    DataItemClient(WearableConnection client){
        this.client = client;
    }

    @Override
    org.norreria.wear.ows.common.c<a_2.a> putDataItemCall(PutDataRequest request) {
        org.norreria.wear.ows.m client = this.client.getClient();
        return org.norreria.wear.ows.o.a.a(client, request);
    }

    /**
     * Throws WearableException naming "putDataItem" when the result status check fails.
     */
    @Override
    org.norreria.wear.ows.d putDataItemSync(PutDataRequest request) throws RemoteException, WearableException {
        
        final a_2.a result = org.norreria.wear.ows.o.a.a(client.getClient(), request)
                        .a(30L, TimeUnit.SECONDS);
        WearableConnection.checkResultOrThrow(result, "putDataItem");
        return result.a();
    }

    @Override
    org.norreria.wear.ows.common.c<org.norreria.wear.ows.f> getDataItemCall(Uri uri) {
        org.norreria.wear.ows.m client = this.client.getClient();
        return org.norreria.wear.ows.o.a.a(client, uri);
    }

    @Override
    org.norreria.wear.ows.common.c<org.norreria.wear.ows.f> getDataItemsCall() {
        org.norreria.wear.ows.m client = this.client.getClient();
        return org.norreria.wear.ows.o.a.a(client);
    }

    @Override
    org.norreria.wear.ows.common.c<a_2.c> deleteDataItemCall(String id) {
        org.norreria.wear.ows.m client = this.client.getClient();
        Uri uri = buildUri(id);
        return org.norreria.wear.ows.o.a.b(client, uri);
    }

}
