/*
 * Lets a user start a voice-password check, either for the signed-in session or for an account
 * typed into the input, and routes the outcome to the next screen. onCreate reads login state,
 * user type and uid, then setupViews picks which child of the view switcher is shown and wires the
 * input and buttons. Tapping finish either calls the account service's voiceCheck with
 * voiceCheckCallback or, for user type 1, starts noise detection with a SpeakerRecognizer. A
 * message with what 1001 on the main-thread handler carries an action code, which dispatchAction
 * turns into the login screen or a noisy-environment dialog. The loading dialog field is shared by
 * both dialog helpers, and onDestroy cancels the recognizer and closes that dialog.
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

public class VoiceCheckActivity extends BaseActivity implements Handler.Callback, TextWatcher {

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
     * Keeps the clear and finish buttons in step with the input. For example, when the clear
     * button sets the text to null, this runs with empty text, hides the clear button and disables
     * finish; typing one character shows and enables them again. Only the typed-account view is
     * driven this way, because setupViews sets the finish state directly for the other view.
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

    /**
     * Typed account name; submitVoiceCheck reads it only when the user is not logged in.
     */
    private AutoCompleteTextView accountInput;
    private View clearAccountButton;
    private View finishButton;
    /**
     * Request built by submitVoiceCheck in the typed-account path and replaced on each submit;
     * package-private, so other classes in this package can reach it after the call.
     */
    VoiceCheckDTO voiceCheckDto;
    /**
     * 用户uid
     */
    String uid;
    /**
     * Starts true and is cleared when the request-1001 result arrives in onActivityResult.
     */
    boolean firstAttempt = true;
    /**
     * Set from the account manager in onCreate and forced to true by the 1001 result. It selects
     * which view setupViews shows and which voiceCheck overload submitVoiceCheck uses.
     */
    boolean loggedIn = false;

    /**
     * Read from EXTRA_USER_TYPE, defaulting to 0. Value 1 hides the account entry and makes finish
     * run noise detection instead of a voice check.
     */
    private int userType;


    /**
     * Created with the activity and given a reference to it; every voiceCheck call made here
     * reports to this one instance.
     */
    private VoiceCheckCallback voiceCheckCallback = new VoiceCheckResultCallback(this);

    /**
     * Sends the given request to the account service, with voiceCheckCallback as the receiver of
     * the reply.
     */
    void startVoiceCheck(VoiceCheckDTO voiceCheckDTO) {
        SapiAccountManager.getInstance().getAccountService().voiceCheck(voiceCheckCallback, voiceCheckDTO);
    }

    /**
     * Two-button guide dialog that the back key can't dismiss: the negative button gets an exit
     * listener, and the positive one gets the result passed in. Nothing is shown once the activity
     * is finishing.
     */
    void showGuideDialog(final VoiceCheckResult result) {
        if (!isFinishing()) {
            CustomAlertDialog confirmDialog = new CustomAlertDialog(this);
            confirmDialog.setCancelable(false);
            confirmDialog.setBtnCount(2);
            confirmDialog.setMessageText(getString(R.string.sapi_voice_pwd_check_guide_dialog_msg_text));
            confirmDialog.setNegativeBtn(getString(R.string.sapi_voice_pwd_check_guide_dialog_negative_btn_text), new VoiceCheckExitListener(this, confirmDialog));
            confirmDialog.setPositiveBtn(getString(R.string.sapi_voice_pwd_check_guide_dialog_positive_btn_text), new VoiceCheckResultClickListener(this, confirmDialog, result));
            confirmDialog.show();
        }
    }

    /**
     * Any loading dialog is dismissed before branching, even for unknown codes. Action 0 opens
     * VoiceLoginActivity with the uid under EXTRA_UID and finishes this screen, so back does not
     * return here. Action 1 shows the noisy-environment dialog, and other values do nothing more.
     */
    private void dispatchAction(int action) {
        dismissLoading();
        switch (action) {
            case 0:
                Intent intent = new Intent(this, VoiceLoginActivity.class);
                intent.putExtra("EXTRA_UID", uid);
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
     * Replaces loadingDialog with a new plain spinner. It is skipped while finishing, because
     * showing a dialog on a finishing activity's window can fail.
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
     * Shared by showLoading and showNoiseDetectingDialog. Each assigns a new dialog, so
     * dismissLoading acts on whichever was created last.
     */
    private LoadingDialog loadingDialog;
    /**
     * A new recognizer is created for each noise-detection run; it is kept so onDestroy can cancel
     * it.
     */
    private com.baidu.speech.speakerrecognition.recognizer.SpeakerRecognizer speakerRecognizer;

    /**
     * Built in onCreate on the main looper with this activity as its callback, so handleMessage
     * runs on the UI thread, where dialogs and activity starts are allowed.
     */
    Handler handler;

    /**
     * Only what 1001 is handled, and its obj must be an Integer action code, since the cast
     * unboxes it. Returning false lets the Handler's own handleMessage run as well, as
     * Handler.Callback defines.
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
     * When logged in, voiceCheck is called with the session's bduss value. Otherwise a DTO is
     * built from the typed text with the MERGE account type, using an empty string if getText
     * returns null.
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
     * Asks the user to confirm the account kind: the negative button gets the username listener
     * and the positive one the phone listener. The dialog is not cancelable and is skipped while
     * finishing.
     */
    final void showConfirmAccountDialog() {
        if (!isFinishing()) {
            CustomAlertDialog confirmDialog = new CustomAlertDialog(this);
            confirmDialog.setCancelable(false);
            confirmDialog.setBtnCount(2);
            confirmDialog.setMessageText(getString(R.string.sapi_voice_pwd_check_confirm_account_dialog_msg_text));
            confirmDialog.setNegativeBtn(getString(R.string.sapi_voice_pwd_check_confirm_account_dialog_negative_btn_text), new UsernameAccountTypeClickListener(this, confirmDialog));
            confirmDialog.setPositiveBtn(getString(R.string.sapi_voice_pwd_check_confirm_account_dialog_positive_btn_text), new PhoneAccountTypeClickListener(this, confirmDialog));
            confirmDialog.show();
        }
    }

    /**
     * The detecting dialog goes up first so it covers the whole detection. Each call replaces
     * speakerRecognizer with a new one that reports to VoiceCheckCompleteListener.
     */
    final void startNoiseDetection() {
        showNoiseDetectingDialog();
        speakerRecognizer = new com.baidu.speech.speakerrecognition.recognizer.SpeakerRecognizer();
        speakerRecognizer.setCallback(new VoiceCheckCompleteListener(this));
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
     * Not cancelable. The negative button, labelled as other login methods, uses the cancel
     * listener, and the positive one, labelled continue, uses the login-navigation listener.
     */
    private void showNoisyDialog() {
        if (!isFinishing()) {
            CustomAlertDialog confirmDialog = new CustomAlertDialog(this);
            confirmDialog.setCancelable(false);
            confirmDialog.setBtnCount(2);
            confirmDialog.setNegativeBtn("其他登录方式", new VoiceCheckCancelListener(this, confirmDialog));
            confirmDialog.setPositiveBtn("继续", new VoiceLoginNavListener(this, confirmDialog));
            confirmDialog.setMessageText(getString(R.string.sapi_voice_pwd_check_detect_noisy_msg_text));
            confirmDialog.show();
        }
    }

    /**
     * Both switcher children share one finish button. Child 1 is shown when logged in or for user
     * type 1: type 1 hides the current-account row, otherwise the session display name is shown,
     * and finish starts enabled. Child 0 holds the account input, and finish stays disabled until
     * afterTextChanged sees text.
     */
    @Override
    protected void setupViews() {
        super.setupViews();

        setBtnVisibility(View.VISIBLE, View.INVISIBLE);
        setTitleText(R.string.sapi_voice_pwd_check_title_text);

        ViewSwitcher viewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);
        accountInput = (AutoCompleteTextView) findViewById(R.id.account);
        // Registering the activity as watcher is what lets edits toggle the clear and finish
        // buttons.
        accountInput.addTextChangedListener(this);
        clearAccountButton = findViewById(R.id.clear_account);
        clearAccountButton.setOnClickListener(this);
        TextView accountTextView = (TextView) findViewById(R.id.account_name);
        finishButton = findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(this);

        if (loggedIn || userType == 1) {
            viewSwitcher.setDisplayedChild(1);
            if(userType == 1) {
                findViewById(R.id.layout_current_account).setVisibility(View.GONE);
            } else {
                accountTextView.setText(SapiAccountManager.getInstance().getSession("displayname"));
            }
            finishButton.setEnabled(true);
        } else {
            viewSwitcher.setDisplayedChild(0);
            finishButton.setEnabled(false);
        }
    }

    /**
     * Finishes after the base handling, so the left title button closes this screen.
     */
    @Override
    protected void onLeftBtnClick() {
        super.onLeftBtnClick();
        finish();
    }

    /**
     * Order matters: the handler, login state, user type and uid must all be set before setupViews
     * reads loggedIn and userType.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_voice_pwd_check);
        handler = new Handler(getMainLooper(), this);
        loggedIn = SapiAccountManager.getInstance().isLogin();
        userType = getIntent().getIntExtra("EXTRA_USER_TYPE", 0);
        uid = getIntent().getStringExtra("EXTRA_UID");
        setupViews();
    }

    /**
     * Clear empties the input, which also disables finish through afterTextChanged. Finish
     * branches on userType the same way setupViews does.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (R.id.clear_account == id) {
            accountInput.setText(null);
        } else if (R.id.btn_finish == id) {
            if(userType == 1) {
                startNoiseDetection();
            } else {
                submitVoiceCheck();
            }
        }
    }

    /**
     * Request 1001 with RESULT_OK marks the user logged in and resubmits, so submitVoiceCheck now
     * takes the session branch. Request 1002 with RESULT_OK forwards the returned EXTRA_AUTH_SID
     * to VoiceGuideActivity and closes this screen. Any other combination is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            loggedIn = true;
            firstAttempt = false;
            submitVoiceCheck();
        }
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, VoiceGuideActivity.class);
            intent.putExtra("EXTRA_AUTH_SID", data.getStringExtra("EXTRA_AUTH_SID"));
            startActivity(intent);
            finish();
        }
    }

    /**
     * Cancels a recognizer that may still be running and dismisses the loading dialog, so neither
     * outlives the activity's window.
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
