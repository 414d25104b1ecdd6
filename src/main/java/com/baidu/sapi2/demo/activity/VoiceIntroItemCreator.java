/*
 * Rebuilds intro Items from a Parcel through the Item(Parcel) constructor. The untyped Creator
 * methods delegate to typed helpers, so the Object[] returned by newArray is really an Item[] of
 * the requested size.
 */
package com.baidu.sapi2.demo.activity;

import android.os.Parcel;
import android.os.Parcelable;

final class VoiceIntroItemCreator implements Parcelable.Creator {

    public VoiceIntroActivity.IntroFragmentAdapter.Item createItem(Parcel source) {
        return new VoiceIntroActivity.IntroFragmentAdapter.Item(source);
    }

    public VoiceIntroActivity.IntroFragmentAdapter.Item[] newItemArray(int size) {
        return new VoiceIntroActivity.IntroFragmentAdapter.Item[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createItem(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newItemArray(i);
    }

}
