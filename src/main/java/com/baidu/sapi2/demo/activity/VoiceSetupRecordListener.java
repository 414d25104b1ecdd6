/*
 * Handles speaker recognizer events during voice password setup. When recording ends, it either
 * cancels with a network warning or shows the loading dialog. When a segment upload returns, it
 * hides that dialog and branches on the result code: 0 counts a success and moves on, and other
 * codes show a warning. The start, verify and cancel hooks do nothing.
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

class VoiceSetupRecordListener implements SpeakerRecognizerListener {

    final VoiceSetupNewActivity activity;

    VoiceSetupRecordListener(VoiceSetupNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRecordStart(SpeakerRecognizer asr) {

    }

    @Override
    public void onRecordFinish(SpeakerRecognizer asr) {
        // With no active network, the recording is cancelled before any upload and the method
        // returns, so no loading dialog is shown for it.
        if (!SapiUtils.hasActiveNetwork(activity)) {
            asr.cancelRecording();
            ViewUtility.showToast(
                    activity,
                    activity.getResources().getDrawable(R.drawable.sapi_icon_warn),
                    activity.getString(R.string.sapi_voice_upload_failure_msg),
                    activity.getString(R.string.sapi_network_fail)
            );
            return;
        }

        activity.showLoadingDialog();
    }

    @Override
    public void onUploadSignUpAudioStart(SpeakerRecognizer asr, int index) {

    }

    @Override
    public void onUploadSignUpAudioFinish(SpeakerRecognizer asr, int index,
                                          com.baidu.speech.speakerrecognition.recognizer.RecognitionResult recognitionResult) {
        // The loading dialog from onRecordFinish is hidden first, whatever the code, so every
        // branch below runs with it gone.
        activity.dismissLoadingDialog();
        switch (recognitionResult.code) {
            case 2101:
                ViewUtility.showToast(
                        activity,
                        activity.getResources().getDrawable(R.drawable.sapi_icon_warn),
                        activity.getString(R.string.sapi_voice_upload_failure_msg),
                        activity.getString(R.string.sapi_network_fail)
                );
                break;
            case -3009:
                ViewUtility.showToast(
                        activity,
                        activity.getResources().getDrawable(R.drawable.sapi_icon_warn),
                        activity.getString(R.string.sapi_voice_upload_failure_msg),
                        activity.getString(R.string.sapi_voice_upload_failure_speech_text_not_match)
                );
                // tint each digit red if it was recognized wrongly, green if it matched
                for (int i = 0; i < activity.digitsText.length(); i++) {
                    // Position i pairs the i-th digit of digitsText with numberIds[i] and with the
                    // i-th character of the recognized message. A digit equal to voiceNum is
                    // skipped and keeps its current tint.
                    int expect = Integer.parseInt(activity.digitsText.charAt(i) + "");
                    if (expect == activity.voiceNum) {
                        continue;
                    }
                    ImageView imageView = (ImageView) activity.findViewById(activity.numberIds[i]);
                    int note;
                    // A non-digit character, a null message or one shorter than digitsText makes
                    // this fail, and note becomes -1, which matches no digit, so the position
                    // turns red. For example, digitsText "34" against message "3x" gives green
                    // then red.
                    try {
                        note = Integer.parseInt(recognitionResult.message.charAt(i) + "");
                    } catch (Exception e) {
                        L.e(e);
                        note = -1;
                    }
                    if (expect != note) {
                        // The shared colorMatrix is reset before each scale so that no earlier
                        // tint carries over. A scale of 255 on one channel and 0 on the others
                        // turns the digit image fully red or green.
                        activity.colorMatrix.reset();
                        activity.colorMatrix.setScale(255, 0, 0, 1);
                        imageView.setColorFilter(new ColorMatrixColorFilter(activity.colorMatrix));
                    } else {
                        activity.colorMatrix.reset();
                        activity.colorMatrix.setScale(0, 255, 0, 1);
                        imageView.setColorFilter(new ColorMatrixColorFilter(activity.colorMatrix));
                    }
                }
                break;
            case -3007:
                ViewUtility.showToast(
                        activity,
                        activity.getResources().getDrawable(R.drawable.sapi_icon_warn),
                        activity.getString(R.string.sapi_voice_upload_failure_msg),
                        activity.getString(R.string.sapi_voice_upload_failure_speech_too_short)
                );
                break;
            case 0:
                // successCount rises before the branch, so showDigits gets the new count. index is
                // zero-based, so with getMaxSegments() of 3 the upload at index 2 is the last and
                // calls requestVoiceReg.
                activity.successCount++;
                if (index == asr.getMaxSegments() - 1) {
                    activity.requestVoiceReg();
                } else {
                    // The progress text gets index + 2, the one-based number of the next segment.
                    // For example, after index 0 succeeds, the message names segment 2.
                    ViewUtility.showToast(
                            activity,
                            activity.getResources().getDrawable(R.drawable.sapi_icon_right),
                            activity.getString(R.string.sapi_voice_upload_success_msg),
                            activity.getString(R.string.sapi_voice_pwd_setup_upload_progress_msg_text, index + 2)
                    );
                    activity.showDigits(activity.successCount);
                }
                break;
            // Any code not listed above appears as a server error, with the number in the message.
            default:
                ViewUtility.showToast(
                        activity,
                        activity.getResources().getDrawable(R.drawable.sapi_icon_warn),
                        activity.getString(R.string.sapi_voice_upload_failure_msg),
                        activity.getString(R.string.sapi_voice_upload_failure_server_error, recognitionResult.code)
                );
                break;
        }
    }

    @Override
    public void onVerifyStart(SpeakerRecognizer asr) {

    }

    @Override
    public void onVerifyComplete(SpeakerRecognizer asr, boolean pass,
                                 com.baidu.speech.speakerrecognition.recognizer.RecognitionResult recognitionResult) {

    }

    @Override
    public void onCancel(SpeakerRecognizer asr) {

    }

    @Override
    public void onError(SpeakerRecognizer asr, com.baidu.speech.speakerrecognition.recognizer.RecognitionResult recognitionResult) {
        // Errors are only logged here; the loading dialog and the toasts are left unchanged.
        L.e("onError:" + recognitionResult);
    }
}
