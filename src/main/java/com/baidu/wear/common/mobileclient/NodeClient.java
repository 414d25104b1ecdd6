package com.baidu.wear.common.mobileclient;

import android.os.AsyncTask;
import android.os.RemoteException;

import java.util.List;

public class NodeClient extends NodeManager {

    private final WearableConnection client;

    /** package */
    NodeClient( WearableConnection client ){
        // Must be assigned before the task starts, because the background run calls
        // getConnectedNodes through this client.
        this.client = client;

        //simulate a connect callback
        AsyncTask.execute( new Runnable() {

            @Override
            public void run() {
                try {
                    List<org.norreria.wear.ows.k> nodes = getConnectedNodes();
                    // Only the first node is reported; a null or empty list notifies nothing.
                    if( null != nodes && nodes.size() > 0 ){
                        notifyNodeConnected( nodes.get(0) );
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (WearableException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    org.norreria.wear.ows.common.c<org.norreria.wear.ows.l.b> getConnectedNodesCall() {
        org.norreria.wear.ows.m client = this.client.getClient();
        return org.norreria.wear.ows.o.b.a(client);
    }

    @Override
    org.norreria.wear.ows.common.c<org.norreria.wear.ows.l.c> getLocalNodeCall() {
        org.norreria.wear.ows.m client = this.client.getClient();
        return org.norreria.wear.ows.o.b.b(client);
    }

}
