/*
 * Reports the result of the voice registration request to VoiceSetupNewActivity. onStart shows the
 * registration loading dialog and onFinish hides it. The generic success and failure hooks cast
 * the result to VoiceRegResult and pass it to the named handlers.
 */
package com.baidu.sapi2.demo.activity;

import android.app.Activity;

import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.demo.view.ViewUtility;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.result.VoiceRegResult;

class VoiceSetupRegCallback2 implements SapiCallback {

    final VoiceSetupNewActivity activity;

    VoiceSetupRegCallback2(VoiceSetupNewActivity activity) {
        this.activity = activity;
    }

    public void onRegSuccess(final VoiceRegResult voiceRegResult) {
        ViewUtility.showToast(activity,
                activity.getResources().getDrawable(R.drawable.sapi_icon_right),
                null,
                activity.getString(R.string.sapi_voice_pwd_setup_success_dialog_msg_text));

        // On success, the caller receives RESULT_OK after the success toast, and then the activity
        // closes.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    public void showRegFailure(final VoiceRegResult voiceRegResult) {
        // Failure keeps the screen open and shows a dialog with the message and code, for example
        // "busy(3)" for code 3.
        activity.showFailureDialog(
                String.format("%s(%d)",
                        voiceRegResult.getResultMsg(),
                        voiceRegResult.getResultCode())
        );
    }

    @Override
    public void onFailure(final SapiResult sapiResult) {
        showRegFailure((VoiceRegResult) sapiResult);
    }

    @Override
    public void onFinish() {
        activity.dismissLoadingDialog();
    }

    @Override
    public void onStart() {
        activity.showRegLoadingDialog();
    }

    @Override
    public void onSuccess(final SapiResult sapiResult) {
        onRegSuccess((VoiceRegResult) sapiResult);
    }
}
