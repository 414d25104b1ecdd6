/*
 * Records a voice password as a sequence of phrases, one recording per step, and then registers it
 * with the account service. onCreate picks the user: action type 0 needs a logged-in session and
 * uses its "uid", and type 1 uses the "EXTRA_CUID" extra. startSetup resets step to 0, prepares
 * the recognizer's segments and shows the first phrase and progress image. Holding the record
 * button records segment number step, and sliding up or a system cancel discards that take. Back
 * and the left button both go through confirmQuit.
 */
package com.baidu.sapi2.demo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.demo.BaseActivity;
import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.demo.view.CustomAlertDialog;
import com.baidu.sapi2.demo.view.LoadingDialog;
import com.baidu.speech.speakerrecognition.SpeakerRecognizer;
import com.baidu.speech.speakerrecognition.SpeakerRecognizerListener;

public class VoiceSetupActivity extends BaseActivity implements View.OnTouchListener {
    
    private View upTip;
    private View moveTip;
    private ImageView progressIndicator;
    private TextView signUpText;
    private TextView recordingText;
    private LoadingDialog loadingDialog;
    private SpeakerRecognizer recognizer;
    private int actionType;
    private String authSid;
    
    private float touchStartY = 0.0f;
    private boolean recording = false;
    private boolean cancelled = false;
    
    /**
     * Index of the phrase currently being recorded. startSetup resets it to 0, and showStep,
     * onTouch and confirmQuit all read it.
     */
    int step = 0;
    
    private SpeakerRecognizerListener recognizerListener = new VoiceSetupRecognitionListener(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_voice_pwd_setup);
        // Defaults to 0 when the extra is absent, which selects the logged-in path.
        actionType = getIntent().getIntExtra("EXTRA_ACTION_TYPE", 0);
        authSid = getIntent().getStringExtra("EXTRA_AUTH_SID");
        String uid = getIntent().getStringExtra("EXTRA_CUID");
        recognizer = SpeakerRecognizer.getInstance(getApplicationContext(), recognizerListener);
        recognizer.setSessionId("2048");
        
        // Any action type other than 0 or 1 leaves the recognizer's user id unset.
        if (actionType == 0) {
            if (!SapiAccountManager.getInstance().isLogin()) {
                finish();
            }
            recognizer.setUserId(SapiAccountManager.getInstance().getSession("uid"));
        }
        
        if (actionType == 1) {
            if (TextUtils.isEmpty(uid)) {
                finish();
            }
            recognizer.setUserId(uid);
        }
        
        setupViews();
        // Runs after setupViews because showStep writes into the views found there.
        startSetup();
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
        setTitleText(R.string.sapi_voice_pwd_setup_title_text);
        
        progressIndicator = (ImageView) findViewById(R.id.progress_indicator);
        // Starts at the step-one progress image before any phrase is shown.
        progressIndicator.setImageResource(R.drawable.sapi_icon_progress_indicator_step1);
        signUpText = (TextView) findViewById(R.id.sign_up_text);
        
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
        confirmQuit();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so leaving takes the same confirmation path as the left title
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmQuit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.btn_recording) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    recording = true;
                    touchStartY = event.getY();
                    recordingText.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.sapi_btn_recording_icon_pressed), null, null, null
                    );
                    recordingText.setText(R.string.sapi_voice_pwd_setup_btn_recording_pressed_text);
                    moveTip.setVisibility(View.VISIBLE);
                    upTip.setVisibility(View.GONE);
                    // Each press records the segment for the current step, the same index showStep
                    // uses to choose the displayed phrase.
                    recognizer.startRecordingSegment(step);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!recording)
                        break;
                    // Sliding up more than 100px marks the recording for cancellation
                    boolean cancellable = (event.getY() - touchStartY) < -100;
                    // Example: pressed at y = 400 and moved to y = 280 gives -120, so the take is
                    // flagged and this press stops checking moves.
                    if (cancellable) {
                        moveTip.setVisibility(View.GONE);
                        upTip.setVisibility(View.VISIBLE);
                        recording = false;
                        cancelled = true;
                    }
                    break;
                // There is no break here, so after flagging the take this case falls through to
                // the ACTION_UP reset of the button and tips.
                case MotionEvent.ACTION_CANCEL:
                    // A gesture cancelled by the system discards the take, then resets the button.
                    cancelled = true;
                case MotionEvent.ACTION_UP:
                    moveTip.setVisibility(View.GONE);
                    upTip.setVisibility(View.GONE);
                    recordingText.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.sapi_btn_recording_icon_normal), null, null, null
                    );
                    recordingText.setText(R.string.sapi_voice_pwd_setup_btn_recording_text);
                    // cancelled picks cancelRecording or resumeRecording and is cleared for the
                    // next press.
                    if (cancelled)
                        recognizer.cancelRecording();
                    else
                        recognizer.resumeRecording();
                    cancelled = false;
                    break;
            }
        }
        return false;
    }
    
    void showStep(int step) {
        String phrase = recognizer.getSegmentName(step);
        // An even-length phrase is shown as two halves separated by a space
        if (!TextUtils.isEmpty(phrase) && phrase.length() % 2 == 0) {
            
            // Example: a six-character name "abcdef" is shown as "abc def", while a five-character
            // one is left as is.
            String part1 = phrase.substring(0, phrase.length() / 2);
            String part2 = phrase.substring(phrase.length() / 2, phrase.length());
            
            phrase = part1 + " " + part2;
        }
        
        signUpText.setText(phrase);
        
        // Only steps 0–2 have progress images; any other step leaves the current image in place.
        switch (step) {
            case 0:
                progressIndicator.setImageResource(R.drawable.sapi_icon_progress_indicator_step1);
                break;
            case 1:
                progressIndicator.setImageResource(R.drawable.sapi_icon_progress_indicator_step2);
                break;
            case 2:
                progressIndicator.setImageResource(R.drawable.sapi_icon_progress_indicator_step3);
                break;
        }
    }
    
    final void showLoadingDialog() {
        if (!isFinishing()) {
            // Each call replaces loadingDialog, so dismissDialog closes only the newest dialog.
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(getString(R.string.sapi_voice_pwd_setup_loading_dialog_msg_text));
            loadingDialog.show();
        }
    }
    
    final void showRegLoadingDialog() {
        if (!isFinishing()) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(getString(R.string.sapi_voice_pwd_setup_reg_loading_msg_text));
            loadingDialog.show();
        }
    }
    
    final void dismissDialog() {
        if (!isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }
    
    void showFailureDialog(String errMsg) {
        if (!isFinishing()) {
            // The retry and restart listeners each receive this activity and the dialog.
            CustomAlertDialog dialog = new CustomAlertDialog(this);
            dialog.setCancelable(false);
            dialog.setMessageText(errMsg);
            dialog.setBtnCount(2);
            dialog.setNegativeBtn(getString(R.string.sapi_voice_pwd_setup_reg_failure_dialog_negative_btn_text),
                new VoiceSetupRetryListener(this, dialog));
            dialog.setPositiveBtn(getString(R.string.sapi_voice_pwd_setup_reg_failure_dialog_positive_btn_text),
                new VoiceSetupRestartListener(this, dialog));
            dialog.show();
        }
    }
    
    final void startSetup() {
        // Restarting resets the step and prepares fresh segments before step 0 is shown.
        step = 0;
        recognizer.prepareSegments();
        recognizer.prepareFileName();
        showStep(step);
    }
    
    final void registerVoice() {
        // The last argument is true for every action type other than 0, and the bduss is read from
        // the session on every path.
        SapiAccountManager.getInstance()
                .getAccountService()
                .voiceReg(new VoiceSetupRegCallback(this), recognizer.getResultToken(),
                    SapiAccountManager.getInstance().getSession("bduss"), authSid,
                    actionType != 0);
    }
    
    private void confirmQuit() {
        // Example: at step 1 with getMaxSegments() returning 3, the message is formatted with 1
        // done and 2 remaining. At step 0 the screen closes without asking.
        if (!isFinishing() && step > 0) {
            CustomAlertDialog dialog = new CustomAlertDialog(this);
            dialog.setCancelable(false);
            String message = getString(R.string.sapi_voice_pwd_setup_quit_confirm_dialog_msg_text, step,
                recognizer.getMaxSegments() - step);
            
            dialog.setMessageText(message);
            
            dialog.setNegativeBtn(getString(R.string.sapi_voice_pwd_setup_quit_confirm_dialog_negative_btn_text),
                new VoiceSetupExitListener(this, dialog));
            dialog.setPositiveBtn(getString(R.string.sapi_voice_pwd_setup_quit_confirm_dialog_positive_btn_text),
                new VoiceSetupDismissClickListener(this, dialog));
            
            dialog.show();
        } else {
            finish();
        }
    }
}
