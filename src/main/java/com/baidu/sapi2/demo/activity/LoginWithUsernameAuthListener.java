/*
 * Ends LoginWithUsernameActivity after authorization and shows a toast in either case.
 */
package com.baidu.sapi2.demo.activity;

import android.app.Activity;
import android.widget.Toast;

import com.baidu.sapi2.shell.listener.AuthorizationListener;

class LoginWithUsernameAuthListener extends AuthorizationListener {

    final LoginWithUsernameActivity activity;

    LoginWithUsernameAuthListener(LoginWithUsernameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailed(int resultCode, String resultMsg) {
        // Only the code is shown, for example 登录失败(3); resultMsg is dropped.
        Toast.makeText(activity, String.format("登录失败(%d)", resultCode), Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    @Override
    public void onSuccess() {
        // RESULT_OK is set only on success, so after a failure the caller sees the default
        // RESULT_CANCELED.
        activity.setResult(Activity.RESULT_OK);
        Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
        activity.finish();
    }
}
