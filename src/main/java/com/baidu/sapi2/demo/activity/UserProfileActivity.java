/*
 * Profile screen that shows the session account's portrait and username, with rows that open
 * portrait, username and voice-reset actions. setupViews wires the three rows, caches the text and
 * image views, and calls loadProfile. loadProfile either downloads the portrait from portraitUrl
 * or, when that is empty, requests user info for the session's bduss. A RESULT_OK result for
 * request code 1001 runs loadProfile again, and onResume refreshes the username from the session
 * each time the screen becomes visible. progressDialog is shown during the portrait download and
 * hidden through dismissProgressDialog, which onStop also calls.
 */
package com.baidu.sapi2.demo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.image.loader.core.ImageLoader2;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.demo.BaseActivity;
import com.baidu.sapi2.demo.standard.R;

import java.io.File;

public class UserProfileActivity extends BaseActivity {
    /**
     * Package-private, and assigned in setupViews from R.id.sapi_portrait.
     */
    ImageView portraitView;
    private TextView usernameView;
    ProgressDialog progressDialog;

    /**
     * Never assigned in this class. While it is null or empty, loadProfile requests user info
     * instead of downloading.
     */
    String portraitUrl;

    private void downloadPortrait(String portraitUrl) {
        // Removes any cached file for this URL before loading.
        File file = new File(ImageLoader2.getInstance().getCachePath(Uri.parse(portraitUrl)));
        if (file.exists()) {
            file.delete();
        }

        // Integer division gives 1048576 / 10 = 104857.
        int imageSize = 1024 * 1024 / 10; // 控制图片大小约为0.1MB
        ImageLoader2.reset();
        ImageLoader2.getInstance().setMaxSize(imageSize);

        // No dialog is shown once the activity is finishing.
        if (!isFinishing()) {
            progressDialog = ProgressDialog.show(this, null,
                    getString(R.string.sapi_user_profile_downloading), true);
        }

        // Uses the field this.portraitUrl rather than the parameter. loadProfile passes that same
        // field, so the two agree.
        ImageLoader2.getInstance().loadBitmap(this, Uri.parse(this.portraitUrl), new PortraitBitmapCallback(this));
    }

    final void loadProfile() {
        if (!TextUtils.isEmpty(portraitUrl)) {
            downloadPortrait(portraitUrl);
        } else {
            SapiAccountManager sapiAccountManager = SapiAccountManager.getInstance();
            SapiAccount account = sapiAccountManager.getSession();
            // Requests user info with the current session's bduss, and the answer goes to
            // PortraitFetchCallback.
            sapiAccountManager.getAccountService().getUserInfo(new PortraitFetchCallback(this), account.bduss);
        }
    }

    final void dismissProgressDialog() {
        // Checks only for null and finishing. The dialog object stays in the field after
        // dismissal.
        if ((progressDialog != null) && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 初始化标题区域
     */
    @Override
    protected void setupViews() {
        super.setupViews();
        setBtnVisibility(0, 4);
        setTitleText(R.string.sapi_user_profile_title_label);

        // These locals shadow the fields of the same names. The fields are assigned below through
        // this.
        View portraitView = findViewById(R.id.user_profile_portrait_li);
        View usernameView = findViewById(R.id.user_profile_username_li);
        View voiceView = findViewById(R.id.user_profile_voice_li);
        portraitView.setOnClickListener(new UserProfileClickListener(this));
        usernameView.setOnClickListener(new UsernameCheckClickListener(this));
        voiceView.setOnClickListener(new VoiceResetDialogClickListener(this));
        this.usernameView = (TextView) findViewById(R.id.sapi_username);
        this.portraitView = (ImageView) findViewById(R.id.sapi_portrait);

        // Runs after both fields are assigned, so the views exist before any loading starts.
        loadProfile();
    }

    /**
     * 返回按钮点击事件
     */
    @Override
    protected void onLeftBtnClick() {
        super.onLeftBtnClick();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request code 1001 reloads the profile. Other results are ignored.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            loadProfile();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_user_profile);
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on each resume, so a username changed elsewhere appears on return. An empty
        // username leaves the previous text in place.
        String username = SapiAccountManager.getInstance().getSession().username;
        if (!TextUtils.isEmpty(username)) {
            this.usernameView.setText(username);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides any download dialog when the screen stops.
        dismissProgressDialog();
    }
}
