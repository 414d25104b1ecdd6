package org.norreria.wear.ows.internal.safeparcel;

import android.os.Parcelable;

/**
 * 实现此类的对象需要有一个 CREATOR 域指向一个{@link android.os.Parcelable.Creator}
 */
public interface SafeParcelable extends Parcelable {
}
