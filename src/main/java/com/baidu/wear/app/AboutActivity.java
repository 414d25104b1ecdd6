/*
 * Shows an "about" screen with the app's version and the OWS version, and opens the service terms
 * screen when its link is tapped. onCreate binds the views once, and onResume reads both versions
 * again on every resume. Both versions pass through formatVersion, which trims them to three
 * segments and appends a localized suffix. The title bar's back control calls onNaviBarAction.
 */
package com.baidu.wear.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.baidu.wear.ows.OwsVersionInfo;

public class AboutActivity extends FragmentActivity implements
		OnClickListener {
	private Context appContext;
	private TextView appVersionText;
	private TextView owsVersionText;
	private TextView serviceLink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_activity);
		appContext = getApplicationContext();
		appVersionText = (TextView) findViewById(R.id.about_app_version_number);
		owsVersionText = (TextView) findViewById(R.id.about_ows_version_number);
		serviceLink = (TextView) findViewById(R.id.about_app_service);
		serviceLink.setOnClickListener(this);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.str_settings_about);
	}

	@Override
	protected void onResume() {
		super.onResume();

		String version = readAppVersion();
		// An empty result leaves whatever text the layout already shows.
		if (!TextUtils.isEmpty(version)) {
			appVersionText.setText(version);
		}

		String owsVersion = readOwsVersion();
		if (!TextUtils.isEmpty(owsVersion)) {
			owsVersionText.setText(owsVersion);
		}
	}

	private String readAppVersion() {
		// Stays empty when the package lookup fails, because formatVersion is then never reached
		// and no suffix is appended.
		String version = "";
		try {
			PackageInfo packageInfo = appContext.getPackageManager()
					.getPackageInfo(appContext.getPackageName(), 0);
			version = formatVersion(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	private String readOwsVersion() {
		// Unlike readAppVersion, this always goes through formatVersion, so the suffix is appended
		// even when the OWS version is empty.
		return formatVersion(OwsVersionInfo.getInstance(appContext).version);
	}

	// 版本号超过三段时只保留前三段
	private String formatVersion(String version) {
		if (!TextUtils.isEmpty(version)) {
			String[] versionNums = version.split("\\.");
			if (versionNums != null && versionNums.length > 3) {
				StringBuilder versions = new StringBuilder();
				versions.append(versionNums[0]).append(".")
						.append(versionNums[1]).append(".")
						.append(versionNums[2]).append(" ");
				version = versions.toString();
			}
		}
		return version
				+ getResources().getString(
						R.string.str_settings_about_app_verison_content);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.about_app_service:
			startActivity(new Intent(AboutActivity.this,
					AboutServiceActivity.class));
			break;
		default:
			break;
		}
	}

	// 导航栏返回动作
	public void onNaviBarAction(View v) {
		onBackPressed();
	}
}
