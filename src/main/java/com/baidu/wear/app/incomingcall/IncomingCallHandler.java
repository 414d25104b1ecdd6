/*
 * Turns requests from a paired device into call actions on this phone: answering, rejecting, or
 * rejecting after sending an SMS quick reply. The constructor builds and connects a wearable API
 * client and registers for peer events. Whenever the client or a peer connects, the first
 * connected link's address is looked up and passed to BTHeadsetService. handleMessage decodes each
 * request into a DataMap and dispatches on its path, and each call action builds a fresh
 * CallController through CallControllerFactory.
 */
package com.baidu.wear.app.incomingcall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.baidu.wear.common.incomingcall.IncomingCallUris;
import com.baidu.wear.common.mobileclient.MessageHandler;
import com.baidu.wear.common.mobileclient.WearableException;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.common.util.Logger;

import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.Node;
import org.norreria.wear.ows.NodeApi;
import org.norreria.wear.ows.ApiClient;
import org.norreria.wear.ows.Wearable;
import org.norreria.wear.ows.common.ConnectionResult;
import org.norreria.wear.ows.common.ResultCallback;
import org.norreria.wear.ows.connection.ConnectionApi;
import org.norreria.wear.ows.internal.ConnectionConfiguration;

/**
 * Class for the processing of messages from an incoming call notification on the phone, sent to
 * the wear for a user action (answer, reject, reply with SMS).
 */
public class IncomingCallHandler implements MessageHandler, NodeApi.NodeListener {

    private static final String TAG = "Incoming";

    /**
     * Used for the API client, for starting the headset service and for creating call controllers;
     * the answer and end paths check it for null.
     */
    private Context context;
    private ApiClient owsClient = null;
    /**
     * Address of the connected link most recently found by resetConnectedDevice, passed to
     * BTHeadsetService as an extra.
     */
    private String connectedDeviceAddress = null;

    public IncomingCallHandler(Context context) {
        this.context = context;

        ApiClient.Builder builder = new ApiClient.Builder(this.context);
        owsClient = builder.addConnectionCallbacks(new ApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle connectionHint) {
                // Configurations can only be queried once the client is connected, so the device
                // lookup is rerun here.
                resetConnectedDevice();
                Logger.logDebug(TAG, "ApiClient onConnected: " + connectionHint);
            }

            @Override
            public void onConnectionSuspended(int cause) {
                Logger.logWarning(TAG, "ApiClient onConnectionSuspended: " + cause);
            }
        }).addOnConnectionFailedListener(new ApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult result) {
                Logger.logError(TAG, "ApiClient onConnectionFailed: " + result);
            }
        }).addApi(Wearable.API).build();
        owsClient.connect();

        // If a peer event arrives while the client is still connecting, resetConnectedDevice just
        // returns and the later onConnected does the lookup.
        WearableManager.getInstance(this.context).getNodeManager().addListener(this);
    }

    @Override
    public void onPeerConnected(Node node) {
        Logger.logDebug(TAG, "onPeerConnected :" + node.getId());
        resetConnectedDevice();
    }

    @Override
    public void onPeerDisconnected(Node node) {
        Logger.logDebug(TAG, "onPeerDisconnected :" + node.getId());
    }

    /**
     * Looks up the active link asynchronously and starts BTHeadsetService with its address. When
     * the client is not connected, it starts a connection unless one is in progress and returns;
     * onConnected then calls back here once the client is ready.
     */
    private void resetConnectedDevice() {
        Logger.logDebug(TAG, "resetConnectedDevice :");
        if (owsClient == null) {
            Logger.logError(TAG, "mOwsApiClient is null");
            return;
        }

        if (!owsClient.isConnected()) {
            if (!owsClient.isConnecting()) {
                owsClient.connect();
                Logger.logDebug(TAG, "reconnect");
            }
            Logger.logError(TAG, "mOwsApiClient not connect");
            return;
        }

        Wearable.ConnectionApi.getConfigurations(owsClient).setResultCallback(new ResultCallback<ConnectionApi.GetConfigurationsResult>(){
            @Override
            public void onResult(ConnectionApi.GetConfigurationsResult result) {
                if (!result.getStatus().isSuccess()) {
                    Logger.logWarning(TAG, "result.getStatus().isSuccess()) return false");
                    return;
                }
                ConnectionConfiguration[] configs = result.getConfigurations();
                if (configs == null) {
                    Logger.logWarning(TAG, "configs is null");
                    return;
                }
                // Only the first configuration reporting isConnected is used: with [disconnected
                // A, connected B, connected C] the service starts for B and the loop returns. If
                // none is connected, connectedDeviceAddress keeps its previous value.
                if (configs.length > 0) {
                    // Start the headset service for the first connected device
                    for (ConnectionConfiguration config : configs) {
                        if (config.isConnected()) {
                            connectedDeviceAddress = config.getAddress();
                            Intent intent = new Intent(context, BTHeadsetService.class);
                            intent.setAction("com.baidu.wear.app.incomingcall.CONNECT_BTHEADSET");
                            intent.putExtra("connectedDeviceAddress", connectedDeviceAddress);
                            context.startService(intent);
                            Logger.logDebug(TAG, "connectedDeviceAddress :" + connectedDeviceAddress);
                            return;
                        }
                    }
                } else {
                    Logger.logWarning(TAG, "configs.length is 0");
                    return;
                }
            }
        });
    }

    private void answerCall() {
        if (context != null) {
            CallControllerFactory.create(context).answerCall();
        } else {
            Logger.logWarning(TAG, "Application context is null, can't answer call.");
        }
    }

    private void endCall() {
        if (context != null) {
            CallControllerFactory.create(context).endCall();
        } else {
            Logger.logDebug(TAG, "Application context is null, can't end call.");
        }
    }

    /**
     * Sends the quick-reply text to the number in the request. A missing or empty phoneNumber or
     * message skips sending, and any exception from SmsManager is logged, not thrown, so
     * handleMessage still ends the call.
     */
    public static void handleSmsRpc(DataMap rpc) {
        String number = rpc.getString("phoneNumber");
        if (number == null || TextUtils.isEmpty(number)) {
            Logger.logWarning(TAG, "Didn't receive phone number in RPC: " + rpc);
            return;
        }
        String message = rpc.getString("message");
        if (message == null || TextUtils.isEmpty(message)) {
            Logger.logWarning(TAG, "Didn't receive text message in RPC: " + rpc);
            return;
        }
        try {
            SmsManager.getDefault().sendTextMessage(number, null, message, null, null);
        } catch (Exception e) {
            Logger.logWarning(TAG, "Failed to send a text message:  " + e);
        }
    }

    /**
     * Dispatches on the exact request path, and any other path is ignored. A null reply is
     * returned in every case.
     */
    @Override
    public byte[] handleMessage(String path, byte[] requestData) throws WearableException {
        byte[] results = null;
        DataMap rpc = DataMap.fromByteArray(requestData);
        if (IncomingCallUris.quickReplyUri.equals(path)) {
            handleSmsRpc(rpc);
            endCall();
        } else if (IncomingCallUris.rejectCallUri.equals(path)) {
            endCall();
        } else if (IncomingCallUris.answerCallUri.equals(path)) {
            answerCall();
        }
        return results;
    }
}
