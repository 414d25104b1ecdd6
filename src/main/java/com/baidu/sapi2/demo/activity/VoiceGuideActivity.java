/*
 * Shows the voice-password guide: the current account, a license link, and a setup button gated by
 * the license checkbox. Tapping setup shows a detecting dialog and runs noise detection with a
 * SpeakerRecognizer whose callback is a VoiceGuideCompleteCallback. A message with what 1001 on
 * the main-thread handler carries an action code. Code 0 opens VoiceSetupActivity for a result,
 * passing the auth sid and the action type and cuid copied from this screen's intent; code 1 shows
 * a one-button noisy dialog. A RESULT_OK from the child is passed back with setResult before this
 * screen closes.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.demo.BaseActivity;
import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.demo.view.CustomAlertDialog;
import com.baidu.sapi2.demo.view.LoadingDialog;

public class VoiceGuideActivity extends BaseActivity implements Handler.Callback {

    /**
     * Session account, read in onCreate before setupViews, which shows its display name when it is
     * not null.
     */
    private SapiAccount account;

    /**
     * Taken from EXTRA_AUTH_SID and forwarded unchanged to VoiceSetupActivity.
     */
    private String authSid;

    /**
     * Bound to the main looper with this activity as callback, so actions run on the UI thread.
     */
    Handler handler;

    private com.baidu.speech.speakerrecognition.recognizer.SpeakerRecognizer speakerRecognizer;
    private LoadingDialog loadingDialog;

    /**
     * Only what 1001 is handled, and obj must be an Integer for the unboxing cast. Returning false
     * also lets the Handler's own handleMessage run.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1001:
                dispatchAction((int) msg.obj);
                break;
        }
        return false;
    }

    /**
     * Dismisses the detecting dialog first. Action 0 starts VoiceSetupActivity for a result with
     * request code 0 and keeps this screen open, because onActivityResult closes it only on
     * success. Action 1 shows the noisy dialog, and other codes do nothing more.
     */
    private void dispatchAction(int action) {
        dismissLoading();
        switch (action) {
            case 0:
                Intent intent = new Intent(this, VoiceSetupActivity.class);
                intent.putExtra("EXTRA_AUTH_SID", authSid);
                intent.putExtra("EXTRA_ACTION_TYPE",getIntent().getIntExtra("EXTRA_ACTION_TYPE", 0));
                intent.putExtra("EXTRA_CUID",getIntent().getStringExtra("EXTRA_CUID"));
                startActivityForResult(intent, 0);
                break;
            case 1:
                showNoisyDialog();
                break;
        }
    }

    private void showNoiseDetectingDialog() {
        if (!isFinishing()) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage(R.string.sapi_voice_pwd_guide_noise_detecting_text);
            loadingDialog.show();
        }
    }

    /**
     * Does nothing if no dialog was shown or it is no longer showing.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Single neutral confirm button with a dismiss listener; the back key can't close the dialog.
     */
    private void showNoisyDialog() {
        if (!isFinishing()) {
            CustomAlertDialog confirmDialog = new CustomAlertDialog(this);
            confirmDialog.setCancelable(false);
            confirmDialog.setBtnCount(1);
            confirmDialog.setNeutralBtn(getString(R.string.sapi_voice_pwd_guide_dialog_btn_confirm),
                    new VoiceGuideDialogDismissListener(this, confirmDialog));
            confirmDialog.setMessageText(getString(R.string.sapi_voice_pwd_guide_detect_noisy_msg_text));
            confirmDialog.show();
        }
    }

    /**
     * Action type 1 hides the current-account row. Otherwise, the account name is filled only when
     * a session exists.
     */
    @Override
    protected void setupViews() {
        super.setupViews();

        rightBtn.setText(R.string.sapi_voice_pwd_guide_right_title_btn_text);
        setBtnVisibility(View.VISIBLE, View.VISIBLE);
        setTitleText(R.string.sapi_voice_pwd_guide_title_text);

        // 操作类型为1时不显示当前账号
        View currentAccountLayout = findViewById(R.id.layout_current_account);
        if (getIntent().getIntExtra("EXTRA_ACTION_TYPE", 0) == 1) {
            currentAccountLayout.setVisibility(View.GONE);
        } else {
            TextView accountNameTextView = (TextView) findViewById(R.id.account);
            if (account != null) {
                accountNameTextView.setText(account.displayname);
            }
        }

        findViewById(R.id.btn_license).setOnClickListener(this);
        View setupButton = findViewById(R.id.btn_setup);
        setupButton.setOnClickListener(this);

        /**
         * 协议必须勾选后,点击启动声纹设置
         */
        CheckBox licenseCheckBox = (CheckBox) findViewById(R.id.license_checkbox);
        licenseCheckBox.setOnCheckedChangeListener(new VoiceGuideSwitchListener(this, setupButton));
    }

    @Override
    protected void onLeftBtnClick() {
        super.onLeftBtnClick();
        finish();
    }

    /**
     * After the base handling, opens VoiceIntroActivity on top without closing this screen.
     */
    @Override
    protected void onRightBtnClick() {
        super.onRightBtnClick();
        startActivity(new Intent(this, VoiceIntroActivity.class));
    }

    /**
     * The session and auth sid are read before setupViews, which uses the account.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_voice_pwd_guide);
        account = SapiAccountManager.getInstance().getSession();
        handler = new Handler(getMainLooper(), this);
        authSid = getIntent().getStringExtra("EXTRA_AUTH_SID");
        setupViews();
    }

    /**
     * Setup shows the detecting dialog, then replaces speakerRecognizer with a new one and starts
     * it. The license button opens VoiceLicenseActivity on top.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.btn_setup) {
            showNoiseDetectingDialog();
            speakerRecognizer = new com.baidu.speech.speakerrecognition.recognizer.SpeakerRecognizer();
            speakerRecognizer.setCallback(new VoiceGuideCompleteCallback(this));
            speakerRecognizer.start();
        } else if (viewId == R.id.btn_license) {
            Intent intent = new Intent(this, VoiceLicenseActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Any RESULT_OK, here from VoiceSetupActivity started with request code 0, is reported upward
     * with setResult(RESULT_OK) and closes this screen. Other results leave it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Cancels a running recognizer and closes the detecting dialog, so neither outlives the
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (speakerRecognizer != null) {
            speakerRecognizer.cancel();
        }
        dismissLoading();
    }

}
