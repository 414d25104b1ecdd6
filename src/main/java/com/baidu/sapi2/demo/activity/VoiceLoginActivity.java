/*
 * Runs a voice-password login for the user id passed as "EXTRA_UID". onCreate configures the
 * shared SpeakerRecognizer with that user and a listener. showPhrase then prepares a phrase and
 * displays it for the user to read. Holding the record button starts recording, and releasing it
 * either resumes or cancels, depending on whether the finger slid up. submitVoiceLogin sends the
 * recognizer's result token with the uid to the account service. The package-private dialog and
 * submit helpers are not called inside this class, and onDestroy releases the recognizer
 * singleton.
 */
package com.baidu.sapi2.demo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.demo.BaseActivity;
import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.demo.view.CustomAlertDialog;
import com.baidu.sapi2.demo.view.LoadingDialog;
import com.baidu.speech.speakerrecognition.SpeakerRecognizer;
import com.baidu.speech.speakerrecognition.SpeakerRecognizerListener;

public class VoiceLoginActivity extends BaseActivity implements View.OnTouchListener {
    
    private String uid;
    
    private View upTip;
    private View moveTip;
    private TextView recordingText;
    private TextView verifyText;
    private SpeakerRecognizer recognizer;
    private LoadingDialog loadingDialog;
    private float touchStartY = 0.0f;
    private boolean recording = false;
    private boolean willCancel = false;
    int mode = 0;
    
    /**
     * The listener is constructed with a reference to this activity.
     */
    private SpeakerRecognizerListener recognizerListener = new VoiceLoginRecognitionListener(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_voice_pwd_login);
        uid = getIntent().getStringExtra("EXTRA_UID");
        
        if (TextUtils.isEmpty(uid)) {
            finish();
        }
        
        // getInstance returns a shared recognizer that destroyInstance releases in onDestroy, so
        // the instance lasts as long as this screen.
        recognizer = SpeakerRecognizer.getInstance(getApplicationContext(), recognizerListener);
        recognizer.setSessionId("2048");
        recognizer.setUserId(uid);
        setupViews();
        // showPhrase needs the recognizer configured above and verifyText found in setupViews, so
        // it runs last.
        showPhrase();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SpeakerRecognizer.destroyInstance();
        dismissDialog();
    }
    
    @Override
    protected void setupViews() {
        super.setupViews();
        setBtnVisibility(0, 4);
        setTitleText(R.string.sapi_voice_pwd_login_title_text);
        
        verifyText = (TextView) findViewById(R.id.verify_text);
        
        View view = findViewById(R.id.btn_recording);
        view.setOnTouchListener(this);
        recordingText = (TextView) findViewById(R.id.btn_recording_text);
        
        upTip = findViewById(R.id.layout_recording_btn_up_tip);
        upTip.setVisibility(View.GONE);
        moveTip = findViewById(R.id.layout_recording_btn_move_tip);
        moveTip.setVisibility(View.GONE);
    }
    
    @Override
    protected void onLeftBtnClick() {
        super.onLeftBtnClick();
        finish();
    }
    
    private void showPhrase() {
        // prepareSegments runs before prepareFileName, and getFileName is read only after both.
        recognizer.prepareSegments();
        recognizer.prepareFileName();
        
        String fileName = recognizer.getFileName();
        // An even-length phrase is shown as two halves separated by a space
        if (!TextUtils.isEmpty(fileName) && fileName.length() % 2 == 0) {
            
            // Example: "12345678" is shown as "1234 5678", while an odd-length phrase such as
            // "1234567" is shown unchanged.
            String part1 = fileName.substring(0, fileName.length() / 2);
            String part2 = fileName.substring(fileName.length() / 2, fileName.length());
            fileName = part1 + " " + part2;
        }
        
        verifyText.setText(fileName);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.btn_recording) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    recording = true;
                    // The press position is kept so that ACTION_MOVE can measure how far the
                    // finger has travelled upward.
                    touchStartY = event.getY();
                    recordingText.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.sapi_btn_recording_icon_pressed), null, null, null
                    );
                    recordingText.setText(R.string.sapi_voice_pwd_setup_btn_recording_pressed_text);
                    moveTip.setVisibility(View.VISIBLE);
                    upTip.setVisibility(View.GONE);
                    recognizer.startRecording();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!recording)
                        break;
                    // Sliding up more than 100px marks the recording for cancellation
                    boolean cancellable = (event.getY() - touchStartY) < -100;
                    // Example: pressed at y = 500 and moved to y = 390 gives -110, which is below
                    // -100, so the take is flagged. Clearing recording stops further move checks
                    // for this press.
                    if (cancellable) {
                        moveTip.setVisibility(View.GONE);
                        upTip.setVisibility(View.VISIBLE);
                        recording = false;
                        willCancel = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    moveTip.setVisibility(View.GONE);
                    upTip.setVisibility(View.GONE);
                    recordingText.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.sapi_btn_recording_icon_normal), null, null, null
                    );
                    recordingText.setText(R.string.sapi_voice_pwd_setup_btn_recording_text);
                    // willCancel decides between discarding the take and resumeRecording. It is
                    // reset afterwards so the next press starts unflagged.
                    if (willCancel)
                        recognizer.cancelRecording();
                    else
                        recognizer.resumeRecording();
                    willCancel = false;
                    break;
            }
        }
        // Returning false leaves the event unconsumed by this listener, so the view's own touch
        // handling still runs.
        return false;
    }
    
    final void showLoadingDialog() {
        if (!isFinishing()) {
            // Each call stores a new dialog in loadingDialog, so dismissDialog closes only the
            // most recent one.
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(getString(R.string.sapi_voice_pwd_login_loading_dialog_msg_text));
            loadingDialog.show();
        }
    }
    
    final void showLoginDialog() {
        if (!isFinishing()) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(R.string.sapi_voice_pwd_login_login_loading_msg_text);
            loadingDialog.show();
        }
    }
    
    final void dismissDialog() {
        if (!isFinishing()) {
            // Nothing happens when no dialog has been created yet or the last one is already
            // hidden.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }
    
    final void submitVoiceLogin() {
        // The token is whatever the recognizer reports as its result, sent together with the uid
        // read in onCreate.
        String token = recognizer.getResultToken();
        SapiAccountManager.getInstance().getAccountService().voiceLogin(new VoiceLoginResultCallback(this), token, uid);
    }
    
    final void showRetryDialog() {
        if (!isFinishing()) {
            CustomAlertDialog dialog = new CustomAlertDialog(this);
            dialog.setCancelable(false);
            dialog.setBtnCount(2);
            // The negative button says "keep trying" and the positive one says "other login
            // methods". The message says login failed, possibly because of loud background noise
            // or an unstable network.
            dialog.setNegativeBtn("继续尝试", new VoiceLoginDialogDismissListener(this, dialog));
            dialog.setPositiveBtn("其他登录方式", new VoiceLoginDialogConfirmListener(this, dialog));
            dialog.setMessageText("登录失败\n可能由于环境噪音过大或者网络不稳定");
            dialog.show();
        }
    }
}
