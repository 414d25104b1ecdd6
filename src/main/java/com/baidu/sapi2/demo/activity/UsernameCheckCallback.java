/*
 * Receives the user-info reply started by UsernameCheckClickListener and decides whether the
 * signed-in account still needs a username. onStart opens a progress dialog stored on the profile
 * activity and onFinish closes it through the activity. In between, success either opens the
 * fill-username page or says a username already exists, while an expired login and a failure show
 * toasts.
 */
package com.baidu.sapi2.demo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.result.GetUserInfoResult;
import com.baidu.sapi2.result.SapiResult;

class UsernameCheckCallback extends GetUserInfoCallback {

    final UsernameCheckClickListener parent;

    UsernameCheckCallback(UsernameCheckClickListener parent) {
        this.parent = parent;
    }

    public void showMessage(GetUserInfoResult result) {
        Toast.makeText(parent.activity, result.getResultMsg(), Toast.LENGTH_SHORT).show();
    }

    public void handleSuccess(GetUserInfoResult result) {
        // An empty username in the server reply means the account has none, so the user is sent to
        // FillUnameActivity to add one.
        if (TextUtils.isEmpty(result.username)) {
            Intent intent = new Intent(parent.activity, FillUnameActivity.class);
            parent.activity.startActivity(intent);
        } else {
            Toast.makeText(parent.activity, "该用户已有用户名", Toast.LENGTH_SHORT).show();
        }
    }

    public void showFailure(GetUserInfoResult result) {
        // The code is appended in brackets, e.g. message "msg" with code 110 gives "msg(110)".
        Toast.makeText(parent.activity, String.format("%s(%d)", result.getResultMsg(), result.getResultCode()), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBdussExpired(SapiResult sapiResult) {
        showMessage((GetUserInfoResult) sapiResult);
    }

    @Override
    public void onFailure(SapiResult sapiResult) {
        showFailure((GetUserInfoResult) sapiResult);
    }

    @Override
    public void onFinish() {
        parent.activity.dismissProgressDialog();
    }

    @Override
    public void onStart() {
        // No dialog is opened on an activity that is already finishing, because its window may be
        // gone by then.
        if (!parent.activity.isFinishing()) {
            parent.activity.progressDialog = ProgressDialog.show(parent.activity, null, "用户信息获取中...", false);
        }
    }

    @Override
    public void onSuccess(SapiResult sapiResult) {
        handleSuccess((GetUserInfoResult) sapiResult);
    }

}
