package com.baidu.sapi2.demo.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.baidu.sapi2.demo.BaseActivity;
import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.demo.view.CirclePageIndicator;

/**
 * Intro screen for the voice password: a pager of illustrated pages with a page indicator bound to
 * it.
 */
public class VoiceIntroActivity extends BaseActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_voice_pwd_intro);
        initView();
    }
    
    @Override
    protected void initView() {
        super.initView();
        setTitleBarButtons(0, 4);
        setTitleText(R.string.sapi_voice_pwd_intro_title_text);
        // The adapter builds one fragment per entry in its fixed item array, so the page count is
        // that array's length.
        VoiceIntroActivity$IntroFragmentAdapter adapter = new VoiceIntroActivity$IntroFragmentAdapter(getSupportFragmentManager());
        
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        
        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.page_indicator);
        circlePageIndicator.setViewPager(viewPager);
    }
    
    @Override
    protected void onBackClick() {
        // Title bar back simply closes the intro; there is no other state to unwind.
        super.onBackClick();
        finish();
    }
    
}
