/*
 * Handles startup and package-removal intents one at a time on the IntentService worker thread. On
 * startup, and only if the wear app is installed, it enables and prepares the shared node
 * connector, then either starts it or, if it was already started, starts WearableService. On
 * package removal it forwards the package name to NodeManager, unless the package is ignored or
 * NodeManager or its connector is not yet set up.
 */
package com.baidu.wear.bws.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.baidu.wear.bws.node.NodeManager;
import com.baidu.wear.bws.node.connector.NodeConnector;
import com.baidu.wear.bws.util.WearLog;
import com.baidu.wear.bws.util.WearableUtils;

public class WearableControlService extends IntentService {
    private final static String TAG = "WearableControlService";

    public WearableControlService() {
        super("WearableControlService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        WearLog.info(TAG, "onHandleIntent() intent = " + intent);
        // Actions are matched as literal strings, and any other action is silently ignored.
        if ("com.baidu.wear.bws.ACTION_STARTUP".equals(intent.getAction())) {
            handleStartup();
        } else if ("com.baidu.wear.bws.ACTION_PACKAGE_REMOVED".equals(intent.getAction())) {
            // A null data URI still reaches handlePackageCleanup, which logs it as an error. A
            // non-null URI is filtered by its scheme-specific part, which holds the package name
            // for a package: URI.
            if (null == intent.getData()
                    || !WearableUtils.isIgnoredPackage(intent.getData().getSchemeSpecificPart())) {
                handlePackageCleanup(intent.getData());
            }
        }
    }

    /**
     * Starts the node connector, or the wearable service if the connector
     * has already been started.
     */
    private void startWearableServices() {
        WearLog.debug(TAG, "startWearableServices...");

        if (ServiceHelper.isAvailable(getApplicationContext())) {
            NodeConnector nodeConnector = ServiceHelper.getNodeConnector();
            nodeConnector.setEnabled(true);
            nodeConnector.prepare();
            // Checking and setting started under the connector's lock means only one caller calls
            // start(); any later startup that sees started true launches WearableService instead.
            synchronized (nodeConnector.lock) {
                if (nodeConnector.started) {
                    startService(new Intent(this, WearableService.class));
                } else {
                    nodeConnector.started = true;
                    nodeConnector.start();
                }
            }
        }
    }

    private void handleStartup() {
        if (WearableUtils.isWearAppInstalled(this)) {
            WearLog.info(TAG, "handle startup, wear manager app present, starting services...");
            startWearableServices();
        } else {
            WearLog.info(TAG, "handle startup, no wearable app present");
        }
    }

    private static void handlePackageCleanup(Uri dataUri) {
        WearLog.debug(TAG, "handlePackageCleanup");
        if (null == dataUri) {
            WearLog.error(TAG, "Coundn't get package from the intent data ");
        } else {
            String packageName = dataUri.getSchemeSpecificPart();
            if (null == packageName) {
                WearLog.error(TAG, "Coundn't get the package from the intent data " + dataUri);
            } else {
                // Nothing is removed while NodeManager or its connector is missing, so removals
                // that arrive in that state are dropped rather than deferred.
                if (null == NodeManager.getInstance() || null == NodeManager.getInstance().nodeConnector) {
                    return;
                }
                NodeManager.getInstance().removePackage(packageName);
            }
        }
    }
}
