/*
 * Reports a shell-API relogin to HomeActivity. Each outcome dismisses the progress dialog and
 * shows a toast, and only success switches to the logged-in state.
 */
package com.baidu.sapi2.demo.activity;

import android.widget.Toast;

import com.baidu.sapi2.shell.callback.SapiCallBack;
import com.baidu.sapi2.shell.response.SapiResponse;

class ReLoginCallback implements SapiCallBack {
    final HomeActivity activity;

    ReLoginCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNetworkFailed() {
        activity.dismissProgress();
        Toast.makeText(activity, "网络不可用，请稍后再试", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(SapiResponse sapiResponse) {
        Toast.makeText(activity, "重新登录成功", Toast.LENGTH_SHORT).show();
        activity.dismissProgress();
        activity.showLoggedInState();
    }

    @Override
    public void onSystemError(int errorNumber) {
        // The toast appends the error number and tells the user to log in by hand; the UI is not
        // moved to a logged-in state.
        Toast.makeText(activity, "重新登录失败：" + errorNumber + "，需要手动登录", Toast.LENGTH_SHORT).show();
        activity.dismissProgress();
    }
}
