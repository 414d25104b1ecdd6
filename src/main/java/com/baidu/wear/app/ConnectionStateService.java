package com.baidu.wear.app;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.baidu.wear.common.util.Logger;

import org.norreria.wear.ows.common.f;
import org.norreria.wear.ows.internal.ConnectionConfiguration;
import org.norreria.wear.ows.k;
import org.norreria.wear.ows.l;
import org.norreria.wear.ows.m;
import org.norreria.wear.ows.o;

/**
 * Holds owsClient open for the service's lifetime and mirrors peer connect and disconnect events
 * into StatusActivity's saved connected state.
 */
public class ConnectionStateService extends Service {
    /**
     * Static so getRunning can be read without a service instance; it is set only in onCreate and
     * onDestroy.
     */
    private static boolean running = false;
    private m owsClient = null;
    /**
     * Set when the connection is suspended, so the stored configurations are checked once on the
     * next connect, not on the first one.
     */
    private boolean reconnectPending = false;


    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logDebug("ConnectionStateService", "onCreate()");
        owsClient = new m.a(this)
                .a(new m.b() {
                    @Override
                    public void a(Bundle connectionHint) {
                        Logger.logDebug("ConnectionStateService", "onConnected: " + connectionHint);
                        // peerListener is registered on each successful connect and unregistered
                        // in onDestroy before owsClient.b().
                        o.b.a(owsClient, peerListener);
                        if (reconnectPending) {
                            checkOwsConfig();
                            reconnectPending = false;
                        }
                    }

                    @Override
                    public void a(int cause) {
                        Logger.logWarning("ConnectionStateService", "onConnectionSuspended: " + cause);
                        reconnectPending = true;
                    }
                })
                .a(new m.d() {
                    @Override
                    public void a(org.norreria.wear.ows.common.b result) {
                        Logger.logError("ConnectionStateService", "onConnectionFailed: " + result);
                    }
                })
                .a(o.k)
                .a();
        owsClient.a();
        running = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logDebug("ConnectionStateService", "onDestroy()");
        // Cleared before teardown so getRunning reports false while the client is being released.
        running = false;
        o.b.b(owsClient, peerListener);
        owsClient.b();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug("ConnectionStateService", "onStartCommand()");
        // If this service is killed, it will start again
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A field initializer, so the listener already exists when onCreate builds and connects
     * owsClient.
     */
    private l.d peerListener = new l.d() {
        @Override
        public void a(k node) {
            Logger.logDebug("ConnectionStateService", "onPeerConnected");
            StatusActivity.saveConnectedState(true);
        }

        @Override
        public void b(k node) {
            Logger.logDebug("ConnectionStateService", "onPeerDisconnected");
            StatusActivity.saveConnectedState(false);
        }
    };

    public static boolean getRunning() {
        return running;
    }

    protected void checkOwsConfig() {
        Logger.logDebug("ConnectionStateService", "checkOwsConfig");
        o.f.a(owsClient).a(new f<org.norreria.wear.ows.c.b.b_2>() {
            @Override
            public void a(org.norreria.wear.ows.c.b.b_2 result) {
                // Only a non-null array of length 0 reaches onNoConnectionConfig; a null array is
                // ignored.
                if (result.b().e()) {
                    ConnectionConfiguration[] configurations = result.a();
                    // No stored connection configuration left
                    if (configurations != null && configurations.length <= 0) {
                        StatusActivity.onNoConnectionConfig();
                    }
                }
            }
        });
    }
}
