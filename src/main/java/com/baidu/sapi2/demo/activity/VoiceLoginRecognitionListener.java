package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.demo.view.DialogHelper;
import com.baidu.sapi2.utils.L;
import com.baidu.sapi2.utils.SapiUtils;
import com.baidu.speech.speakerrecognition.a_2;
import com.baidu.speech.speakerrecognition.b_2;

class VoiceLoginRecognitionListener implements b_2 {

    final VoiceLoginActivity activity;

    VoiceLoginRecognitionListener(VoiceLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRecordStart(a_2 recognizer) {
    }

    @Override
    public void onRecordFinish(a_2 recognizer) {
        // The network is checked as soon as recording ends. If there is none, recognizer.h() is
        // called and a warning is shown instead of the loading dialog.
        if (!SapiUtils.hasActiveNetwork(activity)) {
            recognizer.h();
            DialogHelper.show(activity, activity.getResources().getDrawable(R.drawable.sapi_icon_warn),
                    activity.getString(R.string.sapi_voice_upload_failure_msg), activity.getString(R.string.sapi_network_fail));
        } else {
            activity.showLoadingDialog();
        }
    }

    @Override
    public void onUploadSignUpAudioStart(a_2 recognizer, int idx) {
    }

    @Override
    public void onUploadSignUpAudioFinish(a_2 recognizer, int idx, com.baidu.speech.speakerrecognition.c.b res) {
    }

    @Override
    public void onVerifyStart(a_2 recognizer) {
    }

    @Override
    public void onVerifyComplete(a_2 recognizer, boolean isSuccess, com.baidu.speech.speakerrecognition.c.b res) {
        // The loading dialog from onRecordFinish is closed before any result dialog appears.
        activity.dismissDialog();
        // A code of 0 in res.a continues to voice login. Listed codes get specific messages, and
        // any other code is shown inside the server-error text.
        switch (res.a) {
            case 0:
                activity.voiceLogin();
                break;
            // Verification reports no network as 2201, while the setup upload listener uses 2101.
            case 2201:
                // 没有网络连接时返回该错误
                DialogHelper.show(activity, activity.getResources().getDrawable(R.drawable.sapi_icon_warn),
                        activity.getString(R.string.sapi_voice_upload_failure_msg), activity.getString(R.string.sapi_network_fail));
                break;
            case -3005:
                DialogHelper.show(activity, activity.getResources().getDrawable(R.drawable.sapi_icon_warn),
                        activity.getString(R.string.sapi_voice_upload_failure_msg), activity.getString(R.string.sapi_voice_upload_failure_speech_too_short));
                break;
            case -3009:
                DialogHelper.show(activity, activity.getResources().getDrawable(R.drawable.sapi_icon_warn),
                        activity.getString(R.string.sapi_voice_upload_failure_msg), activity.getString(R.string.sapi_voice_upload_failure_speech_text_not_match));
                break;
            default:
                DialogHelper.show(activity, activity.getResources().getDrawable(R.drawable.sapi_icon_warn),
                        activity.getString(R.string.sapi_voice_upload_failure_msg), activity.getString(R.string.sapi_voice_upload_failure_server_error, res.a));
                break;
        }
    }

    /**
     * Errors are only logged, and this listener dismisses no dialog here.
     */
    @Override
    public void onError(a_2 recognizer, com.baidu.speech.speakerrecognition.c.b res) {
        L.e("onError: " + res.a);
    }

    @Override
    public void onCancel(a_2 recognizer) {
    }

}
