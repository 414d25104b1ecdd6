package com.baidu.sapi2.demo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.baidu.sapi2.demo.standard.R;

/**
 * Pager adapter with one VoiceIntroFragment per item. Pages appear in array order, three in total.
 */
public class VoiceIntroActivity$IntroFragmentAdapter extends android.support.v4.app.j {
    
    private final VoiceIntroActivity$IntroFragmentAdapter$Item[] items = {
            new VoiceIntroActivity$IntroFragmentAdapter$Item(R.drawable.sapi_icon_voice_pwd_intro_1, R.string.sapi_voice_pwd_intro_desc_1),
            new VoiceIntroActivity$IntroFragmentAdapter$Item(R.drawable.sapi_icon_voice_pwd_intro_2, R.string.sapi_voice_pwd_intro_desc_2),
            new VoiceIntroActivity$IntroFragmentAdapter$Item(R.drawable.sapi_icon_voice_pwd_intro_3, R.string.sapi_voice_pwd_intro_desc_3) };
            
    public VoiceIntroActivity$IntroFragmentAdapter(FragmentManager fm) {
        super(fm);
    }
    
    @Override
    public int getCount() {
        return items.length;
    }
    
    @Override
    public Fragment getItem(int position) {
        VoiceIntroFragment fragment = new VoiceIntroFragment();
        Bundle args = new Bundle();
        args.putParcelable("ITEM", items[position]);
        fragment.setArguments(args);
        return fragment;
    }
    
}
