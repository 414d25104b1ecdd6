/*
 * Screen for choosing a recommended portrait. setupViews shows the user's current avatar and
 * requests the popular-portrait list, each through the account service with a callback holding
 * this activity. The avatar loads straight from portraitUrl when it is set, otherwise after a
 * user-info request. The right button saves the adapter's series and num as the new portrait. The
 * left button prompts when portraits exist but nothing is confirmed, and otherwise returns
 * RESULT_OK or RESULT_CANCELED.
 */
package com.baidu.sapi2.demo.activity;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.baidu.image.loader.core.ImageLoader2;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.demo.BaseActivity;
import com.baidu.sapi2.demo.adapter.PopularPortrait;
import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.demo.view.RecommendImageAlertDialog;
import com.baidu.sapi2.dto.SetPopularPortraitDTO;

/**
 * 推荐形象
 */

public class ImageRecommendActivity extends BaseActivity {

    boolean loaded;

    /**
     * When this is empty, loadUserAvatar asks for user info instead of loading an image directly.
     */
    String portraitUrl;

    /**
     * Set to false in onCreate. onLeftBtnClick uses it to choose between returning RESULT_OK and
     * the prompt or cancel paths.
     */
    boolean confirmed;

    private ProgressDialog progressDialog;

    ImageView imageView;

    /**
     * Stays null until portraits are set. Being null hides the right button in setupViews and
     * skips the leave prompt.
     */
    PopularPortrait portraitAdapter;

    GridView gridView;

    private void loadPortrait(String portraitUrl) {
        // The dialog is created only while the activity is not finishing, so progressDialog can
        // stay null. dismissProgress checks for that case.
        if (!isFinishing()) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.sapi_user_profile_downloading), true);
        }
        ImageLoader2.getInstance().loadImage(this, Uri.parse(portraitUrl), new PortraitDownloadCallback(this));
    }

    /**
     * 获取推荐形象
     */
    private void fetchPopularPortraits() {
        // 推荐形象
        SapiAccount session = SapiAccountManager.getInstance().getSession();
        // Uses the session bduss, so a session must exist before this screen opens.
        SapiAccountManager.getInstance().getAccountService()
                .getPopularPortraitsInfo(new PopularPortraitsCallback(this), session.bduss);
    }

    final void loadUserAvatar() {
        if (!TextUtils.isEmpty(portraitUrl)) {
            loadPortrait(portraitUrl);
        } else {
            SapiAccount session = SapiAccountManager.getInstance().getSession();
            SapiAccountManager.getInstance().getAccountService()
                    .getUserInfo(new UserInfoCallback(this), session.bduss);
        }
    }

    final void dismissProgress() {
        if (progressDialog != null) {
            // The dialog is not dismissed while the activity is finishing.
            if (!isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // On first setup the adapter is null, so only the left button is shown.
        if (portraitAdapter == null) {
            setBtnVisibility(View.VISIBLE, View.INVISIBLE);
        } else {
            setBtnVisibility(View.VISIBLE, View.VISIBLE);
        }

        setTitleText(R.string.sapi_image_recommend_title_text);
        rightBtn.setText(R.string.sapi_image_recommend_right_button_text);
        imageView = (ImageView) findViewById(R.id.sapi_image_recommend_imageView);
        gridView = (GridView) findViewById(R.id.sapi_image_recommend_gridView);
        // Both requests start here, and their results arrive through the callbacks.
        loadUserAvatar();
        // 推荐形象
        fetchPopularPortraits();
    }

    @Override
    protected void onLeftBtnClick() {
        super.onLeftBtnClick();
        // Leaving with portraits loaded but nothing confirmed shows a dialog first. Its dismiss
        // listener holds both this activity and the dialog.
        if (portraitAdapter != null && !confirmed) {
            RecommendImageAlertDialog dialog = new RecommendImageAlertDialog(this);
            dialog.setOnDismissListener(new RecommendDismissListener(this, dialog));
            dialog.show();
        } else if (confirmed) {
            setResult(RESULT_OK);
            finish();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * 设置推荐形象
     */
    @Override
    protected void onRightBtnClick() {
        super.onRightBtnClick();
        SapiAccount session = SapiAccountManager.getInstance().getSession();

        SetPopularPortraitDTO dto = new SetPopularPortraitDTO();
        dto.bduss = session.bduss;
        // Reads series and num from the adapter, so the adapter must exist. setupViews hides this
        // button while the adapter is null.
        dto.series = portraitAdapter.getSeries();
        dto.num = portraitAdapter.getNum();
        SapiAccountManager.getInstance().getAccountService()
                .setPopularPortrait(new PopularPortraitSetCallback(this), dto);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_image_recommend);
        // The cache is configured as size 1024 * 16 = 16384 with at most 100 entries, compared
        // with 1024 * 1024 in the crop screen.
        ImageLoader2.getInstance().setCacheSize(1024 * 16);
        ImageLoader2.getInstance().setCacheCount(100);
        setupViews();
        // The flags are reset after setupViews has already started both requests.
        confirmed = false;
        loaded = false;
    }
}
