package com.baidu.wear.common.mobileclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.baidu.wear.common.util.Logger;
import org.norreria.wear.ows.ApiClient;
import org.norreria.wear.ows.Wearable;
import org.norreria.wear.ows.common.ConnectionResult;
import org.norreria.wear.ows.common.Result;

/**
 * Offers the connection to Wearable apis.
 */
public class WearableConnection extends BroadcastReceiver {

    private final ApiClient client;
    /**
     * Field initializers run before the constructor body, so callbacks is ready when passed to the
     * builder.
     */
    private final ConnectionLogger callbacks = new ConnectionLogger();

    private WearableConnection(Context context) {
        // One object is registered as both callback types; it only logs.
        client = new ApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks((ApiClient.ConnectionCallbacks) callbacks)
                .addOnConnectionFailedListener((ApiClient.OnConnectionFailedListener) callbacks)
                .build();
    }

    /**
     * Creates the instance.
     *
     * @param context context
     * @return NonNull
     */
    public static WearableConnection create(Context context) {
        WearableConnection result = new WearableConnection(context.getApplicationContext());
        IntentFilter filter = new IntentFilter();
        // The receiver is registered before the client call below, so a reconnect broadcast is
        // handled from then on.
        filter.addAction("com.baidu.wear.app.ACTION_RECONNECT");
        context.getApplicationContext().registerReceiver(result, filter);
        result.client.connect();
        return result;
    }

    /**
     * Gets the api client.
     *
     * @return NonNull
     */
    public ApiClient getClient() {
        // Calls reconnect() only when the client is neither connected nor connecting; otherwise it
        // is returned as is.
        if (!client.isConnected() && !client.isConnecting()) {
            client.reconnect();
        }
        return client;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored; this check does not consult isConnecting().
        if ("com.baidu.wear.app.ACTION_RECONNECT".equals(intent.getAction())) {
            if (!client.isConnected()) {
                client.reconnect();
            }
        }
    }

    /**
     * Checks the <code>result</code> and throws an exception if the request was not successful.
     *
     * @param result    result
     * @param operation operation
     * @throws WearableException
     */
    public static void checkResultOrThrow(Result result, String operation) throws WearableException {
        // Message example: "putDataItem failed: " followed by the status text.
        if (!result.getStatus().isSuccess()) {
            throw new WearableException(operation + " failed: " + result.getStatus());
        }
    }

    private class ConnectionLogger implements ApiClient.ConnectionCallbacks, ApiClient.OnConnectionFailedListener {

        @Override
        public void onConnected(Bundle connectionHint) {
            Logger.logInfo("WearableClient", "onConnected: " + connectionHint);
        }

        @Override
        public void onConnectionSuspended(int cause) {
            Logger.logWarning("WearableClient", "onConnectionSuspended: " + cause);
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            Logger.logError("WearableClient", "onConnectionFailed: " + result);
        }
    }
}
