/*
 * Reports the result of a fill-user-profile request to HomeActivity. onStart shows a progress
 * dialog stored in the activity's progressDialog field, and onFinish dismisses it through
 * dismissProgress. On success it refreshes the current session's display name and bduss when the
 * returned uid matches the logged-in one. On failure it toasts the message and asks the activity
 * to start the profile fill again. Each override casts the SapiResult to FillUserProfileResult and
 * relies on the SDK passing that type.
 */
package com.baidu.sapi2.demo.activity;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.FillUserProfileCallback;
import com.baidu.sapi2.result.FillUserProfileResult;
import com.baidu.sapi2.result.SapiResult;

class BindAccountCallback extends FillUserProfileCallback {
    final HomeActivity activity;

    BindAccountCallback(HomeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onCompleteUser(FillUserProfileResult result) {
        showErrorToast(result);
    }

    /**
     * Shows the message with the code in parentheses: a message X with code 3 becomes X(3).
     */
    public void showErrorToast(FillUserProfileResult result) {
        Toast.makeText(activity, String.format("%s(%d)", result.getResultMsg(), result.getResultCode()), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBdussExpired(SapiResult result) {
        showErrorToast((FillUserProfileResult) result);
    }

    public void handleBindFailure(FillUserProfileResult result) {
        Toast.makeText(activity, result.getResultMsg(), Toast.LENGTH_SHORT).show();
        activity.startFillProfile();
    }

    @Override
    public void onFailure(SapiResult result) {
        handleBindFailure((FillUserProfileResult) result);
    }

    @Override
    public void onStart() {
        activity.progressDialog = ProgressDialog.show(activity, null, "绑定中...", true);
    }

    @Override
    public void onFinish() {
        activity.dismissProgress();
    }

    public void handleBindSuccess(FillUserProfileResult result) {
        Toast.makeText(activity, result.getResultMsg(), Toast.LENGTH_SHORT).show();
        // When no one is logged in, or the returned session belongs to another uid, only the toast
        // is shown and the session is left as it was.
        if (SapiAccountManager.getInstance().isLogin()) {
            SapiAccount currentAccount = SapiAccountManager.getInstance().getSession();
            if (currentAccount.uid.equals(result.session.uid)) {
                currentAccount.displayname = result.session.displayname;
                currentAccount.bduss = result.session.bduss;
                // validate receives the session with the new display name and bduss before the
                // logged-in UI is shown.
                SapiAccountManager.getInstance().validate(currentAccount);
                activity.showLoggedInState();
            }
        }
    }

    @Override
    public void onSuccess(SapiResult result) {
        handleBindSuccess((FillUserProfileResult) result);
    }
}
