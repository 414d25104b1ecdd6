/*
 * Defines a one-method binder callback that delivers a status code, a binder and an optional
 * Bundle in a single call. Stub receives the call and decodes it in onTransact, while Proxy,
 * returned by asInterface for a binder in another process, encodes the three arguments in a fixed
 * order and makes a blocking transact. Both ends rely on the shared DESCRIPTOR and on
 * TRANSACTION_onCallbackReceived.
 */
package org.norreria.wear.ows.internal;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/****
 * 
 * WearService Callback
 *  
 */
public interface OwsCallbacks extends IInterface {

    /*
     * post init complete notify to Wear client.
     */
    void onCallbackReceived(int statusCode, IBinder serviceBinder,
            Bundle params) throws RemoteException;

    /**
     * Server-side base for these callbacks: a subclass supplies onCallbackReceived, and this class
     * unpacks incoming calls and passes them to it.
     */
    public static abstract class Stub extends Binder implements OwsCallbacks {

        /**
         * Both the Proxy and onTransact use this token, so its text only has to match between
         * them, not the interface name.
         */
        private static final String DESCRIPTOR = "org.norreria.wear.ows.internal.IOwsCallbacks";

        /**
         * Wire code for onCallbackReceived; the proxy and the stub must use the same number.
         */
        static final int TRANSACTION_onCallbackReceived = 1;

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // After this, queryLocalInterface with DESCRIPTOR returns the stub, so asInterface
            // returns it directly inside this process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder into an OwsCallbacks interface.
         * 
         * @param obj
         *            The IBinder cast into an OwsCallbacks interface.
         * @return the OwsCallbacks interface which can be used remoteService.
         */
        public static OwsCallbacks asInterface(IBinder obj) {
            if (null == obj) {
                return null;
            }
            final IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof OwsCallbacks) {
                return (OwsCallbacks) iface;
            }
            // A binder from another process is wrapped so that calls are marshalled into
            // transactions.
            return new OwsCallbacks.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each call blocks until the receiving process has run onCallbackReceived and replied.
         */
        private static class Proxy implements OwsCallbacks {

            private IBinder mRemote;

            Proxy(IBinder mRemote) {
                this.mRemote = mRemote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onCallbackReceived(int statusCode,
                    IBinder serviceBinder, Bundle params) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Argument order is status code, binder, then flagged Bundle; onTransact reads
                    // in exactly this order.
                    data.writeInt(statusCode);
                    data.writeStrongBinder(serviceBinder);

                    // A null Bundle writes only a 0 flag, and the receiver then passes null.
                    if (null != params) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.mRemote.transact(TRANSACTION_onCallbackReceived, data,
                            reply, 0);
                    // Rethrows an exception that the receiving side recorded in the reply.
                    reply.readException();
                } finally {
                    // Pooled parcels are returned even when the call fails.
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
            boolean _result;
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                _result = true;
                break;
            }
            case TRANSACTION_onCallbackReceived: {
                // Rejects the call before any read if the token does not match DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                IBinder _arg1;
                // The binder may be null if the sender wrote a null one.
                _arg1 = data.readStrongBinder();
                Bundle _arg2;
                // Any non-zero flag means a Bundle follows; for example a flag of 1 rebuilds it
                // and a flag of 0 gives null.
                if (0 != data.readInt()) {
                    _arg2 = Bundle.CREATOR.createFromParcel(data);
                } else {
                    _arg2 = null;
                }
                this.onCallbackReceived(_arg0, _arg1, _arg2);
                reply.writeNoException();
                _result = true;
                break;
            }
            default:
                // Other codes fall back to Binder's default handling.
                _result = super.onTransact(code, data, reply, flags);
                break;
            }
            return _result;
        }

    }
}
