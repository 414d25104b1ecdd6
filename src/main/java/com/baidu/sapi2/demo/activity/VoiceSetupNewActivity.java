/*
 * Guides the user through recording a voice password: each round shows a row of digits, and the
 * user holds the record button while reading them. onCreate configures the shared
 * SpeakerRecognizer. Only for a logged-in session does it then build the views, reset the rounds
 * and start a separate noise detector behind a loading dialog. Presses on the record button start,
 * resume or cancel the recording of segment successCount. The recognizer's listener and the noise
 * detector's callback each get this activity instance. successCount, loadingDialog and the
 * recognizer are shared across these paths, and requestVoiceReg sends the recognizer's result
 * token to the account service.
 */
package com.baidu.sapi2.demo.activity;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.demo.BaseActivity;
import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.demo.view.CustomAlertDialog;
import com.baidu.sapi2.demo.view.LoadingDialog;
import com.baidu.speech.speakerrecognition.SpeakerRecognizer;
import com.baidu.speech.speakerrecognition.SpeakerRecognizerListener;

/**
 * 语音密码注册页
 */
public class VoiceSetupNewActivity extends BaseActivity implements Handler.Callback, View.OnTouchListener {
    /**
     * The only msg.what that handleMessage acts on; the message's obj must then be an Integer
     * status for handleStatus.
     */
    private static final int MSG_STATUS = 1001;
    Handler handler;
    /**
     * Digit string for the current round, as returned by getSegmentName; every character must be a
     * decimal digit.
     */
    String digitsText;
    /**
     * Also used as the index of the segment recorded on the next press and as the round passed to
     * showDigits.
     */
    int successCount = 0; // 记录有效录音数
    private SpeakerRecognizer speakerRecognizer;
    /**
     * Read from the extra_auth_sid intent extra in onCreate and passed unchanged to voiceReg; it
     * is null when the extra is absent.
     */
    private String authSid;
    /**
     * numberVgIds, numberStubIds and numberIds are parallel arrays indexed by position in the
     * digit row, 0 to 9, so a segment name can have at most ten characters.
     */
    private int[] numberVgIds = new int[]{R.id.voice_setup_new_number_vg_0, R.id.voice_setup_new_number_vg_1,
            R.id.voice_setup_new_number_vg_2, R.id.voice_setup_new_number_vg_3, R.id.voice_setup_new_number_vg_4,
            R.id.voice_setup_new_number_vg_5, R.id.voice_setup_new_number_vg_6, R.id.voice_setup_new_number_vg_7,
            R.id.voice_setup_new_number_vg_8, R.id.voice_setup_new_number_vg_9};
    private int[] numberStubIds = new int[]{R.id.voice_setup_new_number_stub_0, R.id.voice_setup_new_number_stub_1,
            R.id.voice_setup_new_number_stub_2, R.id.voice_setup_new_number_stub_3, R.id.voice_setup_new_number_stub_4,
            R.id.voice_setup_new_number_stub_5, R.id.voice_setup_new_number_stub_6, R.id.voice_setup_new_number_stub_7,
            R.id.voice_setup_new_number_stub_8, R.id.voice_setup_new_number_stub_9};
    int[] numberIds = new int[]{R.id.voice_setup_new_number_0, R.id.voice_setup_new_number_1,
            R.id.voice_setup_new_number_2, R.id.voice_setup_new_number_3, R.id.voice_setup_new_number_4,
            R.id.voice_setup_new_number_5, R.id.voice_setup_new_number_6, R.id.voice_setup_new_number_7,
            R.id.voice_setup_new_number_8, R.id.voice_setup_new_number_9};

    /**
     * Indexed by digit value rather than by position: digit 3 uses voice_number_3 wherever it
     * appears in the row.
     */
    private int[] numberDrawables =
            new int[]{R.drawable.voice_number_0, R.drawable.voice_number_1, R.drawable.voice_number_2,
                    R.drawable.voice_number_3, R.drawable.voice_number_4, R.drawable.voice_number_5,
                    R.drawable.voice_number_6, R.drawable.voice_number_7, R.drawable.voice_number_8,
                    R.drawable.voice_number_9};

    /**
     * Serves both as the segment count given to the recognizer and as the digit highlighted in
     * showDigits. onCreate keeps it within 0 to 9, falling back to 7.
     */
    int voiceNum = 7;
    /**
     * One matrix is reused for every color filter, so it is reset before each use.
     */
    ColorMatrix colorMatrix = new ColorMatrix();
    /**
     * Holds whichever of the three loading dialogs was shown last; dismissLoadingDialog acts on
     * this reference only.
     */
    private LoadingDialog loadingDialog;
    private ImageView progressIndicator;
    private View recordUpTip;
    private View recordMoveTip;
    /**
     * recording is true while a press that began on the button is still inside it. recordCanceled
     * marks that the finger left the button, and it is cleared on release.
     */
    private boolean recording;
    private boolean recordCanceled;
    private Button recordButton;
    /**
     * Built with this activity at construction and handed to SpeakerRecognizer.getInstance in
     * onCreate.
     */
    private SpeakerRecognizerListener speakerCallback = new VoiceSetupRecordListener(this);

    /**
     * 显示数字
     *
     * @param vcount 声音计数
     */
    void showDigits(final int vcount) {
        // Reads the digits for round vcount from the recognizer, which resetSetup prepares
        // beforehand.
        digitsText = speakerRecognizer.getSegmentName(vcount);
        int i = 0;
        while (i < digitsText.length()) {
            // Turns one character into its digit value, which selects the drawable; a non-digit
            // character would throw NumberFormatException.
            int number = Integer.parseInt("" + digitsText.charAt(i));
            ViewGroup vg = (ViewGroup) findViewById(numberVgIds[i]);
            ImageView digitView = (ImageView) findViewById(numberIds[i]);
            ImageView digitStubView = (ImageView) findViewById(numberStubIds[i]);
            vg.setVisibility(View.VISIBLE);
            // The reset clears any alpha scale left from a previously highlighted digit, so a
            // normal digit gets an identity filter.
            colorMatrix.reset();
            digitView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            digitView.setImageResource(numberDrawables[number]);
            digitStubView.setVisibility(View.INVISIBLE);
            // Only positions whose digit equals voiceNum show the stub overlay, and its alpha
            // grows by 0.2 per round: 0.6 in round 0, 0.8 in round 1 and 1.0 in round 2.
            if (number == voiceNum) {
                digitStubView.setVisibility(View.VISIBLE);
                colorMatrix.reset();
                colorMatrix.setScale(1, 1, 1, 0.6f + (0.2f * vcount));
                digitStubView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            }

            i++;
        }
        // Slots after the last digit are removed from the layout with GONE; for a 7-digit name,
        // slots 7 to 9 are hidden.
        while (i < 10) {
            ViewGroup vg = (ViewGroup) findViewById(numberVgIds[i]);
            vg.setVisibility(View.GONE);
            i++;
        }

        // The progress image follows rounds 0, 1 and 2; any other count leaves the current image
        // in place.
        switch (vcount) {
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

    /**
     * Shown only while the activity is not finishing. Back cannot cancel it, so one of its two
     * buttons, each given the dialog, has to close it.
     */
    void showFailureDialog(String message) {
        if (!isFinishing()) {
            final CustomAlertDialog dialog = new CustomAlertDialog(this);
            dialog.setCancelable(false);
            dialog.setMessageText(message);
            dialog.setBtnCount(2);
            dialog.setNegativeBtn(getString(R.string.sapi_voice_pwd_setup_reg_failure_dialog_negative_btn_text), new VoiceSetupNewConfirmClickListener(this, dialog));
            dialog.setPositiveBtn(getString(R.string.sapi_voice_pwd_setup_reg_failure_dialog_positive_btn_text), new VoiceSetupNewDismissNextListener(this, dialog));

            dialog.show();
        }

    }

    /**
     * Closes the loading dialog first, whatever the status. Only status 1 leads on to the noise
     * guide dialog.
     */
    private void handleStatus(int status) {
        dismissLoadingDialog();
        switch (status) {
            // 环境噪音过大
            case 1:
                showNoisyGuideDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The detecting dialog is shown before detection starts. The detector is a different class
     * with the same simple name, hence the full package path, and it gets its own callback built
     * on this activity.
     */
    private void startNoiseDetection() {
        showNoiseDetectingDialog();
        com.baidu.speech.speakerrecognition.recognizer.SpeakerRecognizer noiseDetector = new com.baidu.speech.speakerrecognition.recognizer.SpeakerRecognizer();
        noiseDetector.setCallback(new VoiceSetupRecognizerCallback(this));
        noiseDetector.start();
    }

    /**
     * Starts the rounds over: successCount goes back to 0, new segments and a new file name are
     * prepared, and then round 0 is shown. showDigits has to follow prepareSegments because it
     * reads the segment names.
     */
    final void resetSetup() {
        successCount = 0;
        speakerRecognizer.prepareSegments(); // 生成录音数字段
        speakerRecognizer.prepareFileName(); // 生成录音文件地址
        showDigits(successCount);
    }

    /**
     * The three loading-dialog helpers differ only in their message. Each replaces the
     * loadingDialog field and does nothing once the activity is finishing.
     */
    final void showLoadingDialog() {
        if (!isFinishing()) {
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

    private void showNoiseDetectingDialog() {
        if (!isFinishing()) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(getString(R.string.sapi_voice_pwd_guide_noise_detecting_text));
            loadingDialog.show();

        }
    }

    final void dismissLoadingDialog() {
        // Does nothing when no dialog exists or when it is hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {

            loadingDialog.dismiss();
        }
    }

    private void confirmQuit() {
        // With no successful recordings the activity finishes at once. Otherwise the user is asked
        // first, with successCount and speakerRecognizer.getMaxSegments() minus successCount filled into the
        // message.
        if (!isFinishing() && successCount > 0) {
            final CustomAlertDialog dialog = new CustomAlertDialog(this);
            dialog.setCancelable(false);
            // For example, 1 successful recording out of a maximum of 3 fills in 1 and 2.
            dialog.setMessageText(getString(R.string.sapi_voice_pwd_setup_quit_confirm_dialog_msg_text, successCount,
                    speakerRecognizer.getMaxSegments() - successCount));
            dialog.setNegativeBtn(getString(R.string.sapi_voice_pwd_setup_quit_confirm_dialog_negative_btn_text), new VoiceSetupNewCancelClickListener(this, dialog));
            dialog.setPositiveBtn(getString(R.string.sapi_voice_pwd_setup_quit_confirm_dialog_positive_btn_text), new VoiceSetupNewDismissClickListener(this, dialog));
            dialog.show();

        } else {
            finish();
        }
    }

    /**
     * There is a single neutral button and the dialog is not cancelable, so that button's listener
     * is the only way to close it.
     */
    private void showNoisyGuideDialog() {
        if (!isFinishing()) {
            final CustomAlertDialog dialog = new CustomAlertDialog(this);
            dialog.setCancelable(false);
            dialog.setBtnCount(1);
            dialog.setNeutralBtn(getString(R.string.sapi_voice_pwd_guide_dialog_btn_confirm), new VoiceSetupNewCloseClickListener(this, dialog));
            dialog.setMessageText(getString(R.string.sapi_voice_pwd_guide_detect_noisy_msg_text));
            dialog.show();
        }
    }


    @Override
    public void setupViews() {
        super.setupViews();
        // 初始化header
        setBtnVisibility(0, 4);
        setTitleText(R.string.sapi_voice_pwd_setup_title_text);
        progressIndicator = (ImageView) findViewById(R.id.voice_setup_new_progress_indicator);
        // Starts on step 1; resetSetup later sets the same image again through showDigits(0).
        progressIndicator.setImageResource(R.drawable.sapi_icon_progress_indicator_step1);

        recordButton = (Button) findViewById(R.id.voice_setup_new_record_btn);
        // Only a touch listener is attached, because recording is driven by press and release
        // rather than by clicks.
        recordButton.setOnTouchListener(this);
        recordUpTip = findViewById(R.id.layout_recording_btn_up_tip);
        // Both tips start hidden and are shown by onTouch during a press.
        recordUpTip.setVisibility(View.INVISIBLE);
        recordMoveTip = findViewById(R.id.layout_recording_btn_move_tip);
        recordMoveTip.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onLeftBtnClick() {
        // The title-bar back button goes through the same quit check as the hardware back key.
        super.onLeftBtnClick();
        confirmQuit();
    }

    public void requestVoiceReg() {
        // Sends the recognizer's result token, the current bduss session value and authSid, with
        // VoiceSetupRegCallback2 receiving the response.
        SapiAccountManager.getInstance().getAccountService().voiceReg(new VoiceSetupRegCallback2(this),
                speakerRecognizer.getResultToken(), SapiAccountManager.getInstance().getSession("bduss"), authSid, false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any other what value is ignored. Returning false lets the Handler's own handleMessage
        // run as well.
        switch (msg.what) {
            case MSG_STATUS:
                handleStatus((Integer) msg.obj);
                break;
        }
        return false;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_voice_record_layout);
        authSid = getIntent().getStringExtra("extra_auth_sid");
        voiceNum = getIntent().getIntExtra("extra_voice_num", 7);
        // Out-of-range values such as 12 or -1 fall back to 7, so the highlighted digit always
        // stays between 0 and 9.
        if (voiceNum > 9 || voiceNum < 0) {
            voiceNum = 7;
        }
        // The recognizer is set up before the login check, so it exists even when the activity
        // finishes at once, and onDestroy can then release it.
        speakerRecognizer = SpeakerRecognizer.getInstance(getApplicationContext(), speakerCallback);
        speakerRecognizer.setSessionId("2048");
        speakerRecognizer.setSegmentCount(voiceNum);
        if (!SapiAccountManager.getInstance().isLogin()) {
            // When not logged in, the activity finishes before setupViews, so handler and views
            // stay null.
            finish();
        } else {
            // Order matters: setupViews creates progressIndicator before resetSetup calls
            // showDigits, and the handler exists before noise detection starts.
            speakerRecognizer.setUserId(SapiAccountManager.getInstance().getSession("uid"));
            handler = new Handler(getMainLooper(), this);
            setupViews();
            resetSetup();
            startNoiseDetection();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared recognizer instance and closes any loading dialog still on screen
        // along with the activity.
        SpeakerRecognizer.destroyInstance();
        dismissLoadingDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back is always consumed by returning true, so the default back handling is skipped and
        // confirmQuit decides whether to finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmQuit();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view.getId() == R.id.voice_setup_new_record_btn) {
            int action = motionEvent.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    recording = true;
                    recordMoveTip.setVisibility(View.VISIBLE);
                    recordUpTip.setVisibility(View.INVISIBLE);
                    // Starts recording the segment for the current round, indexed by successCount.
                    speakerRecognizer.startRecordingSegment(successCount);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Only the first exit from the button counts: recording turns false, so later
                    // moves outside do nothing more.
                    if (recording) {
                        Rect rect = new Rect();
                        // The global visible rect and the raw coordinates are both in screen
                        // space, so the containment check compares like with like.
                        recordButton.getGlobalVisibleRect(rect);
                        if (!rect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                            recordMoveTip.setVisibility(View.INVISIBLE);
                            recordUpTip.setVisibility(View.VISIBLE);
                            recording = false;
                            recordCanceled = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    recordMoveTip.setVisibility(View.INVISIBLE);
                    recordUpTip.setVisibility(View.INVISIBLE);
                    // If the finger left the button before release, this segment's recording is
                    // canceled; otherwise resumeRecording is called.
                    if (recordCanceled) {
                        speakerRecognizer.cancelRecording();
                    } else {
                        speakerRecognizer.resumeRecording();
                    }
                    // Cleared on every release so the next press starts uncanceled; recording
                    // itself is not reset here.
                    recordCanceled = false;
                    break;
            }
        }

        // Returning false leaves the event unconsumed, so the button's normal touch handling still
        // runs.
        return false;
    }
}
