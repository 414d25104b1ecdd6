/*
 * Handles the outcome of a LoginActivity network login. Each of the three outcomes first dismisses
 * the activity's progress dialog and then shows a toast. Only success also closes the activity, so
 * after a failure the user stays on the screen and can retry.
 */
package com.baidu.sapi2.demo.activity;

import android.widget.Toast;

import com.baidu.sapi2.shell.callback.SapiCallBack;
import com.baidu.sapi2.shell.response.SapiResponse;

class LoginNetworkCallback implements SapiCallBack<SapiResponse> {


    final LoginActivity activity;

    LoginNetworkCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNetworkFailed() {
        activity.dismissProgressDialog();
        Toast.makeText(activity, "网络不可用，请稍后再试", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(SapiResponse response) {
        activity.dismissProgressDialog();
        Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    @Override
    public void onSystemError(int i) {
        activity.dismissProgressDialog();
        // The error code is appended to the text; for example, 5 gives 登录失败：5.
        Toast.makeText(activity, "登录失败：" + i, Toast.LENGTH_SHORT).show();
    }
}
