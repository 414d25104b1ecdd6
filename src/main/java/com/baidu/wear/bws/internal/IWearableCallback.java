/*
 * Defines a binder callback interface with one method per response type plus a generic onCallback
 * that carries a Status. Stub is the receiving end: a subclass implements the methods, and
 * onTransact checks the interface token, rebuilds the argument from the parcel and calls the
 * matching method. Proxy is the sending end, produced by asInterface for a binder in another
 * process. Each Proxy method writes the token, a presence flag and the argument, then makes a
 * blocking transact. Both ends share DESCRIPTOR and the TRANSACTION_ codes, so each Proxy method's
 * write order must match the read order of its onTransact case.
 */
package com.baidu.wear.bws.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.baidu.wear.bws.common.Status;
import com.baidu.wear.bws.common.data.DataHolder;

/**
 * Callbacks from the service to the process that called the accompanying
 * method on {@link IWearableService}.
 * 
 *  
 */
public interface IWearableCallback extends IInterface {

    /**
     * An implementation may receive null here, because the Proxy sends a zero presence flag for a
     * null argument and onTransact then passes null on; the same holds for every callback below.
     */
    void onGetStorageInfoResponse(StorageInfoResponse resp)
            throws RemoteException;

    void onPutDataResponse(PutDataResponse resp) throws RemoteException;

    void onSendMessageResponse(SendMessageResponse resp) throws RemoteException;

    void onGetLocalNodeResponse(GetLocalNodeResponse resp)
            throws RemoteException;

    void onGetFdForAssetResponse(GetFdForAssetResponse resp)
            throws RemoteException;

    void onGetDataItemResponse(GetDataItemResponse resp) throws RemoteException;

    /**
     * Unlike its neighbours, this callback carries a DataHolder rather than a response object, so
     * its case in onTransact uses DataHolder.CREATOR to rebuild it.
     */
    void onGetDataItemsResponse(DataHolder dataHolder) throws RemoteException;

    void onGetConnectedNodesResponse(GetConnectedNodesResponse resp)
            throws RemoteException;

    void onGetConfigsResponse(GetConfigsResponse resp) throws RemoteException;

    void onDeleteDataItemsResponse(DeleteDataItemsResponse resp)
            throws RemoteException;

    /**
     * The generic callback: only a Status is sent, using the same flag-then-payload layout as the
     * typed responses.
     */
    public void onCallback(Status resp) throws RemoteException;

    public static abstract class Stub extends Binder implements
            IWearableCallback {

        /**
         * The token written by every Proxy call and checked by every onTransact case; if the two
         * ends disagree on this string, enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.baidu.wear.bws.internal.IWearableCallback";

        /**
         * Codes are matched by value, not by name, so renumbering one on only one end sends a
         * response into the wrong handler.
         */
        static final int TRANSACTION_onGetStorageInfoResponse = 1;

        static final int TRANSACTION_onPutDataResponse = 2;

        static final int TRANSACTION_onSendMessageResponse = 3;

        static final int TRANSACTION_onGetLocalNodeResponse = 4;

        static final int TRANSACTION_onGetFdForAssetResponse = 5;

        static final int TRANSACTION_onGetDataItemResponse = 6;

        static final int TRANSACTION_onGetDataItemsResponse = 7;

        static final int TRANSACTION_onGetConnectedNodesResponse = 8;

        static final int TRANSACTION_onGetConfigsResponse = 9;
        /**
         * Codes run 1 through 11 in declaration order; a new callback needs a code that is unused
         * here and an identical value on the other end.
         */
        static final int TRANSACTION_onDeleteDataItemsResponse = 10;

        /**
         * onCallback has the highest code, 11.
         */
        static final int TRANSACTION_onCallback = 11;

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR makes queryLocalInterface return it, which
            // lets asInterface skip the proxy for a binder in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IWearableCallback interface,
         * generating a proxy if the arg can't be cast to an
         * IWearableCallback.
         */
        public static IWearableCallback asInterface(IBinder obj) {
            // A null binder yields a null interface rather than a Proxy around nothing.
            if (null == obj) {
                return null;
            }
            // A non-null result means the binder is a Stub in this process, so its methods are
            // called directly with no parcel marshalling.
            final IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IWearableCallback) {
                return (IWearableCallback) iface;
            }
            // Otherwise every call goes through a new Proxy that marshals its argument and
            // transacts on obj.
            return new IWearableCallback.Stub.Proxy(obj);
        }

        /**
         * On the receiving end the Stub itself is the binder that gets handed to other processes.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Sending end of the callback; each method blocks the calling thread until the receiving
         * process has run its handler and written a reply.
         */
        private static class Proxy implements IWearableCallback {

            /**
             * The remote binder that every transact goes to; asBinder returns it so the Proxy can
             * be passed on as that binder.
             */
            private IBinder mRemote;

            Proxy(IBinder mRemote) {
                this.mRemote = mRemote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onGetStorageInfoResponse(StorageInfoResponse resp)
                    throws RemoteException {
                // Both parcels come from the platform pool and must be recycled, which the finally
                // block does even when transact or readException throws.
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    // The token goes first because the receiving case calls enforceInterface
                    // before it reads anything else.
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (resp != null) {
                        // Presence flag: 1 means a serialized response follows, 0 means none; for
                        // example a null resp writes only the token and 0, and the receiver passes
                        // null on.
                        data.writeInt(1);
                        resp.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags of 0 make this a two-way call, so a reply comes back and the thread
                    // waits for it.
                    this.mRemote.transact(
                            IWearableCallback.Stub.TRANSACTION_onGetStorageInfoResponse,
                            data, reply, 0);
                    // Rethrows an exception the receiving side recorded in the reply; after
                    // writeNoException it returns normally.
                    reply.readException();
                } finally {
                    // The reply is recycled before data, and both happen whether or not the call
                    // succeeded.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same layout as the storage-info call: token, flag, then the response, sent under
             * code 2.
             */
            public void onPutDataResponse(PutDataResponse resp)
                    throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (resp != null) {
                        data.writeInt(1);
                        resp.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(
                            IWearableCallback.Stub.TRANSACTION_onPutDataResponse,
                            data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sent under code 3 with the same flag-then-payload layout.
             */
            public void onSendMessageResponse(SendMessageResponse resp)
                    throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (resp != null) {
                        data.writeInt(1);
                        resp.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(
                            IWearableCallback.Stub.TRANSACTION_onSendMessageResponse,
                            data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sent under code 4; a null response arrives as null at the receiver.
             */
            public void onGetLocalNodeResponse(GetLocalNodeResponse resp)
                    throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (resp != null) {
                        data.writeInt(1);
                        resp.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(
                            IWearableCallback.Stub.TRANSACTION_onGetLocalNodeResponse,
                            data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sent under code 5 with the same layout as the other typed responses.
             */
            public void onGetFdForAssetResponse(GetFdForAssetResponse resp)
                    throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (resp != null) {
                        data.writeInt(1);
                        resp.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(
                            IWearableCallback.Stub.TRANSACTION_onGetFdForAssetResponse,
                            data, reply, 0 );
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sent under code 6; the receiver rebuilds the argument with
             * GetDataItemResponse.CREATOR.
             */
            public void onGetDataItemResponse(GetDataItemResponse resp)
                    throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (resp != null) {
                        data.writeInt(1);
                        resp.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(
                            IWearableCallback.Stub.TRANSACTION_onGetDataItemResponse,
                            data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sent under code 7; the DataHolder writes itself after the flag, in place of a
             * response object.
             */
            public void onGetDataItemsResponse(DataHolder dataHolder)
                    throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (dataHolder != null) {
                        data.writeInt(1);
                        // Whatever DataHolder writes here must be exactly what DataHolder.CREATOR
                        // reads in the matching onTransact case.
                        dataHolder.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(
                            IWearableCallback.Stub.TRANSACTION_onGetDataItemsResponse,
                            data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sent under code 8 with the same flag-then-payload layout.
             */
            public void onGetConnectedNodesResponse(
                    GetConnectedNodesResponse resp) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (resp != null) {
                        data.writeInt(1);
                        resp.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(
                            IWearableCallback.Stub.TRANSACTION_onGetConnectedNodesResponse,
                            data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sent under code 9 with the same flag-then-payload layout.
             */
            public void onGetConfigsResponse(GetConfigsResponse resp)
                    throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (resp != null) {
                        data.writeInt(1);
                        resp.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(
                            IWearableCallback.Stub.TRANSACTION_onGetConfigsResponse,
                            data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDeleteDataItemsResponse(DeleteDataItemsResponse resp)
                    throws RemoteException {
                // Sent under code 10; marshalling and cleanup follow the same pattern as the other
                // callbacks.
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (resp != null) {
                        data.writeInt(1);
                        resp.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(
                            IWearableCallback.Stub.TRANSACTION_onDeleteDataItemsResponse,
                            data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void onCallback(Status resp) throws RemoteException {
                // Sent under code 11; only the Status is carried, using the same presence-flag
                // scheme.
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (resp != null) {
                        data.writeInt(1);
                        resp.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote
                            .transact(
                                    IWearableCallback.Stub.TRANSACTION_onCallback,
                                    data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.os.Binder#onTransact(int, android.os.Parcel,
         * android.os.Parcel, int)
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Set by each case: true means the code was handled here, otherwise it is whatever
            // Binder's own handling returns.
            boolean _result;
            switch (code) {
                // Answers the platform's descriptor query with the token, without calling any
                // callback.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    _result = true;
                    break;
                }
                case TRANSACTION_onGetStorageInfoResponse: {
                    // Throws if the caller's token differs from DESCRIPTOR, before any argument is
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    final StorageInfoResponse _arg0;
                    // Mirrors the Proxy's presence flag: any non-zero value means a serialized
                    // response follows, and 0 means the callback gets null.
                    if (data.readInt() != 0) {
                        _arg0 = StorageInfoResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // The callback runs on the binder thread that received the transaction, and
                    // the sender waits until it returns.
                    this.onGetStorageInfoResponse(_arg0);
                    // Marks the reply as exception-free, which is what readException on the
                    // sending end checks.
                    reply.writeNoException();
                    _result = true;
                    break;
                }
                // Code 2: the same check, flag read, rebuild and dispatch as the storage-info
                // case.
                case TRANSACTION_onPutDataResponse: {
                    data.enforceInterface(DESCRIPTOR);
                    final PutDataResponse _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = PutDataResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onPutDataResponse(_arg0);
                    reply.writeNoException();
                    _result = true;
                    break;
                }
                // Code 3, handled like code 1 with SendMessageResponse.CREATOR.
                case TRANSACTION_onSendMessageResponse: {
                    data.enforceInterface(DESCRIPTOR);
                    final SendMessageResponse _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = SendMessageResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onSendMessageResponse(_arg0);
                    reply.writeNoException();
                    _result = true;
                    break;
                }
                // Code 4, handled like code 1 with GetLocalNodeResponse.CREATOR.
                case TRANSACTION_onGetLocalNodeResponse: {
                    data.enforceInterface(DESCRIPTOR);
                    final GetLocalNodeResponse _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = GetLocalNodeResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onGetLocalNodeResponse(_arg0);
                    reply.writeNoException();
                    _result = true;
                    break;
                }
                // Code 5, handled like code 1 with GetFdForAssetResponse.CREATOR.
                case TRANSACTION_onGetFdForAssetResponse: {
                    data.enforceInterface(DESCRIPTOR);
                    final GetFdForAssetResponse _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = GetFdForAssetResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onGetFdForAssetResponse(_arg0);
                    reply.writeNoException();
                    _result = true;
                    break;
                }
                // Code 6, handled like code 1 with GetDataItemResponse.CREATOR.
                case TRANSACTION_onGetDataItemResponse: {
                    data.enforceInterface(DESCRIPTOR);
                    final GetDataItemResponse _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = GetDataItemResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onGetDataItemResponse(_arg0);
                    reply.writeNoException();
                    _result = true;
                    break;
                }
                // Code 7 rebuilds a DataHolder rather than a response object, but reads the same
                // presence flag first.
                case TRANSACTION_onGetDataItemsResponse: {
                    data.enforceInterface(DESCRIPTOR);
                    final DataHolder _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = DataHolder.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onGetDataItemsResponse(_arg0);
                    reply.writeNoException();
                    _result = true;
                    break;
                }
                // Code 8, handled like code 1 with GetConnectedNodesResponse.CREATOR.
                case TRANSACTION_onGetConnectedNodesResponse: {
                    data.enforceInterface(DESCRIPTOR);
                    final GetConnectedNodesResponse _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = GetConnectedNodesResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onGetConnectedNodesResponse(_arg0);
                    reply.writeNoException();
                    _result = true;
                    break;
                }
                // Code 9, handled like code 1 with GetConfigsResponse.CREATOR.
                case TRANSACTION_onGetConfigsResponse: {
                    data.enforceInterface(DESCRIPTOR);
                    final GetConfigsResponse _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = GetConfigsResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onGetConfigsResponse(_arg0);
                    reply.writeNoException();
                    _result = true;
                    break;
                }
                // Code 10, handled like code 1 with DeleteDataItemsResponse.CREATOR.
                case TRANSACTION_onDeleteDataItemsResponse: {
                    data.enforceInterface(DESCRIPTOR);
                    final DeleteDataItemsResponse _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = DeleteDataItemsResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onDeleteDataItemsResponse(_arg0);
                    reply.writeNoException();
                    _result = true;
                    break;
                }
                // Code 11 delivers a Status, or null when the flag is 0, to onCallback.
                case TRANSACTION_onCallback: {
                    data.enforceInterface(DESCRIPTOR);

                    final Status _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = Status.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onCallback(_arg0);
                    reply.writeNoException();
                    _result = true;
                    break;
                }
                default:
                    // Codes not listed here go to Binder's default handling, which does not
                    // dispatch to any of these callbacks.
                    _result = super.onTransact(code, data, reply, flags);
                    break;

            }

            // Returning true tells the binder layer that the code was recognised and the reply was
            // filled.
            return _result;
        }
    }

}
