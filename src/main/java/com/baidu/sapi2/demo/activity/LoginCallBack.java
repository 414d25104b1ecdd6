/*
 * Reports the outcome of a shell-API login to HomeActivity. Every path dismisses the progress
 * dialog and shows a toast, and only success switches the screen to the logged-in state.
 */
package com.baidu.sapi2.demo.activity;

import android.widget.Toast;

import com.baidu.sapi2.shell.callback.SapiCallBack;
import com.baidu.sapi2.shell.response.SapiResponse;

class LoginCallBack implements SapiCallBack {
    final HomeActivity activity;

    LoginCallBack(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNetworkFailed() {
        activity.dismissProgress();
        Toast.makeText(activity, "网络不可用，请稍后再试", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSystemError(int errorNumber) {
        activity.dismissProgress();
        // The raw SDK error number is appended to the failure text as it is.
        Toast.makeText(activity, "登录失败：" + errorNumber, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(SapiResponse sapiResponse) {
        Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
        activity.dismissProgress();
        activity.showLoggedInState();
    }
}
