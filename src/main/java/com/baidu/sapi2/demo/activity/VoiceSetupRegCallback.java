/*
 * Handles the voice registration request started by the setup activity. onStart shows the
 * registration loading dialog and onFinish closes it. Success shows a confirmation toast, reports
 * RESULT_OK and finishes. Failure opens the activity's failure dialog.
 */
package com.baidu.sapi2.demo.activity;

import android.app.Activity;

import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.demo.view.ViewUtility;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.result.VoiceRegResult;

class VoiceSetupRegCallback implements SapiCallback {

    final VoiceSetupActivity activity;

    VoiceSetupRegCallback(VoiceSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.showRegLoadingDialog();
    }

    @Override
    public void onSuccess(SapiResult result) {
        registerSuccess((VoiceRegResult) result);
    }

    @Override
    public void onFailure(SapiResult result) {
        // The cast assumes a VoiceRegResult; any other SapiResult type throws ClassCastException.
        showFailure((VoiceRegResult) result);
    }

    @Override
    public void onFinish() {
        activity.dismissDialog();
    }

    public void showFailure(VoiceRegResult result) {
        // For example, message "text" with code 5 appears in the dialog as "text(5)".
        activity.showFailureDialog(String.format("%s(%d)", result.getResultMsg(), result.getResultCode()));
    }

    public void registerSuccess(VoiceRegResult result) {
        ViewUtility.showToast(activity, activity.getResources().getDrawable(R.drawable.sapi_icon_right), null, activity.getString(R.string.sapi_voice_pwd_setup_success_dialog_msg_text));
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

}
