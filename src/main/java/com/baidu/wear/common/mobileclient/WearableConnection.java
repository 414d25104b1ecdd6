package com.baidu.wear.common.mobileclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.baidu.wear.common.util.Logger;

/**
 * Offers the connection to Wearable apis.
 */
public class WearableConnection extends BroadcastReceiver {

    private final org.norreria.wear.ows.m client;
    /**
     * Field initializers run before the constructor body, so callbacks is ready when passed to the
     * builder.
     */
    private final ConnectionLogger callbacks = new ConnectionLogger();

    private WearableConnection(Context context) {
        // One object is registered as both callback types; it only logs.
        client = new org.norreria.wear.ows.m.a(context)
                .a(org.norreria.wear.ows.o.k)
                .a((org.norreria.wear.ows.m.b) callbacks)
                .a((org.norreria.wear.ows.m.d) callbacks)
                .a();
    }

    /**
     * Creates the instance.
     *
     * @param context context
     * @return NonNull
     */
    public static WearableConnection create(Context context) {
        WearableConnection result = new WearableConnection(context);
        IntentFilter filter = new IntentFilter();
        // The receiver is registered before the client call below, so a reconnect broadcast is
        // handled from then on.
        filter.addAction("com.baidu.wear.app.ACTION_RECONNECT");
        context.registerReceiver(result, filter);
        result.client.a();
        return result;
    }

    /**
     * Gets the api client.
     *
     * @return NonNull
     */
    public org.norreria.wear.ows.m getClient() {
        // Calls client.c() only when neither client.e() nor client.f() holds; otherwise the client
        // is returned as is.
        if (!client.e() && !client.f()) {
            client.c();
        }
        return client;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored; this check does not consult client.f().
        if ("com.baidu.wear.app.ACTION_RECONNECT".equals(intent.getAction())) {
            if (!client.e()) {
                client.c();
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
    public static void checkResultOrThrow(org.norreria.wear.ows.common.e result, String operation) throws WearableException {
        // Message example: "putDataItem failed: " followed by the status text.
        if (!result.b().e()) {
            throw new WearableException(operation + " failed: " + result.b());
        }
    }

    private class ConnectionLogger implements org.norreria.wear.ows.m.b, org.norreria.wear.ows.m.d {

        @Override
        public void a(Bundle connectionHint) {
            Logger.logInfo("WearableClient", "onConnected: " + connectionHint);
        }

        @Override
        public void a(int cause) {
            Logger.logWarning("WearableClient", "onConnectionSuspended: " + cause);
        }

        @Override
        public void a(org.norreria.wear.ows.common.b result) {
            Logger.logError("WearableClient", "onConnectionFailed: " + result);
        }
    }
}
