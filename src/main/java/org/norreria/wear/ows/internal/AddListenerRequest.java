/*
 * Carries a listener registration across a Binder call as a versioned parcel with numbered fields.
 * Callers build it from a ListenerStub, which supplies the listener together with its intent
 * filters, tag and token. writeToParcel emits five numbered fields and turns the listener into its
 * IBinder through getListenerBinder. The CREATOR reads those fields back in any order and rebuilds
 * the listener with WearableListener.Stub.asInterface, so the receiving side holds an interface
 * over the sender's binder rather than the original stub object.
 */
package org.norreria.wear.ows.internal;

import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

public class AddListenerRequest implements SafeParcelable {

    /**
     * Null only when a parsed parcel carried no binder in field 2; the ListenerStub constructor
     * stores the stub itself, since the stub is a WearableListener.
     */
    public final WearableListener listener;

    final int versionCode;
    public final IntentFilter[] filters;
    public final String action;
    public final String category;
    public static final Parcelable.Creator<AddListenerRequest> CREATOR = new Parcelable.Creator<AddListenerRequest>() {
        public AddListenerRequest[] newArrayOf(int size) {
            return new AddListenerRequest[size];
        }

        public AddListenerRequest parseFromParcel(Parcel parcel) {
            int mVersionCode = 0;
            // The returned value marks where this object's data ends; the loop below consumes
            // fields until the parcel position reaches it.
            int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
            IBinder iBinder = null;
            String mAction = null;
            IntentFilter[] mNodes = null;
            String mCategory = null;
            // Fields may arrive in any order. One that is absent keeps its default here (0 or
            // null), and unknown ids are skipped, so a parcel with extra fields still parses.
            while (parcel.dataPosition() < validateObjectHeader) {
                int fieldHeader = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(fieldHeader)) {
                    case 1:
                        mVersionCode = SafeParcelReader.readInt(parcel, fieldHeader);
                        break;
                    case 2:
                        iBinder = SafeParcelReader.readIBinder(parcel, fieldHeader);
                        break;
                    case 3:
                        mNodes = SafeParcelReader.createTypedArray(parcel, fieldHeader, IntentFilter.CREATOR);
                        break;
                    case 4:
                        mAction = SafeParcelReader.readString(parcel, fieldHeader);
                        break;
                    case 5:
                        mCategory = SafeParcelReader.readString(parcel, fieldHeader);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, fieldHeader);
                        break;
                }
            }
            // The read must stop exactly on the end position; running past it throws instead of
            // returning a half-read object.
            if (parcel.dataPosition() == validateObjectHeader) {
                return new AddListenerRequest(mVersionCode, iBinder, mNodes, mAction, mCategory);
            }
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + validateObjectHeader, parcel);
        }

        @Override
        public AddListenerRequest createFromParcel(Parcel parcel) {
            return parseFromParcel(parcel);
        }

        @Override
        public AddListenerRequest[] newArray(int size) {
            return newArrayOf(size);
        }
    };

    public AddListenerRequest(ListenerStub<?> listenerStub) {
        // The version is fixed at 2 for locally built requests, while the parsing constructor
        // keeps whatever version the sender wrote.
        this.versionCode = 2;
        this.listener = listenerStub;
        this.filters = listenerStub.getIntentFilters();
        // The stub's tag is stored as action and its token as category, and they go out as fields
        // 4 and 5.
        this.action = listenerStub.getTag();
        this.category = listenerStub.getToken();
    }

    AddListenerRequest(int versionCode, IBinder listenerBinder, IntentFilter[] filters, String action, String category) {
        this.versionCode = versionCode;
        if (listenerBinder != null) {
            this.listener = WearableListener.Stub.asInterface(listenerBinder);
        } else {
            this.listener = null;
        }
        this.filters = filters;
        this.action = action;
        this.category = category;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field ids here must match the cases in parseFromParcel. The value from beginObjectHeader
     * must be handed back to finishObjectHeader after the last field to close the object.
     */
    private void writeFields(Parcel dest, int flags) {
        int objectHeader = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, versionCode);
        SafeParcelWriter.writeIBinder(dest, 2, getListenerBinder(), false);
        SafeParcelWriter.writeTypedArray(dest, 3, this.filters, flags, false);
        SafeParcelWriter.writeString(dest, 4, action, false);
        SafeParcelWriter.writeString(dest, 5, category, false);
        SafeParcelWriter.finishObjectHeader(dest, objectHeader);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeFields(dest, flags);
    }

    /**
     * Maps a null listener to a null binder instead of dereferencing it.
     */
    IBinder getListenerBinder() {
        return this.listener == null ? null : this.listener.asBinder();
    }
}
