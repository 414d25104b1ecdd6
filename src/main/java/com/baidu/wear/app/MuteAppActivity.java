/*
 * Shows one fragment chosen by the "group" extra of the launching intent: only "phone" fills the
 * container with a MuteAppFragment, and any other or missing value leaves it empty. The setTitle
 * overrides write to the layout's own title view, and the navigation bar action acts as Back.
 */
package com.baidu.wear.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.wear.app.ui.mute.MuteAppFragment;

/**
 * 
 * 滤声应用主界面
 *
 */
public class MuteAppActivity extends Activity {

    private TextView titleView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mute_app);
		titleView = (TextView) findViewById(R.id.tv_title);
		Intent intent = getIntent();
		String groupName = intent.getStringExtra("group");
		String fragmentTag = null;
		Fragment fragment = null;
		if (groupName != null && groupName.equals("phone")) {
			fragmentTag = "MuteAppActivity.Phone";
			// The tag lookup reuses a fragment already held by the manager instead of always
			// creating a new one.
			fragment = getFragmentManager().findFragmentByTag(fragmentTag);
			if (fragment == null) {
			    fragment = new MuteAppFragment();
			}
		}
		if (fragment != null) {
			getFragmentManager().beginTransaction()
				.replace(R.id.container, fragment, fragmentTag)
				.commit();
		}
	}

    @Override
    public void setTitle(CharSequence str) {
        titleView.setText(str);
    }

    @Override
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

	public void onNaviBarAction(View v) {
	    onBackPressed();
	}
    
}
