/*
 * Drives the username fill request for its activity. onStart shows a progress dialog that cannot
 * be cancelled and stores it on the activity, and onFinish dismisses it. Both are guarded so that
 * a dialog error is only logged. The generic onSuccess, onFailure and onBdussExpired hooks cast
 * the result to FillUsernameResult and pass it to the named handlers, which toast the message and
 * code.
 */
package com.baidu.sapi2.demo.activity;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.FillUsernameCallback;
import com.baidu.sapi2.result.FillUsernameResult;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.utils.L;

class FillUnameRequestCallback extends FillUsernameCallback {

    final FillUnameActivity activity;

    FillUnameRequestCallback(FillUnameActivity activity) {
        this.activity = activity;
    }

    public void onUsernameFilled(final FillUsernameResult fillUsernameResult) {
        Toast.makeText(activity, fillUsernameResult.getResultMsg(), Toast.LENGTH_SHORT).show();
        // The returned session goes to validate only when someone is logged in and their uid
        // equals the result's uid, so a fill for a different account never reaches validate.
        if (SapiAccountManager.getInstance().isLogin() && SapiAccountManager.getInstance().getSession().uid.equals(fillUsernameResult.session.uid)) {
            SapiAccountManager.getInstance().validate(fillUsernameResult.session);
        }
        activity.finish();
    }

    public void showBdussExpired(final FillUsernameResult fillUsernameResult) {
        Toast.makeText(activity, String.format("%s(%d)", fillUsernameResult.getResultMsg(), fillUsernameResult.getResultCode()), Toast.LENGTH_SHORT).show();
        // After the expired-session message, focus goes back to the username input on the
        // activity.
        activity.usernameInput.requestFocus();
    }

    public void showFailure(final FillUsernameResult fillUsernameResult) {
        Toast.makeText(activity, String.format("%s(%d)", fillUsernameResult.getResultMsg(), fillUsernameResult.getResultCode()), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUserHaveUsername(FillUsernameResult fillUsernameResult) {
        Toast.makeText(activity, String.format("%s(%d)", fillUsernameResult.getResultMsg(), fillUsernameResult.getResultCode()), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBdussExpired(SapiResult result) {
        // The cast expects the library to pass a FillUsernameResult here; any other result type
        // would throw ClassCastException.
        showBdussExpired((FillUsernameResult) result);
    }

    @Override
    public void onFailure(SapiResult result) {
        showFailure((FillUsernameResult) result);
    }

    @Override
    public void onFinish() {
        try {
            // If onStart failed to create the dialog, progressDialog may be unset here, and the
            // catch turns that failure into a log entry only.
            activity.progressDialog.dismiss();
        } catch (Throwable t) {
            L.e(t);
        }
    }

    @Override
    public void onStart() {
        try {
            activity.progressDialog = ProgressDialog.show(activity, null, "补填中...", false);
        } catch (Throwable t) {
            L.e(t);
        }
    }

    @Override
    public void onSuccess(SapiResult result) {
        onUsernameFilled((FillUsernameResult) result);
    }
}
