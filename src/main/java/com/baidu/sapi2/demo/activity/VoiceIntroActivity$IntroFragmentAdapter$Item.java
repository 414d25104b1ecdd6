package com.baidu.sapi2.demo.activity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable pair of resource ids, icon first and text second, handed to each intro page through
 * its fragment arguments.
 */
class VoiceIntroActivity$IntroFragmentAdapter$Item implements Parcelable {
    
    int iconRes;
    int textRes;
    
    /**
     * Rebuilds an item through the Parcel constructor, which reads the fields in writeToParcel's
     * order.
     */
    public static final Creator CREATOR = new Creator() {
        
        @Override
        public Object createFromParcel(Parcel source) {
            return new VoiceIntroActivity$IntroFragmentAdapter$Item(source);
        }
        
        @Override
        public Object[] newArray(int size) {
            return new VoiceIntroActivity$IntroFragmentAdapter$Item[size];
        }
    };
    
    public VoiceIntroActivity$IntroFragmentAdapter$Item() {
        
    }
    
    public VoiceIntroActivity$IntroFragmentAdapter$Item(Parcel in) {
        this();
        readFromParcel(in);
    }
    
    VoiceIntroActivity$IntroFragmentAdapter$Item(int iconRes, int textRes) {
        this.iconRes = iconRes;
        this.textRes = textRes;
    }
    
    /**
     * Read order must match writeToParcel: iconRes, then textRes. Changing one side only swaps the
     * two ids.
     */
    public void readFromParcel(Parcel in) {
        iconRes = in.readInt();
        textRes = in.readInt();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(iconRes);
        dest.writeInt(textRes);
    }
}
