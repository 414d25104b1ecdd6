/*
 * Lets a user start a voice-password check for the signed-in session or for a typed account, then
 * routes the outcome to the login, code-setup or voice-setup screen. onCreate reads login state,
 * user type, uid and two reset flags from the intent before setupViews chooses the view-switcher
 * child and wires the input and buttons. Finish either calls the account service's voiceCheck with
 * voiceCheckCallback or, for user type 1, runs noise detection through a SpeakerRecognizer.
 * Message 1001 on the main-thread handler carries an action code for dispatchAction, which passes
 * voiceCode on only when it is 0 or more. onActivityResult reacts to request codes 1001, 1002 and
 * 1003, and onDestroy cancels the recognizer and closes the loading dialog.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.VoiceCheckCallback;
import com.baidu.sapi2.demo.BaseActivity;
import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.demo.view.CustomAlertDialog;
import com.baidu.sapi2.demo.view.LoadingDialog;
import com.baidu.sapi2.dto.VoiceCheckDTO;
import com.baidu.sapi2.result.VoiceCheckResult;

/**
 * 新的声纹登录
 *
 */
public class VoiceCheckNewActivity extends BaseActivity implements Handler.Callback, TextWatcher {

    /**
     * The other two TextWatcher callbacks are left empty; only afterTextChanged reacts to edits.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Empty or null text hides the clear button and disables finish, while any text shows and
     * enables them. For example, the clear button's setText(null) lands here with empty text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s == null || TextUtils.isEmpty(s.toString())) {
            clearAccountButton.setVisibility(View.GONE);
            finishButton.setEnabled(false);
        } else {
            clearAccountButton.setVisibility(View.VISIBLE);
            finishButton.setEnabled(true);
        }
    }

    private AutoCompleteTextView accountInput;
    private View clearAccountButton;
    private View finishButton;
    /**
     * Rebuilt by submitVoiceCheck for each typed-account submit; package-private, so classes in
     * this package can read it afterwards.
     */
    VoiceCheckDTO voiceCheckDto;


    /**
     * 用户uid
     */
    String uid;
    /**
     * Starts true and becomes false once the request-1001 result arrives.
     */
    boolean firstAttempt = true;
    /**
     * Taken from the account manager in onCreate and set to true by the 1001 result. It decides
     * both the shown view and the voiceCheck overload used.
     */
    boolean loggedIn = false;
    /**
     * Starts at -1, and dispatchAction treats any negative value as no code. For example, -1 sends
     * only the uid to the login screen, while 4 also sends extra_voice_code 4. The 1003 result
     * passes the value on as extra_voice_num.
     */
    int voiceCode = -1;


    /**
     * From EXTRA_USER_TYPE, default 0. With value 1, the account entry is hidden and finish starts
     * noise detection.
     */
    private int userType;

    /**
     * Both flags are read in onCreate from extra_reset_voice_code and extra_reset_voice, each
     * defaulting to false. They are public, so other classes can read or set them.
     */
    public boolean resetVoiceCode;
    public boolean resetVoice;


    /**
     * A single callback instance, holding this activity, receives every voiceCheck reply made from
     * this screen.
     */
    private VoiceCheckCallback voiceCheckCallback = new VoiceCheckNewResultCallback(this);

    void startVoiceCheck(VoiceCheckDTO voiceCheckDTO) {
        SapiAccountManager.getInstance().getAccountService().voiceCheck(voiceCheckCallback, voiceCheckDTO);
    }

    /**
     * Non-cancelable guide dialog: the negative button gets the cancel listener, and the positive
     * one gets a listener carrying the given result. It is skipped while finishing.
     */
    void showGuideDialog(final VoiceCheckResult result) {
        if (!isFinishing()) {
            CustomAlertDialog confirmDialog = new CustomAlertDialog(this);
            confirmDialog.setCancelable(false);
            confirmDialog.setBtnCount(2);
            confirmDialog.setMessageText(getString(R.string.sapi_voice_pwd_check_guide_dialog_msg_text));
            confirmDialog.setNegativeBtn(getString(R.string.sapi_voice_pwd_check_guide_dialog_negative_btn_text),
                    new VoiceCheckNewCancelListener(this, confirmDialog));
            confirmDialog.setPositiveBtn(getString(R.string.sapi_voice_pwd_check_guide_dialog_positive_btn_text),
                    new VoiceCheckNewResultClickListener(this, confirmDialog, result));
            confirmDialog.show();
        }
    }

    /**
     * Loading is dismissed first for every code. Action 0 opens VoiceLoginNewActivity with the uid
     * under the lower-case extra_uid key, adds extra_voice_code only when voiceCode is 0 or more,
     * and then finishes this screen. Action 1 shows the noisy dialog.
     */
    private void dispatchAction(int action) {
        dismissLoading();
        switch (action) {
            case 0:
                Intent intent = new Intent();
                if (voiceCode < 0) {
                    intent.setClass(this, VoiceLoginNewActivity.class);
                    intent.putExtra("extra_uid", uid);
                } else {
                    intent.setClass(this, VoiceLoginNewActivity.class);
                    intent.putExtra("extra_voice_code", voiceCode);
                    intent.putExtra("extra_uid", uid);
                }
                startActivity(intent);
                finish();
                break;
            case 1:
                showNoisyDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Assigns a fresh spinner to loadingDialog, unless the activity is already finishing.
     */
    final void showLoading() {
        if (!isFinishing()) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
        }
    }

    /**
     * Does nothing if no dialog was ever shown or the latest one is no longer showing.
     */
    final void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Written by showLoading and showNoiseDetectingDialog alike, so dismissLoading closes the most
     * recently created one.
     */
    private LoadingDialog loadingDialog;
    private com.baidu.speech.speakerrecognition.recognizer.SpeakerRecognizer speakerRecognizer;

    /**
     * Uses the main looper, so messages are handled on the UI thread, where dialogs and activity
     * starts happen.
     */
    Handler handler;

    /**
     * Handles only what 1001, whose obj must be an Integer because it is unboxed by the cast.
     * Returning false also lets the Handler's own handleMessage run.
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
     * Logged-in users are checked by their session bduss value. Otherwise a MERGE-type DTO is
     * built from the typed account, falling back to an empty string when getText returns null.
     */
    private void submitVoiceCheck() {
        if (loggedIn) {
            SapiAccountManager.getInstance().getAccountService().voiceCheck(
                    voiceCheckCallback, SapiAccountManager.getInstance().getSession("bduss"));
        } else {
            voiceCheckDto = new VoiceCheckDTO();
            voiceCheckDto.account = accountInput.getText() != null ? accountInput.getText().toString() : "";
            voiceCheckDto.accountType = VoiceCheckDTO.AccountType.MERGE;
            startVoiceCheck(voiceCheckDto);
        }
    }

    /**
     * Non-cancelable confirmation of the account kind: the negative button maps to the username
     * listener and the positive one to the phone listener.
     */
    final void showConfirmAccountDialog() {
        if (!isFinishing()) {
            CustomAlertDialog confirmDialog = new CustomAlertDialog(this);
            confirmDialog.setCancelable(false);
            confirmDialog.setBtnCount(2);
            confirmDialog.setMessageText(getString(R.string.sapi_voice_pwd_check_confirm_account_dialog_msg_text));
            confirmDialog.setNegativeBtn(getString(R.string.sapi_voice_pwd_check_confirm_account_dialog_negative_btn_text),
                    new NewUsernameAccountTypeClickListener(this, confirmDialog));
            confirmDialog.setPositiveBtn(getString(R.string.sapi_voice_pwd_check_confirm_account_dialog_positive_btn_text),
                    new NewPhoneAccountTypeClickListener(this, confirmDialog));
            confirmDialog.show();
        }
    }

    /**
     * Shows the detecting dialog before starting detection, and each call replaces
     * speakerRecognizer with a new one reporting to VoiceCheckNewCompleteListener.
     */
    final void startNoiseDetection() {
        showNoiseDetectingDialog();
        speakerRecognizer = new com.baidu.speech.speakerrecognition.recognizer.SpeakerRecognizer();
        speakerRecognizer.setCallback(new VoiceCheckNewCompleteListener(this));
        speakerRecognizer.start();
    }

    private void showNoiseDetectingDialog() {
        if (!isFinishing()) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage(R.string.sapi_voice_pwd_guide_noise_detecting_text);
            loadingDialog.show();
        }
    }

    /**
     * Not cancelable. The negative button, labelled as other login methods, uses the exit
     * listener, and the positive one, labelled continue, uses the login listener.
     */
    private void showNoisyDialog() {
        if (!isFinishing()) {
            CustomAlertDialog confirmDialog = new CustomAlertDialog(this);
            confirmDialog.setCancelable(false);
            confirmDialog.setBtnCount(2);
            confirmDialog.setNegativeBtn("其他登录方式", new VoiceCheckNewExitListener(this, confirmDialog));
            confirmDialog.setPositiveBtn("继续", new VoiceCheckNewLoginListener(this, confirmDialog));
            confirmDialog.setMessageText(getString(R.string.sapi_voice_pwd_check_detect_noisy_msg_text));
            confirmDialog.show();
        }
    }

    /**
     * Child 1 is used when logged in or for user type 1, with finish enabled at once. Type 1 hides
     * the current-account row, and otherwise the session display name is shown. Child 0 shows the
     * account input, with finish disabled until text is typed.
     */
    @Override
    protected void setupViews() {
        super.setupViews();

        setBtnVisibility(View.VISIBLE, View.INVISIBLE);
        setTitleText(R.string.sapi_voice_pwd_check_title_text);

        ViewSwitcher viewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);
        accountInput = (AutoCompleteTextView) findViewById(R.id.account);
        accountInput.addTextChangedListener(this);
        clearAccountButton = findViewById(R.id.clear_account);
        clearAccountButton.setOnClickListener(this);
        TextView accountTextView = (TextView) findViewById(R.id.account_name);
        finishButton = findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(this);

        if (loggedIn || userType == 1) {
            viewSwitcher.setDisplayedChild(1);
            if (userType == 1) {
                findViewById(R.id.layout_current_account).setVisibility(View.GONE);
            } else {
                accountTextView.setText(SapiAccountManager.getInstance()
                        .getSession("displayname"));
            }
            finishButton.setEnabled(true);
        } else {
            viewSwitcher.setDisplayedChild(0);
            finishButton.setEnabled(false);
        }
    }

    /**
     * Runs the base handling, then closes this screen.
     */
    @Override
    protected void onLeftBtnClick() {
        super.onLeftBtnClick();
        finish();
    }

    /**
     * Every intent extra and the login state are read before setupViews, because setupViews
     * branches on loggedIn and userType.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_voice_pwd_check);
        handler = new Handler(getMainLooper(), this);
        loggedIn = SapiAccountManager.getInstance().isLogin();
        userType = getIntent().getIntExtra("EXTRA_USER_TYPE", 0);
        uid = getIntent().getStringExtra("EXTRA_UID");
        resetVoice = getIntent().getBooleanExtra("extra_reset_voice", false);
        resetVoiceCode = getIntent().getBooleanExtra("extra_reset_voice_code", false);
        setupViews();
    }

    /**
     * Clear sets the input to null, which also disables finish through afterTextChanged. Finish
     * picks noise detection for user type 1 and a voice check otherwise.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (R.id.clear_account == id) {
            accountInput.setText(null);
        } else if (R.id.btn_finish == id) {
            if (userType == 1) {
                startNoiseDetection();
            } else {
                submitVoiceCheck();
            }
        }
    }

    /**
     * Request 1001 with RESULT_OK marks the user logged in and clears firstAttempt, then resubmits
     * through the session branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            loggedIn = true;
            firstAttempt = false;
            submitVoiceCheck();
        }
        // data must be non-null here. The sid is forwarded under the upper-case key, which the
        // code-set page reads.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, VoiceCodeSetActivity.class);
            intent.putExtra("EXTRA_AUTH_SID", data.getStringExtra("EXTRA_AUTH_SID"));
            startActivity(intent);
            finish();
        }
        // Request 1003 forwards the sid under the lower-case extra_auth_sid key, together with
        // voiceCode as extra_voice_num, to VoiceSetupNewActivity, then closes this screen.
        if (requestCode == 1003 && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, VoiceSetupNewActivity.class);
            intent.putExtra("extra_auth_sid", data.getStringExtra("EXTRA_AUTH_SID"));
            intent.putExtra("extra_voice_num", voiceCode);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Cancels any recognizer and closes the loading dialog, so neither outlives the activity.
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
