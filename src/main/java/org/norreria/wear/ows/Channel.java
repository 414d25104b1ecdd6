package org.norreria.wear.ows;

import android.os.Parcelable;

/**
 * A channel, as passed to the channel callbacks of {@link WearableListenerService}.
 */
public interface Channel extends Parcelable {
}
