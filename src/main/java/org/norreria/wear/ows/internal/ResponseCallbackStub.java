/*
 * Gives every response method of the remote callback a default that throws
 * UnsupportedOperationException with "wrong response!". Subclasses override only the reply they
 * expect, so a reply that reaches the wrong callback fails instead of being lost. The exception is
 * unchecked, so it is not one of the declared RemoteExceptions.
 */
package org.norreria.wear.ows.internal;

import android.os.RemoteException;

import org.norreria.wear.ows.common.Status;
import org.norreria.wear.ows.common.data.DataHolder;

public abstract class ResponseCallbackStub extends WearableCallback.WearableCallbackStub {

    /**
     * Overridden by StatusCallback, which completes with the status, and by VoidResponseCallback,
     * which drops it.
     */
    @Override
    public void onStatus(Status status) throws RemoteException {
        throw new UnsupportedOperationException("wrong response!");
    }

    /**
     * Overridden by DataHolderCallback. With this default, the holder is not closed before the
     * throw.
     */
    @Override
    public void onDataChanged(DataHolder holder) throws RemoteException {
        throw new UnsupportedOperationException("wrong response!");
    }

    /**
     * No callback in CallbackHolders overrides the capability, channel, cloud sync opt-in or
     * storage methods, so those replies always throw there.
     */
    @Override
    public void onAddLocalCapability(AddLocalCapabilityResponse response) throws RemoteException {
        throw new UnsupportedOperationException("wrong response!");
    }

    @Override
    public void onChannelReceiveFile(ChannelReceiveFileResponse response) throws RemoteException {
        throw new UnsupportedOperationException("wrong response!");
    }

    @Override
    public void onChannelSendFile(ChannelSendFileResponse response) throws RemoteException {
        throw new UnsupportedOperationException("wrong response!");
    }

    @Override
    public void onCloseChannel(CloseChannelResponse response) throws RemoteException {
        throw new UnsupportedOperationException("wrong response!");
    }

    /**
     * Overridden by DeleteDataItemsCallback.
     */
    @Override
    public void onDeleteDataItems(DeleteDataItemsResponse response) throws RemoteException {
        throw new UnsupportedOperationException("wrong response!");
    }

    @Override
    public void onGetAllCapabilities(GetAllCapabilitiesResponse response) throws RemoteException {
        throw new UnsupportedOperationException("wrong response!");
    }

    @Override
    public void onGetCapability(GetCapabilityResponse response) throws RemoteException {
        throw new UnsupportedOperationException("wrong response!");
    }

    @Override
    public void onGetChannelInputStream(GetChannelInputStreamResponse response) throws RemoteException {
        throw new UnsupportedOperationException("wrong response!");
    }

    @Override
    public void onGetChannelOutputStream(GetChannelOutputStreamResponse response) throws RemoteException {
        throw new UnsupportedOperationException("wrong response!");
    }

    @Override
    public void onGetCloudSyncOptInOutDone(GetCloudSyncOptInOutDoneResponse response) throws RemoteException {
        throw new UnsupportedOperationException("wrong response!");
    }

    @Override
    public void onGetCloudSyncOptInStatus(GetCloudSyncOptInStatusResponse response) throws RemoteException {
        throw new UnsupportedOperationException("wrong response!");
    }

    /**
     * Overridden by CloudSyncSettingCallback.
     */
    @Override
    public void onGetCloudSyncSetting(GetCloudSyncSettingResponse response) throws RemoteException {
        throw new UnsupportedOperationException("wrong response!");
    }

    /**
     * Overridden by ConfigsCallback.
     */
    @Override
    public void onGetConfigs(GetConfigsResponse response) throws RemoteException {
        throw new UnsupportedOperationException("wrong response!");
    }

    /**
     * Overridden by ConnectedNodesCallback, which copies the node list.
     */
    @Override
    public void onGetConnectedNodes(GetConnectedNodesResponse response) throws RemoteException {
        throw new UnsupportedOperationException("wrong response!");
    }

    /**
     * Overridden by DataItemCallback.
     */
    @Override
    public void onGetDataItem(GetDataItemResponse response) throws RemoteException {
        throw new UnsupportedOperationException("wrong response!");
    }

    /**
     * Overridden by FdForAssetCallback.
     */
    @Override
    public void onGetFdForAsset(GetFdForAssetResponse response) throws RemoteException {
        throw new UnsupportedOperationException("wrong response!");
    }

    /**
     * Overridden by LocalNodeCallback.
     */
    @Override
    public void onGetLocalNode(GetLocalNodeResponse response) throws RemoteException {
        throw new UnsupportedOperationException("wrong response!");
    }

    @Override
    public void onOpenChannel(OpenChannelResponse response) throws RemoteException {
        throw new UnsupportedOperationException("wrong response!");
    }

    /**
     * Overridden by PutDataCallback, the only override that also cancels tasks.
     */
    @Override
    public void onPutData(PutDataResponse response) throws RemoteException {
        throw new UnsupportedOperationException("wrong response!");
    }

    @Override
    public void onRemoveLocalCapability(RemoveLocalCapabilityResponse response) throws RemoteException {
        throw new UnsupportedOperationException("wrong response!");
    }

    /**
     * Overridden by SendMessageCallback.
     */
    @Override
    public void onSendMessage(SendMessageResponse response) throws RemoteException {
        throw new UnsupportedOperationException("wrong response!");
    }

    @Override
    public void onStorageInfo(StorageInfoResponse response) throws RemoteException {
        throw new UnsupportedOperationException("wrong response!");
    }

    /**
     * Takes the same CloseChannelResponse type as onCloseChannel but is a separate method, so each
     * one needs its own override.
     */
    @Override
    public void onCloseChannelAck(CloseChannelResponse response) throws RemoteException {
        throw new UnsupportedOperationException("wrong response!");
    }
}
