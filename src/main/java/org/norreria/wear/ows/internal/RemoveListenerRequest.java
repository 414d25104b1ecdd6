/*
 * Asks for a registered listener to be removed, carrying the listener across a Parcel as its
 * binder. On write, the listener becomes an IBinder through asBinder. On read, the binder is
 * wrapped back with WearableListener.Stub.asInterface. Tag 1 holds the request id and tag 2 the
 * binder, and a null listener travels as a null binder and comes back as null.
 */
package org.norreria.wear.ows.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

/**
 * Request to remove a previously registered listener.
 */
public class RemoveListenerRequest implements SafeParcelable {
    public static final Parcelable.Creator<RemoveListenerRequest> CREATOR = new Parcelable.Creator<RemoveListenerRequest>() {
        public RemoveListenerRequest readFromParcel(Parcel parcel) {
            IBinder binder = null;
            int end = SafeParcelReader.validateObjectHeader(parcel);
            int requestId = 0;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        requestId = SafeParcelReader.readInt(parcel, header);
                        break;
                    case 2:
                        // Field 2 holds the raw binder. Converting it to a listener is left to the
                        // constructor.
                        binder = SafeParcelReader.readIBinder(parcel, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            // An exact stop at end is required. Otherwise the request is rejected with
            // ParseException.
            if (parcel.dataPosition() == end) {
                return new RemoveListenerRequest(requestId, binder);
            }
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        }

        public RemoveListenerRequest[] createArray(int size) {
            return new RemoveListenerRequest[size];
        }

        @Override
        public RemoveListenerRequest createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public RemoveListenerRequest[] newArray(int size) {
            return createArray(size);
        }
    };
    public final WearableListener listener;
    final int requestId;

    /**
     * The binder is null-checked before asInterface, so a request sent without a listener rebuilds
     * with listener set to null.
     */
    RemoveListenerRequest(int requestId, IBinder binder) {
        this.requestId = requestId;
        if (binder != null) {
            this.listener = WearableListener.Stub.asInterface(binder);
        } else {
            this.listener = null;
        }
    }

    /**
     * Fixes requestId at 2 whatever the caller passes, so only the listener varies.
     */
    public RemoveListenerRequest(WearableListener listener) {
        this.requestId = 2;
        this.listener = listener;
    }

    private void writeFields(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, this.requestId);
        SafeParcelWriter.writeIBinder(dest, 2, getBinder(), false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    /**
     * Guards against a null listener so writeFields can send a request with no listener instead of
     * failing on asBinder.
     */
    IBinder getBinder() {
        if (this.listener == null) {
            return null;
        }
        return this.listener.asBinder();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeFields(dest, flags);
    }
}
