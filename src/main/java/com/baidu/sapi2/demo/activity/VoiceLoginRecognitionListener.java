/*
 * Reacts to speaker recognizer events on the voice login screen. When recording ends, the network
 * is checked before the loading dialog is shown. When verification completes, the dialog is closed
 * and the switch on res.code either submits the login or shows a warning toast. The other
 * callbacks are empty, apart from onError.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.demo.view.ViewUtility;
import com.baidu.sapi2.utils.L;
import com.baidu.sapi2.utils.SapiUtils;
import com.baidu.speech.speakerrecognition.SpeakerRecognizer;
import com.baidu.speech.speakerrecognition.SpeakerRecognizerListener;

class VoiceLoginRecognitionListener implements SpeakerRecognizerListener {

    final VoiceLoginActivity activity;

    VoiceLoginRecognitionListener(VoiceLoginActivity activity) {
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

    @Override
    public void onUploadSignUpAudioStart(SpeakerRecognizer recognizer, int idx) {
    }

    /**
     * Upload callbacks stay empty because login only verifies and never uploads sign-up audio.
     */
    @Override
    public void onUploadSignUpAudioFinish(SpeakerRecognizer recognizer, int idx, com.baidu.speech.speakerrecognition.recognizer.RecognitionResult res) {
    }

    @Override
    public void onVerifyStart(SpeakerRecognizer recognizer) {
    }

    @Override
    public void onVerifyComplete(SpeakerRecognizer recognizer, boolean isSuccess, com.baidu.speech.speakerrecognition.recognizer.RecognitionResult res) {
        // Closing first means every result code removes the loading dialog opened in
        // onRecordFinish.
        activity.dismissDialog();
        // A code of 0 in res.code continues to voice login. Listed codes get specific messages, and
        // any other code is shown inside the server-error text.
        switch (res.code) {
            case 0:
                // The only branch that moves on to the login request; every toast branch leaves
                // the user on the screen to record again.
                activity.submitVoiceLogin();
                break;
            case 2201:
                // 没有网络连接时返回该错误
                ViewUtility.showToast(activity, activity.getResources().getDrawable(R.drawable.sapi_icon_warn),
                        activity.getString(R.string.sapi_voice_upload_failure_msg), activity.getString(R.string.sapi_network_fail));
                break;
            // -3005 maps to the speech-too-short message, and -3009 to the text-mismatch message.
            // Unlike the newer login screen, no digits are tinted here.
            case -3005:
                ViewUtility.showToast(activity, activity.getResources().getDrawable(R.drawable.sapi_icon_warn),
                        activity.getString(R.string.sapi_voice_upload_failure_msg), activity.getString(R.string.sapi_voice_upload_failure_speech_too_short));
                break;
            case -3009:
                ViewUtility.showToast(activity, activity.getResources().getDrawable(R.drawable.sapi_icon_warn),
                        activity.getString(R.string.sapi_voice_upload_failure_msg), activity.getString(R.string.sapi_voice_upload_failure_speech_text_not_match));
                break;
            default:
                // res.code is passed as the format argument of the server-error string, so the
                // user sees the raw code.
                ViewUtility.showToast(activity, activity.getResources().getDrawable(R.drawable.sapi_icon_warn),
                        activity.getString(R.string.sapi_voice_upload_failure_msg), activity.getString(R.string.sapi_voice_upload_failure_server_error, res.code));
                break;
        }
    }

    @Override
    public void onError(SpeakerRecognizer recognizer, com.baidu.speech.speakerrecognition.recognizer.RecognitionResult res) {
        // Nothing on screen is updated here, and the dialog is left as it is.
        L.e("onError: " + res.code);
    }

    @Override
    public void onCancel(SpeakerRecognizer recognizer) {
    }

}
