/*
 * Keeps a wearable API client connected while the service lives and copies peer connect and
 * disconnect events into StatusActivity's saved connection state. onCreate builds and connects the
 * client and sets the static running flag that getRunning reports; onDestroy clears the flag,
 * removes the peer listener and disconnects. After a connection is suspended, the next successful
 * connect runs checkOwsConfig. That query calls StatusActivity.onNoConnectionConfig when it
 * succeeds with an empty configuration array.
 */
package com.baidu.wear.app;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.baidu.wear.common.util.Logger;

import org.norreria.wear.ows.ApiClient;
import org.norreria.wear.ows.Node;
import org.norreria.wear.ows.NodeApi;
import org.norreria.wear.ows.Wearable;
import org.norreria.wear.ows.common.ConnectionResult;
import org.norreria.wear.ows.common.ResultCallback;
import org.norreria.wear.ows.connection.ConnectionApi;
import org.norreria.wear.ows.internal.ConnectionConfiguration;

public class ConnectionStateService extends Service {
    /**
     * Static so getRunning works without a service instance. It becomes true once connect() has
     * been requested and false at the start of onDestroy, so it follows the service lifecycle, not
     * whether the client is actually connected.
     */
    private static boolean running = false;
    private ApiClient owsClient = null;
    /**
     * Set by onConnectionSuspended and cleared by the next onConnected, so the configuration check
     * runs on reconnects only, never on the first connect.
     */
    private boolean reconnectPending = false;


    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logDebug("ConnectionStateService", "onCreate()");
        owsClient = new ApiClient.Builder(this)
                .addConnectionCallbacks(new ApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        Logger.logDebug("ConnectionStateService", "onConnected: " + connectionHint);
                        // peerListener is registered on each successful connect and unregistered
                        // in onDestroy before owsClient.disconnect().
                        Wearable.NodeApi.addListener(owsClient, peerListener);
                        if (reconnectPending) {
                            checkOwsConfig();
                            reconnectPending = false;
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        Logger.logWarning("ConnectionStateService", "onConnectionSuspended: " + cause);
                        reconnectPending = true;
                    }
                })
                .addOnConnectionFailedListener(new ApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        Logger.logError("ConnectionStateService", "onConnectionFailed: " + result);
                    }
                })
                .addApi(Wearable.API)
                .build();
        // connect() only starts connecting; the callbacks above fire later, so the peer listener
        // is registered asynchronously.
        owsClient.connect();
        running = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logDebug("ConnectionStateService", "onDestroy()");
        running = false;
        Wearable.NodeApi.removeListener(owsClient, peerListener);
        owsClient.disconnect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is not read; all setup happens in onCreate.
        Logger.logDebug("ConnectionStateService", "onStartCommand()");
        // If this service is killed, it will start again
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered: returning null leaves starting the service as the only way to
        // use it.
        return null;
    }

    /**
     * The field initializer runs before onCreate, so peerListener is already non-null when
     * onConnected registers it. Each callback only stores a boolean; the Node argument is not
     * read.
     */
    private NodeApi.NodeListener peerListener = new NodeApi.NodeListener() {
        @Override
        public void onPeerConnected(Node node) {
            Logger.logDebug("ConnectionStateService", "onPeerConnected");
            StatusActivity.saveConnectedState(true);
        }

        @Override
        public void onPeerDisconnected(Node node) {
            Logger.logDebug("ConnectionStateService", "onPeerDisconnected");
            StatusActivity.saveConnectedState(false);
        }
    };

    public static boolean getRunning() {
        return running;
    }

    /**
     * Returns at once and handles the answer in the callback. A failed status or a null array is
     * ignored; only a successful, zero-length result reaches onNoConnectionConfig.
     */
    protected void checkOwsConfig() {
        Logger.logDebug("ConnectionStateService", "checkOwsConfig");
        Wearable.ConnectionApi.getConfigurations(owsClient).setResultCallback(new ResultCallback<ConnectionApi.GetConfigurationsResult>() {
            @Override
            public void onResult(ConnectionApi.GetConfigurationsResult result) {
                if (result.getStatus().isSuccess()) {
                    ConnectionConfiguration[] configurations = result.getConfigurations();
                    // No stored connection configuration left
                    if (configurations != null && configurations.length <= 0) {
                        StatusActivity.onNoConnectionConfig();
                    }
                }
            }
        });
    }
}
