/*
 * Reacts to speaker recognizer events on the newer voice login screen. When recording ends, the
 * loading dialog is shown only if a network is up. When verification completes, the dialog is
 * closed and res.code picks the outcome. Code 0 tints the digits and submits the login, and -3009
 * tints each digit by comparing it with res.message. Every other listed code shows a warning
 * toast. The digit loops share activity.digits, digitViewIds, voiceCode and the reused
 * activity.colorMatrix.
 */
package com.baidu.sapi2.demo.activity;

import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.demo.view.ViewUtility;
import com.baidu.sapi2.utils.L;
import com.baidu.sapi2.utils.SapiUtils;
import com.baidu.speech.speakerrecognition.SpeakerRecognizer;
import com.baidu.speech.speakerrecognition.SpeakerRecognizerListener;

class VoiceLoginNewRecognitionListener implements SpeakerRecognizerListener {

    final VoiceLoginNewActivity activity;

    VoiceLoginNewRecognitionListener(VoiceLoginNewActivity vnlActivity) {
        this.activity = vnlActivity;
    }

    /**
     * Left empty: nothing changes on screen when recording starts.
     */
    @Override
    public void onRecordStart(SpeakerRecognizer recognizer) {
    }

    @Override
    public void onRecordFinish(SpeakerRecognizer recognizer) {
        // The network is checked as soon as recording ends. If there is none, recognizer.cancelRecording() is
        // called and a warning is shown instead of the loading dialog.
        if (!SapiUtils.hasActiveNetwork(activity)) {
            recognizer.cancelRecording();
            ViewUtility.showToast(activity, activity.getResources().getDrawable(R.drawable.sapi_icon_warn),
                    activity.getString(R.string.sapi_voice_upload_failure_msg), activity.getString(R.string.sapi_network_fail));
        } else {
            activity.showLoadingDialog();
        }
    }

    /**
     * Both upload callbacks are empty because this screen only verifies and does not upload
     * sign-up audio.
     */
    @Override
    public void onUploadSignUpAudioStart(SpeakerRecognizer recognizer, int idx) {
    }

    @Override
    public void onUploadSignUpAudioFinish(SpeakerRecognizer recognizer, int idx, com.baidu.speech.speakerrecognition.recognizer.RecognitionResult res) {
    }

    @Override
    public void onVerifyStart(SpeakerRecognizer recognizer) {
    }

    @Override
    public void onVerifyComplete(SpeakerRecognizer recognizer, boolean isSuccess, com.baidu.speech.speakerrecognition.recognizer.RecognitionResult res) {
        // Closed before the switch, so every result code clears the loading dialog opened in
        // onRecordFinish.
        activity.dismissDialog();
        switch (res.code) {
            case 0:
                // Character i of digits matches view id digitViewIds[i]. Each character must be 0
                // to 9, because any other character makes parseInt throw, and this loop does not
                // catch it.
                for (int i = 0; i < activity.digits.length(); i++) {
                    int digit = Integer.parseInt(activity.digits.charAt(i) + "");
                    // The digit equal to voiceCode is skipped and keeps whatever filter it already
                    // has.
                    if (digit != activity.voiceCode) {
                        ImageView digitView = (ImageView) activity.findViewById(activity.digitViewIds[i]);
                        // The shared matrix is reset so an earlier scale does not build up. Scales
                        // of 0, 255 and 0 zero red and blue and saturate any green, so a pixel
                        // (10, 1, 10) becomes (0, 255, 0).
                        activity.colorMatrix.reset();
                        activity.colorMatrix.setScale(0, 255, 0, 1);
                        // A new filter is built each time, and the filter copies the matrix, so
                        // later resets of colorMatrix do not change digits that are already
                        // tinted.
                        digitView.setColorFilter(new ColorMatrixColorFilter(activity.colorMatrix));
                    }
                }
                // Login is submitted only on code 0, and every other code leaves the user on this
                // screen.
                activity.submitVoiceLogin();
                break;
            case 2201:
                // 没有网络连接时返回该错误
                ViewUtility.showToast(activity, activity.getResources().getDrawable(R.drawable.sapi_icon_warn),
                        activity.getString(R.string.sapi_voice_upload_failure_msg), activity.getString(R.string.sapi_network_fail));
                break;
            // -3005 maps to the speech-too-short message.
            case -3005:
                ViewUtility.showToast(activity, activity.getResources().getDrawable(R.drawable.sapi_icon_warn),
                        activity.getString(R.string.sapi_voice_upload_failure_msg), activity.getString(R.string.sapi_voice_upload_failure_speech_too_short));
                break;
            case -3009:
                ViewUtility.showToast(activity, activity.getResources().getDrawable(R.drawable.sapi_icon_warn),
                        activity.getString(R.string.sapi_voice_upload_failure_msg), activity.getString(R.string.sapi_voice_upload_failure_speech_text_not_match));
                // On a text mismatch, each digit other than voiceCode is compared with the
                // character at the same index of res.message. A digit that differs is tinted red, and a
                // match is tinted green.
                for (int i = 0; i < activity.digits.length(); i++) {
                    int digit = Integer.parseInt(activity.digits.charAt(i) + "");
                    if (digit != activity.voiceCode) {
                        ImageView digitView = (ImageView) activity.findViewById(activity.digitViewIds[i]);
                        // -1 can never equal a digit from 0 to 9. If res.message is null, too short, or
                        // has a non-digit at this index, the exception is logged and the digit is
                        // tinted red.
                        int wrongDigit = -1;
                        try {
                            // Example: digits "1234", voiceCode 3 and message "1534". Indices 0
                            // and 3 match and turn green, index 1 has 2 against 5 and turns red,
                            // and index 2 is skipped.
                            wrongDigit = Integer.parseInt(res.message.charAt(i) + "");
                        } catch (Exception e) {
                            L.e(e);
                        }
                        if (digit != wrongDigit) {
                            activity.colorMatrix.reset();
                            // Scales of 255, 0 and 0 keep only red and saturate it, the red
                            // version of the green tint.
                            activity.colorMatrix.setScale(255, 0, 0, 1);
                            digitView.setColorFilter(new ColorMatrixColorFilter(activity.colorMatrix));
                        } else {
                            activity.colorMatrix.reset();
                            activity.colorMatrix.setScale(0, 255, 0, 1);
                            digitView.setColorFilter(new ColorMatrixColorFilter(activity.colorMatrix));
                        }
                    }
                }
                break;
            default:
                // The unknown res.code is passed as a format argument into the server-error text.
                ViewUtility.showToast(activity, activity.getResources().getDrawable(R.drawable.sapi_icon_warn),
                        activity.getString(R.string.sapi_voice_upload_failure_msg), activity.getString(R.string.sapi_voice_upload_failure_server_error, res.code));
                break;
        }
    }

    @Override
    public void onError(SpeakerRecognizer recognizer, com.baidu.speech.speakerrecognition.recognizer.RecognitionResult res) {
        // Neither the dialog nor a toast is handled here, so onVerifyComplete is the only place
        // this listener closes the loading dialog.
        L.e("onError: " + res.code);
    }

    @Override
    public void onCancel(SpeakerRecognizer recognizer) {
    }

}
