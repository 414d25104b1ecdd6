package com.baidu.wear.common.mobileclient;

import org.norreria.wear.ows.Asset;
import org.norreria.wear.ows.a_2;

public class ClientAssetLoader extends AssetLoader {

    private final WearableConnection connection;

    /**
     * Package-private; instances are built inside this package only.
     */
    ClientAssetLoader(WearableConnection connection){
        this.connection = connection;
    }

    @Override
    org.norreria.wear.ows.common.c<a_2.d> fetchAssetResult(Asset asset) {
        org.norreria.wear.ows.m client = connection.getClient();
        return org.norreria.wear.ows.o.a.a(client, asset );
    }
}
