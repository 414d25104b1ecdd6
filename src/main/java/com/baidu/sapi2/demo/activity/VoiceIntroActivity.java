/*
 * Shows a three-page swipeable introduction to the voice password, each page built from one icon
 * and one text resource. setupViews gives an IntroFragmentAdapter to the ViewPager and then hands
 * that pager to the CirclePageIndicator, so the indicator follows the current page. Each page is a
 * VoiceIntroFragment that receives its Item as a parcelable argument under the key "ITEM". The
 * left title button closes the screen.
 */
package com.baidu.sapi2.demo.activity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.baidu.sapi2.demo.BaseActivity;
import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.demo.view.CirclePageIndicator;

public class VoiceIntroActivity extends BaseActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_voice_pwd_intro);
        // setupViews must come after setContentView, because it looks up view_pager and
        // page_indicator in that layout.
        setupViews();
    }
    
    @Override
    protected void setupViews() {
        super.setupViews();
        setBtnVisibility(0, 4);
        setTitleText(R.string.sapi_voice_pwd_intro_title_text);
        IntroFragmentAdapter adapter = new IntroFragmentAdapter(getSupportFragmentManager());
        
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        
        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.page_indicator);
        circlePageIndicator.setViewPager(viewPager);
    }
    
    @Override
    protected void onLeftBtnClick() {
        super.onLeftBtnClick();
        finish();
    }

    static class IntroFragmentAdapter extends FragmentPagerAdapter {
    
        /**
         * Pages appear in array order, and getCount returns the array length, so adding an entry
         * adds a page.
         */
        private final Item[] items = {
                new Item(R.drawable.sapi_icon_voice_pwd_intro_1, R.string.sapi_voice_pwd_intro_desc_1),
                new Item(R.drawable.sapi_icon_voice_pwd_intro_2, R.string.sapi_voice_pwd_intro_desc_2),
                new Item(R.drawable.sapi_icon_voice_pwd_intro_3, R.string.sapi_voice_pwd_intro_desc_3) };
            
        public IntroFragmentAdapter(FragmentManager fm) {
            super(fm);
        }
    
        @Override
        public int getCount() {
            return items.length;
        }
    
        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment and puts the Item in its arguments bundle, so the
            // page can be rebuilt from those arguments. A position outside 0..2 makes the array
            // index throw.
            VoiceIntroFragment fragment = new VoiceIntroFragment();
            Bundle args = new Bundle();
            args.putParcelable("ITEM", items[position]);
            fragment.setArguments(args);
            return fragment;
        }

        static class Item implements Parcelable {
    
            int iconRes;
            int textRes;
    
            public static final Parcelable.Creator CREATOR = new VoiceIntroItemCreator();
    
            public Item() {
        
            }
    
            /**
             * Used when unparcelling; it fills both fields through readFromParcel.
             */
            public Item(Parcel in) {
                this();
                readFromParcel(in);
            }
    
            Item(int iconRes, int textRes) {
                this.iconRes = iconRes;
                this.textRes = textRes;
            }
    
            /**
             * Reads iconRes and then textRes. This order must match writeToParcel, or the two
             * resource ids swap.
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
    }
}
