/*
 * Defines a Binder callback contract of twenty-five methods, each taking one parcelable result,
 * plus the stub and proxy that carry those calls between processes. A caller holding a remote
 * IBinder gets a proxy from asInterface. Each proxy method writes the interface descriptor, a
 * presence flag and the flattened argument into a Parcel, then sends it under that method's
 * transaction code. On the receiving side, the stub's onTransact checks the descriptor, rebuilds
 * the argument from the same flag-then-payload layout and calls the matching abstract method,
 * which a subclass implements. Both sides must agree on the descriptor string and on every
 * transaction code; these are constants of the stub.
 */
package org.norreria.wear.ows.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import org.norreria.wear.ows.common.Status;
import org.norreria.wear.ows.common.data.DataHolder;

/**
 * Every method returns void and throws RemoteException, so a caller learns only that delivery
 * failed or that the receiver threw, never a result value.
 */
public interface WearableCallback extends IInterface {

	/**
	 * Receiving side. A subclass implements the callback methods, and the Binder runtime hands
	 * incoming transactions to onTransact, which unpacks them into those methods. The constructor
	 * attaches this object under IFACE, so an asInterface call in the same process returns the
	 * subclass directly with no marshalling.
	 */
	abstract class WearableCallbackStub extends Binder implements WearableCallback {

		/**
		 * Sending side, used when the binder lives in another process. Being private, it is
		 * created only by asInterface. Every method follows one sequence: obtain parcels, write,
		 * transact, read the reply, recycle. Only the argument type and the transaction code
		 * differ.
		 */
		private static class WearableCallbackProxy implements WearableCallback {

			/**
			 * Remote binder handle that every transaction goes to; it is set once in the
			 * constructor and also handed out by asBinder.
			 */
			private IBinder binder;

			WearableCallbackProxy(IBinder binder) {
				this.binder = binder;
			}

			/**
			 * Flag 0 on transact makes the call synchronous, so the calling thread blocks until
			 * the receiving stub's onTransact has run onStatus and returned.
			 */
			@Override
			public void onStatus(Status status) throws RemoteException {
				// Both parcels come from the framework pool and must go back through recycle. The
				// finally block does that even when transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					// The token goes first because each receiving case calls enforceInterface
					// before reading anything else; a descriptor mismatch makes the receiver
					// reject the call instead of misreading the payload.
					data.writeInterfaceToken(IFACE);
					// The int marker lets null cross the process boundary: 1 means a flattened
					// Status follows, and 0 means nothing follows and the receiver passes null to
					// onStatus. For example, a null status sends only the token and a single 0.
					if (status != null) {
						data.writeInt(1);
						status.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// The code selects the receiving switch case; sent under any other code, the
					// same payload would be unpacked as a different type and handed to a different
					// method.
					binder.transact(TRANSACT_ON_STATUS, data, reply, 0);
					// Rethrows an exception that the receiving side recorded in the reply. After a
					// normal return, the reply holds only the no-exception header written by
					// writeNoException.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Same layout as onStatus, carrying a DataHolder under the data-changed code. The
			 * receiver rebuilds it through DataHolder.CREATOR, so DataHolder.writeToParcel and
			 * that CREATOR must stay in step.
			 */
			@Override
			public void onDataChanged(DataHolder dataHolder) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(IFACE);
					if (dataHolder != null) {
						data.writeInt(1);
						dataHolder.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					binder.transact(TRANSACT_ON_DATA_CHANGED, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * The remaining proxy methods repeat the onStatus sequence for one response type each.
			 * A new callback therefore needs a matching constant, a proxy method and an onTransact
			 * case.
			 */
			@Override
			public void onAddLocalCapability(AddLocalCapabilityResponse response) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(IFACE);
					if (response != null) {
						data.writeInt(1);
						response.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					binder.transact(TRANSACT_ON_ADD_LOCAL_CAPABILITY, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onChannelReceiveFile(ChannelReceiveFileResponse response) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(IFACE);
					if (response != null) {
						data.writeInt(1);
						response.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					binder.transact(TRANSACT_ON_CHANNEL_RECEIVE_FILE, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onChannelSendFile(ChannelSendFileResponse response) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(IFACE);
					if (response != null) {
						data.writeInt(1);
						response.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					binder.transact(TRANSACT_ON_CHANNEL_SEND_FILE, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Shares CloseChannelResponse with onCloseChannelAck. Only the transaction code tells
			 * the receiver which of the two methods to call, so the two constants must stay
			 * distinct.
			 */
			@Override
			public void onCloseChannel(CloseChannelResponse response) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(IFACE);
					if (response != null) {
						data.writeInt(1);
						response.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					binder.transact(TRANSACT_ON_CLOSE_CHANNEL, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onDeleteDataItems(DeleteDataItemsResponse response) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(IFACE);
					if (response != null) {
						data.writeInt(1);
						response.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					binder.transact(TRANSACT_ON_DELETE_DATA_ITEMS, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Returns the remote handle rather than this wrapper. Code that needs the underlying
			 * binder, such as writing the callback into another Parcel, therefore gets the remote
			 * object itself.
			 */
			@Override
			public IBinder asBinder() {
				return binder;
			}

			@Override
			public void onGetAllCapabilities(GetAllCapabilitiesResponse response) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(IFACE);
					if (response != null) {
						data.writeInt(1);
						response.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					binder.transact(TRANSACT_ON_GET_ALL_CAPABILITIES, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onGetCapability(GetCapabilityResponse response) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(IFACE);
					if (response != null) {
						data.writeInt(1);
						response.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					binder.transact(TRANSACT_ON_GET_CAPABILITY, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onGetChannelInputStream(GetChannelInputStreamResponse response) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(IFACE);
					if (response != null) {
						data.writeInt(1);
						response.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					binder.transact(TRANSACT_ON_GET_CHANNEL_INPUT_STREAM, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onGetChannelOutputStream(GetChannelOutputStreamResponse response) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(IFACE);
					if (response != null) {
						data.writeInt(1);
						response.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					binder.transact(TRANSACT_ON_GET_CHANNEL_OUTPUT_STREAM, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onGetCloudSyncOptInOutDone(GetCloudSyncOptInOutDoneResponse response) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(IFACE);
					if (response != null) {
						data.writeInt(1);
						response.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					binder.transact(TRANSACT_ON_GET_CLOUDSYNC_OPTIN_OUT_DONE, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onGetCloudSyncOptInStatus(GetCloudSyncOptInStatusResponse response) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(IFACE);
					if (response != null) {
						data.writeInt(1);
						response.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					binder.transact(TRANSACT_ON_GET_CLOUDSYNC_OPTIN_STATUS, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onGetCloudSyncSetting(GetCloudSyncSettingResponse response) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(IFACE);
					if (response != null) {
						data.writeInt(1);
						response.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					binder.transact(TRANSACT_ON_GET_CLOUDSYNC_SETTINGS, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onGetConfigs(GetConfigsResponse response) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(IFACE);
					if (response != null) {
						data.writeInt(1);
						response.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					binder.transact(TRANSACT_ON_GET_CONFIGS, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onGetConnectedNodes(GetConnectedNodesResponse response) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(IFACE);
					if (response != null) {
						data.writeInt(1);
						response.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					binder.transact(TRANSACT_ON_GET_CONNECTED_NODES, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onGetDataItem(GetDataItemResponse response) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(IFACE);
					if (response != null) {
						data.writeInt(1);
						response.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					binder.transact(TRANSACT_ON_GET_DATA_ITEM, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onGetFdForAsset(GetFdForAssetResponse response) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(IFACE);
					if (response != null) {
						data.writeInt(1);
						response.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					binder.transact(TRANSACT_ON_GET_FD_FOR_ASSET, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onGetLocalNode(GetLocalNodeResponse response) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(IFACE);
					if (response != null) {
						data.writeInt(1);
						response.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					binder.transact(TRANSACT_ON_GET_LOCAL_NODE, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onOpenChannel(OpenChannelResponse response) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(IFACE);
					if (response != null) {
						data.writeInt(1);
						response.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					binder.transact(TRANSACT_ON_OPEN_CHANNEL, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onPutData(PutDataResponse putDataResponse) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(IFACE);
					if (putDataResponse != null) {
						data.writeInt(1);
						putDataResponse.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					binder.transact(TRANSACT_ON_PUT_DATA, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onRemoveLocalCapability(RemoveLocalCapabilityResponse response) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(IFACE);
					if (response != null) {
						data.writeInt(1);
						response.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					binder.transact(TRANSACT_ON_REMOVE_LOCAL_CAPABILITY, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onSendMessage(SendMessageResponse response) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(IFACE);
					if (response != null) {
						data.writeInt(1);
						response.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					binder.transact(TRANSACT_ON_SEND_MESSAGE, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onStorageInfo(StorageInfoResponse response) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(IFACE);
					if (response != null) {
						data.writeInt(1);
						response.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					binder.transact(TRANSACT_ON_STORAGE_INFO, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onCloseChannelAck(CloseChannelResponse response) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(IFACE);
					if (response != null) {
						data.writeInt(1);
						response.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					binder.transact(TRANSACT_ON_CLOSE_CHANNEL_ACK, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}

		/**
		 * Descriptor used in four places: written by every proxy call, checked by enforceInterface
		 * in each stub case, attached in the constructor and returned for INTERFACE_TRANSACTION.
		 * The peer process must use the identical string or its calls are rejected.
		 */
		private static final java.lang.String IFACE = "org.norreria.wear.ows.internal.IWearableCallback";

		/**
		 * Transaction codes are the offsets 0 through 24 from FIRST_CALL_TRANSACTION, one per
		 * callback method with no repeats. They form the wire contract with the other process, so
		 * renumbering one breaks peers that use the existing numbering. A duplicate value would
		 * not compile, because each code is a case label in onTransact.
		 */
		private static final int TRANSACT_ON_ADD_LOCAL_CAPABILITY = IBinder.FIRST_CALL_TRANSACTION + 20;
		private static final int TRANSACT_ON_CHANNEL_RECEIVE_FILE = IBinder.FIRST_CALL_TRANSACTION + 16;
		private static final int TRANSACT_ON_CHANNEL_SEND_FILE = IBinder.FIRST_CALL_TRANSACTION + 17;
		private static final int TRANSACT_ON_CLOSE_CHANNEL = IBinder.FIRST_CALL_TRANSACTION + 12;
		private static final int TRANSACT_ON_CLOSE_CHANNEL_ACK = IBinder.FIRST_CALL_TRANSACTION + 13;
		private static final int TRANSACT_ON_DATA_CHANGED = IBinder.FIRST_CALL_TRANSACTION + 6;
		private static final int TRANSACT_ON_DELETE_DATA_ITEMS = IBinder.FIRST_CALL_TRANSACTION + 9;
		private static final int TRANSACT_ON_GET_ALL_CAPABILITIES = IBinder.FIRST_CALL_TRANSACTION + 19;
		private static final int TRANSACT_ON_GET_CAPABILITY = IBinder.FIRST_CALL_TRANSACTION + 18;
		private static final int TRANSACT_ON_GET_CHANNEL_INPUT_STREAM = IBinder.FIRST_CALL_TRANSACTION + 14;
		private static final int TRANSACT_ON_GET_CHANNEL_OUTPUT_STREAM = IBinder.FIRST_CALL_TRANSACTION + 15;
		private static final int TRANSACT_ON_GET_CLOUDSYNC_OPTIN_OUT_DONE = IBinder.FIRST_CALL_TRANSACTION + 22;
		private static final int TRANSACT_ON_GET_CLOUDSYNC_OPTIN_STATUS = IBinder.FIRST_CALL_TRANSACTION + 24;
		private static final int TRANSACT_ON_GET_CLOUDSYNC_SETTINGS = IBinder.FIRST_CALL_TRANSACTION + 23;
		private static final int TRANSACT_ON_GET_CONFIGS = IBinder.FIRST_CALL_TRANSACTION + 8;
		private static final int TRANSACT_ON_GET_CONNECTED_NODES = IBinder.FIRST_CALL_TRANSACTION + 7;
		private static final int TRANSACT_ON_GET_DATA_ITEM = IBinder.FIRST_CALL_TRANSACTION + 5;
		private static final int TRANSACT_ON_GET_FD_FOR_ASSET = IBinder.FIRST_CALL_TRANSACTION + 4;
		private static final int TRANSACT_ON_GET_LOCAL_NODE = IBinder.FIRST_CALL_TRANSACTION + 3;
		private static final int TRANSACT_ON_OPEN_CHANNEL = IBinder.FIRST_CALL_TRANSACTION + 11;
		private static final int TRANSACT_ON_PUT_DATA = IBinder.FIRST_CALL_TRANSACTION + 1;
		private static final int TRANSACT_ON_REMOVE_LOCAL_CAPABILITY = IBinder.FIRST_CALL_TRANSACTION + 21;
		private static final int TRANSACT_ON_SEND_MESSAGE = IBinder.FIRST_CALL_TRANSACTION + 2;
		private static final int TRANSACT_ON_STATUS = IBinder.FIRST_CALL_TRANSACTION + 10;
		private static final int TRANSACT_ON_STORAGE_INFO = IBinder.FIRST_CALL_TRANSACTION + 0;

		/**
		 * Registering this object under IFACE is what lets queryLocalInterface find it, so callers
		 * in the same process skip the Parcel round trip. Subclass constructors reach this
		 * constructor through their implicit super() call.
		 */
		public WearableCallbackStub() {
			attachInterface(this, IFACE);
		}

		/**
		 * Turns a binder received from elsewhere into a callable WearableCallback. A null binder
		 * gives null, a binder backed by a local stub gives that stub itself, and any other binder
		 * is wrapped in a proxy.
		 */
		public static WearableCallback asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			// queryLocalInterface returns non-null only when the binder is a local object that
			// attached an interface under this exact descriptor, as the stub constructor does.
			IInterface iface = binder.queryLocalInterface(IFACE);
			if (iface != null && iface instanceof WearableCallback) {
				return (WearableCallback) iface;
			} else {
				// A new proxy is created on each call, so two asInterface results for the same
				// remote binder are distinct objects that share one binder. Compare their asBinder
				// values rather than the wrappers.
				return new WearableCallbackProxy(binder);
			}
		}

		/**
		 * A stub is itself the binder, so handing the callback to another process sends this
		 * object, and the runtime routes that process's calls back to its onTransact.
		 */
		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * For remote calls this runs on a thread from the process's Binder pool, and several
		 * callbacks can run at once on different threads. Each case reads the parcel in exactly
		 * the order the proxy wrote it and returns true to mark the code as handled.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case TRANSACT_ON_ADD_LOCAL_CAPABILITY: {
					// Reads and checks the interface token. A mismatch throws before any payload
					// is read, and a match leaves the parcel positioned at the presence marker.
					data.enforceInterface(IFACE);
					AddLocalCapabilityResponse localCapabilityResponse;
					// Any non-zero marker counts as present, matching the proxy's 1. With 0,
					// nothing more is read and the handler gets null, so implementations must
					// accept a null argument.
					if (0 != data.readInt()) {
						localCapabilityResponse = AddLocalCapabilityResponse.CREATOR.createFromParcel(data);
					} else {
						localCapabilityResponse = null;
					}
					// The handler runs inside the transaction, so the remote caller stays blocked
					// in transact until it returns; a slow handler delays the sender.
					onAddLocalCapability(localCapabilityResponse);
					// Written only after the handler returns normally; the sender's readException
					// sees this header and returns without throwing.
					reply.writeNoException();
					return true;
				}
				case TRANSACT_ON_CHANNEL_RECEIVE_FILE: {
					data.enforceInterface(IFACE);
					ChannelReceiveFileResponse channelReceiveFileResponse;
					if (0 != data.readInt()) {
						channelReceiveFileResponse = ChannelReceiveFileResponse.CREATOR.createFromParcel(data);
					} else {
						channelReceiveFileResponse = null;
					}
					onChannelReceiveFile(channelReceiveFileResponse);
					reply.writeNoException();
					return true;
				}
				case TRANSACT_ON_CHANNEL_SEND_FILE: {
					data.enforceInterface(IFACE);
					ChannelSendFileResponse channelSendFileResponse;
					if (0 != data.readInt()) {
						channelSendFileResponse = ChannelSendFileResponse.CREATOR.createFromParcel(data);
					} else {
						channelSendFileResponse = null;
					}
					onChannelSendFile(channelSendFileResponse);
					reply.writeNoException();
					return true;
				}
				case TRANSACT_ON_CLOSE_CHANNEL: {
					data.enforceInterface(IFACE);
					CloseChannelResponse closeChannelResponse;
					if (0 != data.readInt()) {
						closeChannelResponse = CloseChannelResponse.CREATOR.createFromParcel(data);
					} else {
						closeChannelResponse = null;
					}
					onCloseChannel(closeChannelResponse);
					reply.writeNoException();
					return true;
				}
				// Same payload type as the close-channel case above; only this code routes it to
				// onCloseChannelAck instead of onCloseChannel.
				case TRANSACT_ON_CLOSE_CHANNEL_ACK: {
					data.enforceInterface(IFACE);
					CloseChannelResponse closeChannelResponse;
					if (0 != data.readInt()) {
						closeChannelResponse = CloseChannelResponse.CREATOR.createFromParcel(data);
					} else {
						closeChannelResponse = null;
					}
					onCloseChannelAck(closeChannelResponse);
					reply.writeNoException();
					return true;
				}
				// DataHolder is rebuilt with its own CREATOR, so it must read exactly the bytes
				// that DataHolder.writeToParcel produced in the proxy's onDataChanged.
				case TRANSACT_ON_DATA_CHANGED: {
					data.enforceInterface(IFACE);
					DataHolder dataHolder;
					if (0 != data.readInt()) {
						dataHolder = DataHolder.CREATOR.createFromParcel(data);
					} else {
						dataHolder = null;
					}
					onDataChanged(dataHolder);
					reply.writeNoException();
					return true;
				}
				case TRANSACT_ON_DELETE_DATA_ITEMS: {
					data.enforceInterface(IFACE);
					DeleteDataItemsResponse deleteDataItemsResponse;
					if (0 != data.readInt()) {
						deleteDataItemsResponse = DeleteDataItemsResponse.CREATOR.createFromParcel(data);
					} else {
						deleteDataItemsResponse = null;
					}
					onDeleteDataItems(deleteDataItemsResponse);
					reply.writeNoException();
					return true;
				}
				case TRANSACT_ON_GET_ALL_CAPABILITIES: {
					data.enforceInterface(IFACE);
					GetAllCapabilitiesResponse allCapabilitiesResponse;
					if (0 != data.readInt()) {
						allCapabilitiesResponse = GetAllCapabilitiesResponse.CREATOR.createFromParcel(data);
					} else {
						allCapabilitiesResponse = null;
					}
					onGetAllCapabilities(allCapabilitiesResponse);
					reply.writeNoException();
					return true;
				}
				case TRANSACT_ON_GET_CAPABILITY: {
					data.enforceInterface(IFACE);
					GetCapabilityResponse capabilityResponse;
					if (0 != data.readInt()) {
						capabilityResponse = GetCapabilityResponse.CREATOR.createFromParcel(data);
					} else {
						capabilityResponse = null;
					}
					onGetCapability(capabilityResponse);
					reply.writeNoException();
					return true;
				}
				case TRANSACT_ON_GET_CHANNEL_INPUT_STREAM: {
					data.enforceInterface(IFACE);
					GetChannelInputStreamResponse channelInputStreamResponse;
					if (0 != data.readInt()) {
						channelInputStreamResponse = GetChannelInputStreamResponse.CREATOR.createFromParcel(data);
					} else {
						channelInputStreamResponse = null;
					}
					onGetChannelInputStream(channelInputStreamResponse);
					reply.writeNoException();
					return true;
				}
				case TRANSACT_ON_GET_CHANNEL_OUTPUT_STREAM: {
					data.enforceInterface(IFACE);
					GetChannelOutputStreamResponse channelOutputStreamResponse;
					if (0 != data.readInt()) {
						channelOutputStreamResponse = GetChannelOutputStreamResponse.CREATOR.createFromParcel(data);
					} else {
						channelOutputStreamResponse = null;
					}
					onGetChannelOutputStream(channelOutputStreamResponse);
					reply.writeNoException();
					return true;
				}
				case TRANSACT_ON_GET_CLOUDSYNC_OPTIN_OUT_DONE: {
					data.enforceInterface(IFACE);
					GetCloudSyncOptInOutDoneResponse cloudSyncOptInOutDoneResponse;
					if (0 != data.readInt()) {
						cloudSyncOptInOutDoneResponse = GetCloudSyncOptInOutDoneResponse.CREATOR.createFromParcel(data);
					} else {
						cloudSyncOptInOutDoneResponse = null;
					}
					onGetCloudSyncOptInOutDone(cloudSyncOptInOutDoneResponse);
					reply.writeNoException();
					return true;
				}
				case TRANSACT_ON_GET_CLOUDSYNC_OPTIN_STATUS: {
					data.enforceInterface(IFACE);
					GetCloudSyncOptInStatusResponse cloudSyncOptInStatusResponse;
					if (0 != data.readInt()) {
						cloudSyncOptInStatusResponse = GetCloudSyncOptInStatusResponse.CREATOR.createFromParcel(data);
					} else {
						cloudSyncOptInStatusResponse = null;
					}
					onGetCloudSyncOptInStatus(cloudSyncOptInStatusResponse);
					reply.writeNoException();
					return true;
				}
				case TRANSACT_ON_GET_CLOUDSYNC_SETTINGS: {
					data.enforceInterface(IFACE);
					GetCloudSyncSettingResponse cloudSyncSettingResponse;
					if (0 != data.readInt()) {
						cloudSyncSettingResponse = GetCloudSyncSettingResponse.CREATOR.createFromParcel(data);
					} else {
						cloudSyncSettingResponse = null;
					}
					onGetCloudSyncSetting(cloudSyncSettingResponse);
					reply.writeNoException();
					return true;
				}
				case TRANSACT_ON_GET_CONFIGS: {
					data.enforceInterface(IFACE);
					GetConfigsResponse configsResponse;
					if (0 != data.readInt()) {
						configsResponse = GetConfigsResponse.CREATOR.createFromParcel(data);
					} else {
						configsResponse = null;
					}
					onGetConfigs(configsResponse);
					reply.writeNoException();
					return true;
				}
				case TRANSACT_ON_GET_CONNECTED_NODES: {
					data.enforceInterface(IFACE);
					GetConnectedNodesResponse connectedNodesResponse;
					if (0 != data.readInt()) {
						connectedNodesResponse = GetConnectedNodesResponse.CREATOR.createFromParcel(data);
					} else {
						connectedNodesResponse = null;
					}
					onGetConnectedNodes(connectedNodesResponse);
					reply.writeNoException();
					return true;
				}
				case TRANSACT_ON_GET_DATA_ITEM: {
					data.enforceInterface(IFACE);
					GetDataItemResponse dataItemResponse;
					if (0 != data.readInt()) {
						dataItemResponse = GetDataItemResponse.CREATOR.createFromParcel(data);
					} else {
						dataItemResponse = null;
					}
					onGetDataItem(dataItemResponse);
					reply.writeNoException();
					return true;
				}
				case TRANSACT_ON_GET_FD_FOR_ASSET: {
					data.enforceInterface(IFACE);
					GetFdForAssetResponse fdForAssetResponse;
					if (0 != data.readInt()) {
						fdForAssetResponse = GetFdForAssetResponse.CREATOR.createFromParcel(data);
					} else {
						fdForAssetResponse = null;
					}
					onGetFdForAsset(fdForAssetResponse);
					reply.writeNoException();
					return true;
				}
				case TRANSACT_ON_GET_LOCAL_NODE: {
					data.enforceInterface(IFACE);
					GetLocalNodeResponse localNodeResponse;
					if (0 != data.readInt()) {
						localNodeResponse = GetLocalNodeResponse.CREATOR.createFromParcel(data);
					} else {
						localNodeResponse = null;
					}
					onGetLocalNode(localNodeResponse);
					reply.writeNoException();
					return true;
				}
				case TRANSACT_ON_OPEN_CHANNEL: {
					data.enforceInterface(IFACE);
					OpenChannelResponse openChannelResponse;
					if (0 != data.readInt()) {
						openChannelResponse = OpenChannelResponse.CREATOR.createFromParcel(data);
					} else {
						openChannelResponse = null;
					}
					onOpenChannel(openChannelResponse);
					reply.writeNoException();
					return true;
				}
				case TRANSACT_ON_PUT_DATA: {
					data.enforceInterface(IFACE);
					PutDataResponse putDataResponse;
					if (0 != data.readInt()) {
						putDataResponse = PutDataResponse.CREATOR.createFromParcel(data);
					} else {
						putDataResponse = null;
					}
					onPutData(putDataResponse);
					reply.writeNoException();
					return true;
				}
				case TRANSACT_ON_REMOVE_LOCAL_CAPABILITY: {
					data.enforceInterface(IFACE);
					RemoveLocalCapabilityResponse removeCapabilityResponse;
					if (0 != data.readInt()) {
						removeCapabilityResponse = RemoveLocalCapabilityResponse.CREATOR.createFromParcel(data);
					} else {
						removeCapabilityResponse = null;
					}
					onRemoveLocalCapability(removeCapabilityResponse);
					reply.writeNoException();
					return true;
				}
				case TRANSACT_ON_SEND_MESSAGE: {
					data.enforceInterface(IFACE);
					SendMessageResponse sendMessageResponse;
					if (0 != data.readInt()) {
						sendMessageResponse = SendMessageResponse.CREATOR.createFromParcel(data);
					} else {
						sendMessageResponse = null;
					}
					onSendMessage(sendMessageResponse);
					reply.writeNoException();
					return true;
				}
				// Status is rebuilt with Status.CREATOR. A status the proxy sent as null arrives
				// here as null, not as a default Status.
				case TRANSACT_ON_STATUS: {
					data.enforceInterface(IFACE);
					Status status;
					if (0 != data.readInt()) {
						status = Status.CREATOR.createFromParcel(data);
					} else {
						status = null;
					}
					onStatus(status);
					reply.writeNoException();
					return true;
				}
				// Last of the twenty-five callback cases. Each constant declared above has exactly
				// one case here, so a code added without a case falls through to super.onTransact.
				case TRANSACT_ON_STORAGE_INFO: {
					data.enforceInterface(IFACE);
					StorageInfoResponse storageResponse;
					if (0 != data.readInt()) {
						storageResponse = StorageInfoResponse.CREATOR.createFromParcel(data);
					} else {
						storageResponse = null;
					}
					onStorageInfo(storageResponse);
					reply.writeNoException();
					return true;
				}
				// Framework query for the descriptor, answered with no token check and no
				// exception header; the reply is just the descriptor string.
				case IBinder.INTERFACE_TRANSACTION: {
					reply.writeString(IFACE);
					return true;
				}
			}
			// Codes not matched above go to Binder's default handling, which covers other
			// framework codes and returns false for unknown ones. A peer that sends a code outside
			// this set is told the call was not handled.
			return super.onTransact(code, data, reply, flags);
		}

	}

	/**
	 * Each method below is called by exactly one onTransact case and receives null whenever the
	 * sender passed null. Remote calls run it on a Binder thread; a call through a local stub
	 * returned by asInterface runs it on the caller's own thread.
	 */
	void onStatus(Status status) throws RemoteException;

	void onDataChanged(DataHolder dataHolder) throws RemoteException;

	void onAddLocalCapability(AddLocalCapabilityResponse response) throws RemoteException;

	void onChannelReceiveFile(ChannelReceiveFileResponse response) throws RemoteException;

	void onChannelSendFile(ChannelSendFileResponse response) throws RemoteException;

	void onCloseChannel(CloseChannelResponse response) throws RemoteException;

	void onDeleteDataItems(DeleteDataItemsResponse response) throws RemoteException;

	void onGetAllCapabilities(GetAllCapabilitiesResponse response) throws RemoteException;

	void onGetCapability(GetCapabilityResponse response) throws RemoteException;

	void onGetChannelInputStream(GetChannelInputStreamResponse response) throws RemoteException;

	void onGetChannelOutputStream(GetChannelOutputStreamResponse response) throws RemoteException;

	void onGetCloudSyncOptInOutDone(GetCloudSyncOptInOutDoneResponse response) throws RemoteException;

	void onGetCloudSyncOptInStatus(GetCloudSyncOptInStatusResponse response) throws RemoteException;

	void onGetCloudSyncSetting(GetCloudSyncSettingResponse response) throws RemoteException;

	void onGetConfigs(GetConfigsResponse response) throws RemoteException;

	void onGetConnectedNodes(GetConnectedNodesResponse response) throws RemoteException;

	void onGetDataItem(GetDataItemResponse response) throws RemoteException;

	void onGetFdForAsset(GetFdForAssetResponse response) throws RemoteException;

	void onGetLocalNode(GetLocalNodeResponse response) throws RemoteException;

	void onOpenChannel(OpenChannelResponse response) throws RemoteException;

	void onPutData(PutDataResponse putDataResponse) throws RemoteException;

	void onRemoveLocalCapability(RemoveLocalCapabilityResponse response) throws RemoteException;

	void onSendMessage(SendMessageResponse response) throws RemoteException;

	void onStorageInfo(StorageInfoResponse response) throws RemoteException;

	/**
	 * Declared last although its code, offset 13, sits in the middle of the numbering. The order
	 * of declarations has no effect on the wire; only the constants do.
	 */
	void onCloseChannelAck(CloseChannelResponse response) throws RemoteException;

}
