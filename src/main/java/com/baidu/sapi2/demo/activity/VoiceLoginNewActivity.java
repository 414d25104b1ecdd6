/*
 * Runs a digit-based voice login for the uid passed as "extra_uid". onCreate configures the shared
 * SpeakerRecognizer with that user and sets its segment count from "extra_voice_code". setupViews
 * then finds the views and calls showDigits, which lays the recognizer's prepared digit string
 * across up to ten image slots. Pressing the record button starts recording, and on release the
 * take is cancelled if the finger left the button, otherwise resumed. submitVoiceLogin sends the
 * result token with the uid to the account service, and the dialog helpers show progress or a
 * retry prompt.
 */
package com.baidu.sapi2.demo.activity;

import android.graphics.ColorMatrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.demo.BaseActivity;
import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.demo.view.CustomAlertDialog;
import com.baidu.sapi2.demo.view.LoadingDialog;
import com.baidu.speech.speakerrecognition.SpeakerRecognizer;
import com.baidu.speech.speakerrecognition.SpeakerRecognizerListener;

public class VoiceLoginNewActivity extends BaseActivity implements View.OnTouchListener {
    private View upTip;
    private View moveTip;
    private Button recordButton;
    private SpeakerRecognizer recognizer;
    private LoadingDialog loadingDialog;
    /**
     * This value is both the segment count given to the recognizer and the digit that showDigits
     * replaces with a placeholder.
     */
    int voiceCode;
    String digits;
    /**
     * Slot ids in display order. showDigits indexes them by character position, so a digit string
     * longer than ten characters throws ArrayIndexOutOfBoundsException.
     */
    int[] digitViewIds = { R.id.voice_login_new_number_0, R.id.voice_login_new_number_1,
            R.id.voice_login_new_number_2, R.id.voice_login_new_number_3, R.id.voice_login_new_number_4,
            R.id.voice_login_new_number_5, R.id.voice_login_new_number_6, R.id.voice_login_new_number_7,
            R.id.voice_login_new_number_8, R.id.voice_login_new_number_9 };
    /**
     * Indexed by digit value, so entry n is the image for digit n.
     */
    private int[] digitDrawableIds = { R.drawable.voice_number_0, R.drawable.voice_number_1,
            R.drawable.voice_number_2, R.drawable.voice_number_3, R.drawable.voice_number_4,
            R.drawable.voice_number_5, R.drawable.voice_number_6, R.drawable.voice_number_7,
            R.drawable.voice_number_8, R.drawable.voice_number_9 };
    ColorMatrix colorMatrix = new ColorMatrix();
    int pendingDigit;
    private String uid;
    
    private boolean recording;
    private boolean willCancel;
    
    SpeakerRecognizerListener recognizerListener = new VoiceLoginNewRecognitionListener(this);
    
    private void showDigits() {
        recognizer.prepareSegments();
        recognizer.prepareFileName();
        // A null file name makes the length call below throw, so the recognizer must have prepared
        // one.
        digits = recognizer.getFileName();
        
        int i = 0;
        for (; i < digits.length(); i++) {
            // Each character must be a decimal digit, or parseInt throws NumberFormatException.
            int digit = Integer.parseInt(digits.charAt(i) + "");
            ImageView view = (ImageView) findViewById(digitViewIds[i]);
            // Example: digits "3719" with voiceCode 7 show 3, the placeholder, 1 and 9 in slots
            // 0–3, and the loop below hides slots 4–9.
            if (digit != voiceCode) {
                view.setImageResource(digitDrawableIds[digit]);
            } else {
                view.setImageResource(R.drawable.voice_number_stub);
            }
        }
        // Hide the digit slots that are not used
        for (; i < 10; i++) {
            ((ImageView) findViewById(digitViewIds[i])).setVisibility(View.GONE);
        }
    }
    
    final void submitVoiceLogin() {
        String token = recognizer.getResultToken();
        // The uid sent here is the one read in onCreate; the token is the recognizer's latest
        // result.
        SapiAccountManager.getInstance().getAccountService()
                .voiceLogin(new VoiceLoginNewResultCallback(this), token, uid);
    }
    
    final void showRetryDialog() {
        if (!isFinishing()) {
            CustomAlertDialog dialog = new CustomAlertDialog(this);
            dialog.setCancelable(false);
            dialog.setBtnCount(2);
            // Same prompt as the older login screen: "keep trying" on the negative button and
            // "other login methods" on the positive one.
            dialog.setNegativeBtn("继续尝试", new VoiceLoginNewDialogDismissListener(this, dialog));
            dialog.setPositiveBtn("其他登录方式", new VoiceLoginNewDialogConfirmListener(this, dialog));
            dialog.setMessageText("登录失败\n可能由于环境噪音过大或者网络不稳定");
            dialog.show();
        }
    }
    
    final void showLoadingDialog() {
        if (!isFinishing()) {
            // Each call replaces loadingDialog, so dismissDialog only ever closes the newest
            // dialog.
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
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }
    
    @Override
    public void setupViews() {
        super.setupViews();
        setBtnVisibility(0, 4);
        setTitleText(R.string.sapi_voice_pwd_login_title_text);
        
        upTip = findViewById(R.id.layout_recording_btn_up_tip);
        moveTip = findViewById(R.id.layout_recording_btn_move_tip);
        recordButton = (Button) findViewById(R.id.voice_login_new_record_btn);
        
        moveTip.setVisibility(View.INVISIBLE);
        upTip.setVisibility(View.INVISIBLE);
        recordButton.setOnTouchListener(this);
        
        // showDigits uses the recognizer, so setupViews must run after onCreate has configured it.
        showDigits();
    }
    
    @Override
    protected void onLeftBtnClick() {
        super.onLeftBtnClick();
        finish();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_voice_login_new_activity);
        // Without the extra, voiceCode is 7, which then serves as both the segment count and the
        // hidden digit.
        voiceCode = getIntent().getIntExtra("extra_voice_code", 7);
        uid = getIntent().getStringExtra("extra_uid");
        
        if (TextUtils.isEmpty(uid)) {
            finish();
        }
        
        // The shared recognizer is released by destroyInstance in onDestroy.
        recognizer = SpeakerRecognizer.getInstance(getApplicationContext(), recognizerListener);
        recognizer.setSessionId("2048");
        recognizer.setUserId(uid);
        // Set before setupViews, whose showDigits prepares the segments.
        recognizer.setSegmentCount(voiceCode);
        
        setupViews();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SpeakerRecognizer.destroyInstance();
        dismissDialog();
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.voice_login_new_record_btn) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    recording = true;
                    moveTip.setVisibility(View.VISIBLE);
                    upTip.setVisibility(View.INVISIBLE);
                    recognizer.startRecording();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (recording) {
                        // Leaving the button area marks the recording for cancellation
                        Rect r = new Rect();
                        // The button's global visible rectangle is compared with the raw pointer
                        // coordinates. Once the finger is outside it, recording is cleared so
                        // later moves are ignored, and willCancel makes the release discard the
                        // take.
                        recordButton.getGlobalVisibleRect(r);
                        if (!r.contains((int) event.getRawX(), (int) event.getRawY())) {
                            moveTip.setVisibility(View.INVISIBLE);
                            upTip.setVisibility(View.VISIBLE);
                            recording = false;
                            willCancel = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    moveTip.setVisibility(View.INVISIBLE);
                    upTip.setVisibility(View.INVISIBLE);
                    // willCancel chooses between cancelling and resuming, and it is reset so the
                    // next press starts unflagged.
                    if (willCancel) {
                        recognizer.cancelRecording();
                    } else {
                        recognizer.resumeRecording();
                    }
                    willCancel = false;
                    break;
            }
        }
        // Returning false leaves the event to the button's own touch handling.
        return false;
    }
}
