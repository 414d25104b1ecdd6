/*
 * Process-wide entry point: the first getInstance call creates one WearableConnection from its
 * context and builds the data, message, asset and node clients on top of it. Later calls return
 * the same instance and ignore their context. The method is synchronized, so concurrent first
 * calls still create only one instance.
 */
package com.baidu.wear.common.mobileclient;

import android.content.Context;

public class WearableManager {

    private static WearableManager instance;

    private final WearableConnection connection;
    private final DataManager dataManager;
    private final AssetLoader cache;
    private final MessageManager messageManager;
    private final NodeManager nodeManager;


    public static synchronized WearableManager getInstance(Context context) {
        if (instance == null) {
            instance = new WearableManager(WearableConnection.create(context));
        }
        return instance;
    }

    private WearableManager(WearableConnection connection) {
        this.connection = connection;
        this.dataManager = new DataItemClient(connection);
        this.messageManager = new MessageClient(connection);
        this.cache = new ClientAssetLoader(connection);
        this.nodeManager = new NodeClient(connection);
    }

    public AssetLoader getCache() {
        return cache;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public NodeManager getNodeManager() {
        return nodeManager;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }
}
