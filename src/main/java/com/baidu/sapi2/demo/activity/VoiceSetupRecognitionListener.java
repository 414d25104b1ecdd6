package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.demo.view.DialogHelper;
import com.baidu.sapi2.utils.L;
import com.baidu.sapi2.utils.SapiUtils;
import com.baidu.speech.speakerrecognition.a_2;
import com.baidu.speech.speakerrecognition.b_2;

class VoiceSetupRecognitionListener implements b_2 {

    final VoiceSetupActivity activity;

    VoiceSetupRecognitionListener(VoiceSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRecordStart(a_2 recognizer) {
    }

    @Override
    public void onRecordFinish(a_2 recognizer) {
        if (!SapiUtils.hasActiveNetwork(activity)) {
            // The network is checked as soon as recording ends. If there is none, recognizer.h()
            // is called and a warning is shown instead of the loading dialog.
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
        // The loading dialog from onRecordFinish is closed before the upload result is shown.
        activity.dismissDialog();
        switch (res.a) {
            case 0:
                // step advances on every accepted upload. When idx equals recognizer.c() - 1,
                // registration starts instead of the next step being shown.
                activity.step++;
                if (idx == recognizer.c() - 1) {
                    activity.registerVoice();
                } else {
                    // idx counts from zero, so idx + 2 is the one-based number of the next sample.
                    // After the first upload (idx 0), the message shows 2.
                    DialogHelper.show(activity, activity.getResources().getDrawable(R.drawable.sapi_icon_right),
                            activity.getString(R.string.sapi_voice_upload_success_msg),
                            activity.getString(R.string.sapi_voice_pwd_setup_upload_progress_msg_text, idx + 2));
                    activity.showStep(activity.step);
                }
                break;
            // Uploads report no network as 2101 and too-short speech as -3007. Verification uses
            // 2201 and -3005 for these.
            case 2101:
                // 没有网络连接时返回该错误
                DialogHelper.show(activity, activity.getResources().getDrawable(R.drawable.sapi_icon_warn),
                        activity.getString(R.string.sapi_voice_upload_failure_msg), activity.getString(R.string.sapi_network_fail));
                break;
            case -3007:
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

    @Override
    public void onVerifyStart(a_2 recognizer) {
    }

    @Override
    public void onVerifyComplete(a_2 recognizer, boolean isSuccess, com.baidu.speech.speakerrecognition.c.b res) {
    }

    @Override
    public void onError(a_2 recognizer, com.baidu.speech.speakerrecognition.c.b res) {
        // Errors are only logged, and this listener dismisses no dialog here.
        L.e("onError: " + res.a);
    }

    @Override
    public void onCancel(a_2 recognizer) {
    }

}
