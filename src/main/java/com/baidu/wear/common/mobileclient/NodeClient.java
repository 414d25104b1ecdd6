/*
 * NodeManager backed by the Wearable NodeApi. Construction starts a background lookup of connected
 * nodes that reports the first one as connected, and later lookups for connected nodes or the
 * local node go through the shared WearableConnection client.
 */
package com.baidu.wear.common.mobileclient;

import android.os.AsyncTask;
import android.os.RemoteException;

import java.util.List;

import org.norreria.wear.ows.ApiClient;
import org.norreria.wear.ows.Node;
import org.norreria.wear.ows.NodeApi;
import org.norreria.wear.ows.Wearable;
import org.norreria.wear.ows.common.PendingResult;

public class NodeClient extends NodeManager {

    private final WearableConnection client;

    /** package */
    NodeClient( WearableConnection client ){
        this.client = client;

        //simulate a connect callback
        AsyncTask.execute( new Runnable() {

            @Override
            public void run() {
                try {
                    List<Node> nodes = getConnectedNodes();
                    if( null != nodes && nodes.size() > 0 ){
                        notifyNodeConnected( nodes.get(0) );
                    }
                } catch (RemoteException e) {
                    // Errors are only printed, so no connect callback is sent in that case.
                    e.printStackTrace();
                } catch (WearableException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    PendingResult<NodeApi.ConnectedNodesResult> getConnectedNodesCall() {
        ApiClient client = this.client.getClient();
        return Wearable.NodeApi.getConnectedNodes(client);
    }

    @Override
    PendingResult<NodeApi.LocalNodeResult> getLocalNodeCall() {
        ApiClient client = this.client.getClient();
        return Wearable.NodeApi.getLocalNode(client);
    }

}
