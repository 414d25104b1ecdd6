/*
 * Defines the Binder contract for a wearable service as an interface, a Stub that a serving object
 * subclasses to receive transactions, and a private Proxy that clients get from asInterface to
 * send them. A client call enters Proxy, which writes the interface token, the callback binder and
 * the arguments into a Parcel in a fixed order, then transacts with a numeric code. On the serving
 * side, onTransact checks the token, reads the same fields in the same order and calls the
 * matching abstract method. Both sides must agree on the descriptor string, every code and every
 * argument order.
 */
package org.norreria.wear.ows.internal;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import org.norreria.wear.ows.Asset;
import org.norreria.wear.ows.PutDataRequest;


/**
 * Binder interface to the wearable service. Every call is a one-way request whose outcome comes
 * back through the supplied WearableCallback. The Binder reply carries only the exception status,
 * never a result value.
 */
public interface WearableService extends IInterface {

    /**
     * Travels as code 7: the callback binder, then a 1 or 0 marker, then the request's parcel form
     * when the marker is 1. A null request therefore arrives as null rather than failing to
     * unparcel.
     */
    void addListener(WearableCallback callback, AddListenerRequest request)
            throws RemoteException;

    /**
     * Travels as code 18 and carries only the token and the callback binder.
     */
    void clearStorage(WearableCallback callback) throws RemoteException;

    /**
     * Travels as code 5: the callback, a null marker and the Uri, then filterType as a plain int.
     * The filter value is passed through unchanged and its meaning is left to the implementation.
     */
    void deleteDataItems(WearableCallback callback, Uri uri, int filterType) throws RemoteException;

    /**
     * Travels as code 12; a null name is written as a null string and read back as null.
     */
    void disableConnection(WearableCallback callback, String name) throws RemoteException;

    /**
     * Travels as code 13, with the same layout as disableConnection: the callback and then one
     * string.
     */
    void enableConnection(WearableCallback callback, String name) throws RemoteException;

    void getConfigs(WearableCallback callback) throws RemoteException;

    void getConnectedNodes(WearableCallback callback) throws RemoteException;

    /**
     * Travels as code 2: the callback, then a marker and the Uri, so a null Uri is allowed on the
     * wire.
     */
    void getDataItem(WearableCallback callback, Uri uri) throws RemoteException;

    void getDataItems(WearableCallback callback) throws RemoteException;

    /**
     * Travels as code 4, with the same layout as deleteDataItems: the callback, a marker with an
     * optional Uri, and then the int filter.
     */
    void getDataItemsForUri(WearableCallback callback, Uri uri, int filterType) throws RemoteException;

    /**
     * Travels as code 6; the Asset is marked and unparcelled through Asset.CREATOR, as the request
     * types are through theirs.
     */
    void getFdForAsset(WearableCallback callback, Asset asset) throws RemoteException;

    void getLocalNode(WearableCallback callback) throws RemoteException;

    void getStorageInformation(WearableCallback callback) throws RemoteException;

    /**
     * Travels as code 15; the configuration is sent with the same marker scheme, so null is
     * allowed.
     */
    void putConfig(WearableCallback callback, ConnectionConfiguration configuration)
            throws RemoteException;

    /**
     * Travels as code 1, the lowest code, with a marker and the PutDataRequest's parcel form.
     */
    void putDataItem(WearableCallback callback, PutDataRequest request) throws RemoteException;

    /**
     * Travels as code 16 and carries only the callback and the configuration name.
     */
    void removeConfig(WearableCallback callback, String name) throws RemoteException;

    /**
     * Travels as code 8, mirroring addListener, with a marker and the RemoveListenerRequest.
     */
    void removeListener(WearableCallback callback, RemoveListenerRequest request)
            throws RemoteException;

    /**
     * Travels as code 11: the callback, nodeId, path, and data written as a length-prefixed byte
     * array. A null array is written with a negative length and comes back as null.
     */
    void sendMessage(WearableCallback callback, String nodeId, String path, byte[] data)
            throws RemoteException;

    /**
     * Base class for the serving side. A subclass implements the eighteen interface methods.
     * Binder delivers incoming transactions to onTransact, which unparcels the arguments and calls
     * those methods on the binder thread that received the call.
     */
    public static abstract class Stub extends Binder implements WearableService {
        /**
         * The methods below repeat this string as a literal instead of reading the field. The
         * token written by Proxy and the one checked by enforceInterface must stay identical, or
         * enforceInterface rejects the call with a SecurityException.
         */
        private static final String DESCRIPTOR = "org.norreria.wear.ows.internal.IWearableService";
        /**
         * These codes match the case labels in onTransact and the literals that Proxy passes to
         * transact. Both use bare numbers rather than these fields, so a renumbering must change
         * all three places together.
         */
        static final int TRANSACTION_addListener = 7;
        static final int TRANSACTION_clearStorage = 18;
        static final int TRANSACTION_deleteDataItems = 5;
        static final int TRANSACTION_disableConnection = 12;
        static final int TRANSACTION_enableConnection = 13;
        static final int TRANSACTION_getConfigs = 14;
        static final int TRANSACTION_getConnectedNodes = 10;
        static final int TRANSACTION_getDataItem = 2;
        static final int TRANSACTION_getDataItems = 3;
        static final int TRANSACTION_getDataItemsForUri = 4;
        static final int TRANSACTION_getFdForAsset = 6;
        static final int TRANSACTION_getLocalNode = 9;
        static final int TRANSACTION_getStorageInformation = 17;
        static final int TRANSACTION_putConfig = 15;
        /**
         * Code 1 equals IBinder.FIRST_CALL_TRANSACTION, the lowest code reserved for user calls,
         * and the codes run contiguously from 1 to 18.
         */
        static final int TRANSACTION_putDataItem = 1;
        static final int TRANSACTION_removeConfig = 16;
        static final int TRANSACTION_removeListener = 8;
        static final int TRANSACTION_sendMessage = 11;

        public Stub() {
            super();
            // attachInterface records this object under the descriptor. queryLocalInterface on
            // this binder in the same process then returns the Stub itself, which is what lets
            // asInterface skip the proxy.
            this.attachInterface(this, "org.norreria.wear.ows.internal.IWearableService");
        }

        /**
         * Converts a raw IBinder into a WearableService. A null binder yields null. A binder
         * living in this process and registered under the descriptor is returned as is, so calls
         * become direct Java calls with no parcelling. Any other binder is wrapped in a new Proxy
         * that parcels each call.
         */
        public static WearableService asInterface(IBinder obj) {
            WearableService service;
            if(obj == null) {
                service = null;
            }
            else {
                IInterface localInterface = obj.queryLocalInterface("org.norreria.wear.ows.internal.IWearableService");
                // The instanceof test guards against a local object registered under this
                // descriptor that does not implement WearableService; such an object is wrapped in
                // a Proxy instead of being cast.
                if(localInterface != null && localInterface instanceof WearableService) {
                    service = ((WearableService)localInterface);
                }
                else {
                    service = new WearableService.Stub.Proxy(obj);
                }
            }

            return service;
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so it returns this. Proxy instead returns the remote
            // binder it wraps.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result;
            switch(code) {
                case 1: {
                    // enforceInterface reads the token that Proxy wrote first and compares it with
                    // the descriptor. It must run before any argument is read, because the
                    // parcel's read position has to move past the token.
                    data.enforceInterface("org.norreria.wear.ows.internal.IWearableService");
                    // The callback is turned back into an interface through the callback's own
                    // Stub.asInterface. A null binder yields a null callback, and a callback
                    // living in the same process comes back as the local object.
                    WearableCallback callback = WearableCallback.WearableCallbackStub.asInterface(data.readStrongBinder());
                    // The int marker mirrors Proxy's writeInt(1) or writeInt(0): 0 means null was
                    // sent and nothing follows, while any other value means a parcelled object
                    // follows.
                    PutDataRequest request = data.readInt() != 0 ? PutDataRequest.CREATOR.createFromParcel(data) : null;
                    this.putDataItem(callback, request);
                    reply.writeNoException();
                    result = true;
                    break;
                }
                case 2: {
                    data.enforceInterface("org.norreria.wear.ows.internal.IWearableService");
                    WearableCallback callback = WearableCallback.WearableCallbackStub.asInterface(data.readStrongBinder());
                    // Uri.CREATOR rebuilds the Uri from the form that uri.writeToParcel produced
                    // in Proxy.getDataItem.
                    Uri uri = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
                    this.getDataItem(callback, uri);
                    reply.writeNoException();
                    result = true;
                    break;
                }
                case 3: {
                    data.enforceInterface("org.norreria.wear.ows.internal.IWearableService");
                    // When the callback is the only argument, it is read inline, since nothing
                    // else in the parcel depends on read order.
                    this.getDataItems(WearableCallback.WearableCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    result = true;
                    break;
                }
                case 4: {
                    data.enforceInterface("org.norreria.wear.ows.internal.IWearableService");
                    WearableCallback callback = WearableCallback.WearableCallbackStub.asInterface(data.readStrongBinder());
                    Uri uri = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
                    // The filter int is read last, after the callback and the marker with its
                    // optional Uri. The statements above have already consumed those fields, so
                    // this read lines up with Proxy's final writeInt(filterType).
                    this.getDataItemsForUri(callback, uri, data.readInt());
                    reply.writeNoException();
                    result = true;
                    break;
                }
                case 5: {
                    data.enforceInterface("org.norreria.wear.ows.internal.IWearableService");
                    WearableCallback callback = WearableCallback.WearableCallbackStub.asInterface(data.readStrongBinder());
                    Uri uri = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
                    // This uses the same layout as code 4. For example, a null Uri with filter 2
                    // arrives as marker 0 followed by the int 2, so the readInt here returns 2.
                    this.deleteDataItems(callback, uri, data.readInt());
                    reply.writeNoException();
                    result = true;
                    break;
                }
                case 6: {
                    data.enforceInterface("org.norreria.wear.ows.internal.IWearableService");
                    WearableCallback callback = WearableCallback.WearableCallbackStub.asInterface(data.readStrongBinder());
                    // If the marker is 0, no Asset bytes follow, and the next read would start at
                    // whatever comes after the marker.
                    Asset asset = data.readInt() != 0 ? Asset.CREATOR.createFromParcel(data) : null;
                    this.getFdForAsset(callback, asset);
                    reply.writeNoException();
                    result = true;
                    break;
                }
                case 7: {
                    data.enforceInterface("org.norreria.wear.ows.internal.IWearableService");
                    WearableCallback callback = WearableCallback.WearableCallbackStub.asInterface(data.readStrongBinder());
                    // AddListenerRequest.CREATOR must consume exactly the bytes that
                    // request.writeToParcel wrote, because it sits at the end of this
                    // transaction's data.
                    AddListenerRequest request = data.readInt() != 0 ? AddListenerRequest.CREATOR.createFromParcel(data) : null;
                    this.addListener(callback, request);
                    reply.writeNoException();
                    result = true;
                    break;
                }
                case 8: {
                    data.enforceInterface("org.norreria.wear.ows.internal.IWearableService");
                    WearableCallback callback = WearableCallback.WearableCallbackStub.asInterface(data.readStrongBinder());
                    RemoveListenerRequest request = data.readInt() != 0 ? RemoveListenerRequest.CREATOR.createFromParcel(data) : null;
                    this.removeListener(callback, request);
                    reply.writeNoException();
                    result = true;
                    break;
                }
                case 9: {
                    data.enforceInterface("org.norreria.wear.ows.internal.IWearableService");
                    // Codes 9, 10, 14, 17 and 18 all carry only the callback binder after the
                    // token.
                    this.getLocalNode(WearableCallback.WearableCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    result = true;
                    break;
                }
                case 10: {
                    data.enforceInterface("org.norreria.wear.ows.internal.IWearableService");
                    this.getConnectedNodes(WearableCallback.WearableCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    result = true;
                    break;
                }
                case 11: {
                    data.enforceInterface("org.norreria.wear.ows.internal.IWearableService");
                    // Java evaluates arguments left to right. The binder, nodeId, path and byte
                    // array are therefore read in the order Proxy.sendMessage wrote them.
                    // createByteArray returns null when a null array was written.
                    this.sendMessage(WearableCallback.WearableCallbackStub.asInterface(data.readStrongBinder()), data.readString(), data.readString(), data.createByteArray());
                    reply.writeNoException();
                    result = true;
                    break;
                }
                case 12: {
                    data.enforceInterface("org.norreria.wear.ows.internal.IWearableService");
                    // A single string follows the callback here. readString returns null when
                    // Proxy wrote a null name.
                    this.disableConnection(WearableCallback.WearableCallbackStub.asInterface(data.readStrongBinder()), data.readString());
                    reply.writeNoException();
                    result = true;
                    break;
                }
                case 13: {
                    data.enforceInterface("org.norreria.wear.ows.internal.IWearableService");
                    this.enableConnection(WearableCallback.WearableCallbackStub.asInterface(data.readStrongBinder()), data.readString());
                    reply.writeNoException();
                    result = true;
                    break;
                }
                case 14: {
                    data.enforceInterface("org.norreria.wear.ows.internal.IWearableService");
                    this.getConfigs(WearableCallback.WearableCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    result = true;
                    break;
                }
                case 15: {
                    data.enforceInterface("org.norreria.wear.ows.internal.IWearableService");
                    WearableCallback callback = WearableCallback.WearableCallbackStub.asInterface(data.readStrongBinder());
                    // Configuration uses the same marker scheme, so putConfig may receive null
                    // when the client passed null.
                    ConnectionConfiguration configuration = data.readInt() != 0 ? ConnectionConfiguration.CREATOR.createFromParcel(data) : null;
                    this.putConfig(callback, configuration);
                    reply.writeNoException();
                    result = true;
                    break;
                }
                case 16: {
                    data.enforceInterface("org.norreria.wear.ows.internal.IWearableService");
                    // removeConfig takes the same layout as disableConnection and
                    // enableConnection: the callback, then one string.
                    this.removeConfig(WearableCallback.WearableCallbackStub.asInterface(data.readStrongBinder()), data.readString());
                    reply.writeNoException();
                    result = true;
                    break;
                }
                case 17: {
                    data.enforceInterface("org.norreria.wear.ows.internal.IWearableService");
                    this.getStorageInformation(WearableCallback.WearableCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    result = true;
                    break;
                }
                case 18: {
                    data.enforceInterface("org.norreria.wear.ows.internal.IWearableService");
                    this.clearStorage(WearableCallback.WearableCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    result = true;
                    break;
                }
                // INTERFACE_TRANSACTION
                case 1598968902: {
                    // Answers a query for the interface name with the descriptor alone. No token
                    // is enforced and no exception header is written, so the reply holds just this
                    // string, the same one that Proxy.getInterfaceDescriptor returns.
                    reply.writeString("org.norreria.wear.ows.internal.IWearableService");
                    result = true;
                    break;
                }
                default: {
                    // Codes outside the switch go to Binder.onTransact. It handles the other
                    // system-defined codes and returns false for anything it does not recognise.
                    result = super.onTransact(code, data, reply, flags);
                    break;
                }
            }

            return result;
        }

        private static class Proxy implements WearableService {
            private IBinder mRemote;

            Proxy(IBinder obj) {
                super();
                this.mRemote = obj;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, so passing this proxy back through
                // asInterface on the same binder would build another Proxy around it.
                return this.mRemote;
            }

            @Override
            public void addListener(WearableCallback callback,
                                    AddListenerRequest request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.norreria.wear.ows.internal.IWearableService");
                    // A null callback is sent as a null binder, which the serving side turns back
                    // into a null callback rather than rejecting the call.
                    IBinder binder = callback != null ? callback.asBinder() : null;

                    data.writeStrongBinder(binder);
                    if (request != null) {
                        data.writeInt(1);
                        // A parcelable flags value of 0 is passed, not
                        // PARCELABLE_WRITE_RETURN_VALUE, because the object is sent as an
                        // argument.
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // A flags value of 0 makes this a blocking call: the calling thread waits
                    // until onTransact on the other side has returned and filled the reply.
                    this.mRemote.transact(7, data, reply, 0);
                    // readException consumes the header that onTransact wrote. If the serving side
                    // recorded an exception instead, it is rethrown here in the caller's thread.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws. The parcels must not be touched after this.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearStorage(WearableCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.norreria.wear.ows.internal.IWearableService");
                    IBinder binder = callback != null ? callback.asBinder() : null;

                    data.writeStrongBinder(binder);
                    // Only the token and the callback binder precede this transact, matching case
                    // 18 in onTransact.
                    this.mRemote.transact(18, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void deleteDataItems(WearableCallback callback, Uri uri, int filterType)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.norreria.wear.ows.internal.IWearableService");
                    IBinder binder = callback != null ? callback.asBinder() : null;

                    data.writeStrongBinder(binder);
                    if (uri != null) {
                        data.writeInt(1);
                        // The Uri's parcel form follows the 1 marker; case 5 reads it back through
                        // Uri.CREATOR.
                        uri.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The filter is written after the optional Uri, in every case, because
                    // onTransact always reads it after the marker and Uri.
                    data.writeInt(filterType);

                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void disableConnection(WearableCallback callback, String name)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.norreria.wear.ows.internal.IWearableService");
                    IBinder binder = callback != null ? callback.asBinder() : null;

                    data.writeStrongBinder(binder);
                    // writeString accepts null, and the serving side's readString reproduces null,
                    // so no check is needed here.
                    data.writeString(name);

                    this.mRemote.transact(12, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void enableConnection(WearableCallback callback, String name)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.norreria.wear.ows.internal.IWearableService");
                    IBinder binder = callback != null ? callback.asBinder() : null;

                    data.writeStrongBinder(binder);
                    data.writeString(name);

                    this.mRemote.transact(13, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getConfigs(WearableCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.norreria.wear.ows.internal.IWearableService");
                    IBinder binder = callback != null ? callback.asBinder() : null;

                    data.writeStrongBinder(binder);
                    // Code 14 is passed as a literal and must match both TRANSACTION_getConfigs
                    // and case 14 in onTransact.
                    this.mRemote.transact(14, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getConnectedNodes(WearableCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.norreria.wear.ows.internal.IWearableService");
                    IBinder binder = callback != null ? callback.asBinder() : null;

                    data.writeStrongBinder(binder);
                    this.mRemote.transact(10, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getDataItem(WearableCallback callback, Uri uri)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.norreria.wear.ows.internal.IWearableService");
                    IBinder binder = callback != null ? callback.asBinder() : null;

                    data.writeStrongBinder(binder);
                    if (uri != null) {
                        data.writeInt(1);
                        uri.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // The call blocks until the serving side returns. Any data item it finds
                    // reaches the caller only through the callback, not through this reply.
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getDataItems(WearableCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.norreria.wear.ows.internal.IWearableService");
                    IBinder binder = callback != null ? callback.asBinder() : null;

                    data.writeStrongBinder(binder);
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getDataItemsForUri(WearableCallback callback, Uri uri, int filterType)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.norreria.wear.ows.internal.IWearableService");
                    IBinder binder = callback != null ? callback.asBinder() : null;

                    data.writeStrongBinder(binder);
                    if (uri != null) {
                        data.writeInt(1);
                        uri.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // With the same layout as deleteDataItems but code 4, both methods share one
                    // parcel shape and differ only in which case runs.
                    data.writeInt(filterType);

                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getFdForAsset(WearableCallback callback, Asset asset)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.norreria.wear.ows.internal.IWearableService");
                    IBinder binder = callback != null ? callback.asBinder() : null;

                    data.writeStrongBinder(binder);
                    if (asset != null) {
                        data.writeInt(1);
                        // The Asset is written only when it is non-null, and the preceding marker
                        // tells the reader whether to call Asset.CREATOR.
                        asset.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                // Returns the same descriptor that onTransact writes for the interface query and
                // that every method writes as its token.
                return "org.norreria.wear.ows.internal.IWearableService";
            }

            @Override
            public void getLocalNode(WearableCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.norreria.wear.ows.internal.IWearableService");
                    IBinder binder = callback != null ? callback.asBinder() : null;

                    data.writeStrongBinder(binder);
                    this.mRemote.transact(9, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getStorageInformation(WearableCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.norreria.wear.ows.internal.IWearableService");
                    IBinder binder = callback != null ? callback.asBinder() : null;

                    data.writeStrongBinder(binder);
                    this.mRemote.transact(17, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void putConfig(WearableCallback callback,
                                  ConnectionConfiguration configuration)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.norreria.wear.ows.internal.IWearableService");
                    IBinder binder = callback != null ? callback.asBinder() : null;

                    data.writeStrongBinder(binder);
                    if (configuration != null) {
                        data.writeInt(1);
                        // ConnectionConfiguration.writeToParcel and
                        // ConnectionConfiguration.CREATOR on the serving side must agree field for
                        // field.
                        configuration.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.mRemote.transact(15, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void putDataItem(WearableCallback callback, PutDataRequest request)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.norreria.wear.ows.internal.IWearableService");
                    IBinder binder = callback != null ? callback.asBinder() : null;

                    data.writeStrongBinder(binder);
                    if (request != null) {
                        data.writeInt(1);
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // putDataItem uses code 1, the first user transaction code.
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeConfig(WearableCallback callback, String name)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.norreria.wear.ows.internal.IWearableService");
                    IBinder binder = callback != null ? callback.asBinder() : null;

                    data.writeStrongBinder(binder);
                    // As in disableConnection, the name is a plain string, with no marker, after
                    // the callback binder.
                    data.writeString(name);

                    this.mRemote.transact(16, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeListener(WearableCallback callback,
                                       RemoveListenerRequest request)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.norreria.wear.ows.internal.IWearableService");
                    IBinder binder = callback != null ? callback.asBinder() : null;

                    data.writeStrongBinder(binder);
                    if (request != null) {
                        data.writeInt(1);
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // The code is 8, the neighbour of addListener's 7; both send the request with
                    // the same marker scheme.
                    this.mRemote.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendMessage(WearableCallback callback, String nodeId, String path, byte[] payload)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.norreria.wear.ows.internal.IWearableService");
                    IBinder binder = callback != null ? callback.asBinder() : null;

                    data.writeStrongBinder(binder);
                    data.writeString(nodeId);
                    data.writeString(path);
                    // writeByteArray writes the length followed by the bytes; case 11 rebuilds the
                    // array with createByteArray. A null payload is written with a negative length
                    // and arrives as null.
                    data.writeByteArray(payload);
                    // The payload is copied into the parcel, so its size counts toward the Binder
                    // transaction buffer limit. A large payload can make transact throw instead of
                    // delivering the message.
                    this.mRemote.transact(11, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }

}
