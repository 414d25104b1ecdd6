/*
 * Drives the UI around an OAuth request from HomeActivity: onStart stores a progress dialog in the
 * activity's progressDialog field, and onFinish removes it through dismissProgress. Success toasts
 * the result message, and failure toasts the message with its code, such as X(2) for message X and
 * code 2. Both handlers cast to OAuthResult and depend on the SDK passing that type.
 */
package com.baidu.sapi2.demo.activity;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.OAuthResult;
import com.baidu.sapi2.result.SapiResult;

class OAuthCallback implements SapiCallback {
    final HomeActivity activity;

    OAuthCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.progressDialog = ProgressDialog.show(activity, null, "授权中...", true);
    }

    @Override
    public void onFinish() {
        activity.dismissProgress();
    }

    public void showOAuthSuccess(OAuthResult result) {
        Toast.makeText(activity, result.getResultMsg(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(SapiResult result) {
        OAuthResult oauthResult = (OAuthResult) result;
        showOAuthSuccess(oauthResult);
    }

    public void showOAuthError(OAuthResult result) {
        Toast.makeText(activity, String.format("%s(%d)", result.getResultMsg(), result.getResultCode()), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(SapiResult result) {
        OAuthResult oauthResult = (OAuthResult) result;
        showOAuthError(oauthResult);
    }
}
