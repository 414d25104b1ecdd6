/*
 * Drives the upload step of voice setup. When recording ends, the network is checked before the
 * loading dialog is shown. When a segment upload finishes, the dialog is closed and res.code
 * decides what follows. Code 0 moves to the next step or, after the last segment, starts
 * registration, and any other code shows a warning toast. activity.step is the progress state this
 * listener advances.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.demo.view.ViewUtility;
import com.baidu.sapi2.utils.L;
import com.baidu.sapi2.utils.SapiUtils;
import com.baidu.speech.speakerrecognition.SpeakerRecognizer;
import com.baidu.speech.speakerrecognition.SpeakerRecognizerListener;

class VoiceSetupRecognitionListener implements SpeakerRecognizerListener {

    final VoiceSetupActivity activity;

    VoiceSetupRecognitionListener(VoiceSetupActivity activity) {
        this.activity = activity;
    }

    /**
     * Left empty: starting to record changes nothing on screen.
     */
    @Override
    public void onRecordStart(SpeakerRecognizer recognizer) {
    }

    @Override
    public void onRecordFinish(SpeakerRecognizer recognizer) {
        if (!SapiUtils.hasActiveNetwork(activity)) {
            // The network is checked as soon as recording ends. If there is none, recognizer.cancelRecording()
            // is called and a warning is shown instead of the loading dialog.
            recognizer.cancelRecording();
            ViewUtility.showToast(activity, activity.getResources().getDrawable(R.drawable.sapi_icon_warn),
                    activity.getString(R.string.sapi_voice_upload_failure_msg), activity.getString(R.string.sapi_network_fail));
        } else {
            activity.showLoadingDialog();
        }
    }

    @Override
    public void onUploadSignUpAudioStart(SpeakerRecognizer recognizer, int idx) {
    }

    @Override
    public void onUploadSignUpAudioFinish(SpeakerRecognizer recognizer, int idx, com.baidu.speech.speakerrecognition.recognizer.RecognitionResult res) {
        // Every upload result closes the loading dialog first, whichever branch follows.
        activity.dismissDialog();
        switch (res.code) {
            case 0:
                // step advances on every accepted upload. When idx equals recognizer.getMaxSegments() - 1,
                // registration starts instead of the next step being shown.
                activity.step++;
                // idx is zero-based. With getMaxSegments() of 3, idx 0 shows progress 2, idx 1
                // shows 3, and idx 2 calls registerVoice instead.
                if (idx == recognizer.getMaxSegments() - 1) {
                    activity.registerVoice();
                } else {
                    ViewUtility.showToast(activity, activity.getResources().getDrawable(R.drawable.sapi_icon_right),
                            activity.getString(R.string.sapi_voice_upload_success_msg),
                            activity.getString(R.string.sapi_voice_pwd_setup_upload_progress_msg_text, idx + 2));
                    activity.showStep(activity.step);
                }
                break;
            // Setup ties the network message to 2101, while the login listeners use 2201. None of
            // the failure branches touch step, so the same step is shown again for another try.
            case 2101:
                // 没有网络连接时返回该错误
                ViewUtility.showToast(activity, activity.getResources().getDrawable(R.drawable.sapi_icon_warn),
                        activity.getString(R.string.sapi_voice_upload_failure_msg), activity.getString(R.string.sapi_network_fail));
                break;
            // -3007 maps to the speech-too-short message here.
            case -3007:
                ViewUtility.showToast(activity, activity.getResources().getDrawable(R.drawable.sapi_icon_warn),
                        activity.getString(R.string.sapi_voice_upload_failure_msg), activity.getString(R.string.sapi_voice_upload_failure_speech_too_short));
                break;
            case -3009:
                ViewUtility.showToast(activity, activity.getResources().getDrawable(R.drawable.sapi_icon_warn),
                        activity.getString(R.string.sapi_voice_upload_failure_msg), activity.getString(R.string.sapi_voice_upload_failure_speech_text_not_match));
                break;
            default:
                ViewUtility.showToast(activity, activity.getResources().getDrawable(R.drawable.sapi_icon_warn),
                        activity.getString(R.string.sapi_voice_upload_failure_msg), activity.getString(R.string.sapi_voice_upload_failure_server_error, res.code));
                break;
        }
    }

    @Override
    public void onVerifyStart(SpeakerRecognizer recognizer) {
    }

    /**
     * Verification callbacks are empty because setup only uploads segments and registers.
     */
    @Override
    public void onVerifyComplete(SpeakerRecognizer recognizer, boolean isSuccess, com.baidu.speech.speakerrecognition.recognizer.RecognitionResult res) {
    }

    @Override
    public void onError(SpeakerRecognizer recognizer, com.baidu.speech.speakerrecognition.recognizer.RecognitionResult res) {
        // Nothing on screen is updated, so the dialog is left as it is.
        L.e("onError: " + res.code);
    }

    @Override
    public void onCancel(SpeakerRecognizer recognizer) {
    }

}
