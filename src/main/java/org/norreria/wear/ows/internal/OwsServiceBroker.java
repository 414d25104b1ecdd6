/*
 * Defines the binder interface a client uses to ask for a service, passing an OwsCallbacks object,
 * an integer client version and a package name. Proxy writes these three values in order and makes
 * a blocking transact, and Stub.onTransact reads them back in the same order and calls
 * requestService. The callback crosses the process boundary as a binder and is turned back into an
 * OwsCallbacks through OwsCallbacks.Stub.asInterface, so the service can call it later.
 */
package org.norreria.wear.ows.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/****
 * 
 * wear service connection, used by wear client.
 * 
 * 
 *  
 */
public interface OwsServiceBroker extends IInterface {
    /*
     * get wear service
     */
    void requestService(OwsCallbacks callback, int clientVersion,
            String packageName) throws RemoteException;

    /**
     * Base for the service side of the broker: a subclass implements requestService, and
     * onTransact decodes calls into it.
     */
    public static abstract class Stub extends Binder implements
            OwsServiceBroker {

        /**
         * The shared token that every transaction starts with; onTransact rejects calls that carry
         * any other token.
         */
        private static final String DESCRIPTOR = "org.norreria.wear.ows.internal.IOwsServiceBroker";

        /**
         * Wire code for requestService; both ends must use the same number.
         */
        static final int TRANSACTION_requestService = 1;

        /*
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers the stub under DESCRIPTOR so asInterface finds it locally and makes no
            // Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /*
         * cast an Ibinder into OwsServiceBroker interface.
         * 
         * @param obj\t The Ibinder object, that cast into a
         * OwsServiceBroker interface
         */
        public static OwsServiceBroker asInterface(IBinder obj) {
            if (null == obj) {
                return null;
            }
            // A local stub, if found, is returned directly and calls skip marshalling.
            final IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof OwsServiceBroker) {
                return (OwsServiceBroker) iface;
            }
            // Calls on a remote binder go through this Proxy, which transacts on obj.
            return new OwsServiceBroker.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements OwsServiceBroker {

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
            public void requestService(OwsCallbacks callback,
                    int clientVersion, String packageName)
                    throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the callback's binder is sent; a null callback is written as a null
                    // binder.
                    data.writeStrongBinder(callback != null ? callback
                            .asBinder() : null);
                    // Written after the binder and before the name, matching the reads in
                    // onTransact.
                    data.writeInt(clientVersion);
                    data.writeString(packageName);
                    this.mRemote.transact(TRANSACTION_requestService, data,
                            reply, 0);
                    // Rethrows an exception raised by the remote requestService.
                    reply.readException();
                } finally {
                    // Pooled parcels go back in the finally block, even when transact or
                    // readException throws.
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
            case TRANSACTION_requestService: {
                // Throws before any read if the caller's token differs from DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                OwsCallbacks _arg0;
                // Rebuilds the callback from the binder: a Proxy if it came from another process,
                // the caller's own Stub if in-process, or null if none was sent.
                _arg0 = OwsCallbacks.Stub.asInterface(data.readStrongBinder());
                int _arg1;
                _arg1 = data.readInt();
                String _arg2;
                // May be null when the sender wrote a null package name.
                _arg2 = data.readString();
                // Runs on the binder thread that received the call; the client stays blocked until
                // this returns.
                this.requestService(_arg0, _arg1, _arg2);
                reply.writeNoException();
                _result = true;
                break;
            }
            default:
                // Unknown codes go to Binder's default handling and never reach requestService.
                _result = super.onTransact(code, data, reply, flags);
                break;
            }
            return _result;
        }
    }
}
