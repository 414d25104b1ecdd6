/*
 * Carries one channel event across a parcel: the channel, an event type and two codes, written and
 * read in the same order. Dispatch then turns the event into one call on a channel listener.
 */
package org.norreria.wear.ows.internal;

import android.os.Parcel;
import android.os.Parcelable;
import org.norreria.wear.ows.ChannelApi;

/**
 * A change of a channel, passed on to the matching method of a channel listener.
 */
public class ChannelEventParcelable implements Parcelable {
    /**
     * These type codes choose which listener method dispatch calls. They travel as plain ints, so
     * the writer and the reader must agree on them.
     */
    public static final int CHANNEL_OPENED = 1;
    public static final int CHANNEL_CLOSED = 2;
    public static final int INPUT_CLOSED = 3;
    public static final int OUTPUT_CLOSED = 4;

    public static final Parcelable.Creator<ChannelEventParcelable> CREATOR = new Parcelable.Creator<ChannelEventParcelable>() {
        @Override
        public ChannelEventParcelable createFromParcel(Parcel parcel) {
            // The channel's fields come first in the parcel, as in writeToParcel. Java evaluates
            // constructor arguments left to right, so the three ints are read as type, close
            // reason and error code.
            ChannelImpl channel = ChannelImpl.CREATOR.createFromParcel(parcel);
            return new ChannelEventParcelable(channel, parcel.readInt(), parcel.readInt(), parcel.readInt());
        }

        @Override
        public ChannelEventParcelable[] newArray(int size) {
            return new ChannelEventParcelable[size];
        }
    };

    private final ChannelImpl channel;
    private final int type;
    private final int closeReason;
    private final int appSpecificErrorCode;

    public ChannelEventParcelable(ChannelImpl channel, int type, int closeReason, int appSpecificErrorCode) {
        this.channel = channel;
        this.type = type;
        this.closeReason = closeReason;
        this.appSpecificErrorCode = appSpecificErrorCode;
    }

    public void dispatch(ChannelApi.ChannelListener listener) {
        switch (type) {
            case CHANNEL_OPENED:
                // An opened channel passes no reason or error code, so those two fields are left
                // out of this call.
                listener.onChannelOpened(channel);
                break;
            case CHANNEL_CLOSED:
                listener.onChannelClosed(channel, closeReason, appSpecificErrorCode);
                break;
            case INPUT_CLOSED:
                listener.onInputClosed(channel, closeReason, appSpecificErrorCode);
                break;
            case OUTPUT_CLOSED:
                listener.onOutputClosed(channel, closeReason, appSpecificErrorCode);
                break;
            default:
                // A type outside the four codes, such as 0, calls no listener method and is
                // dropped without an error.
                break;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        channel.writeToParcel(dest, flags);
        dest.writeInt(type);
        dest.writeInt(closeReason);
        dest.writeInt(appSpecificErrorCode);
    }

    @Override
    public String toString() {
        return "ChannelEventParcelable{channel=" + channel + ", type=" + type + ", closeReason=" + closeReason
                + ", appErrorCode=" + appSpecificErrorCode + "}";
    }
}
