/*
 * Reacts to authorization outcomes for LoginActivity. Success and failure both show a toast and
 * close the activity; a forget-password request opens ForgetPwdActivity instead.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;
import android.widget.Toast;

import com.baidu.sapi2.shell.listener.AuthorizationListener;

class LoginActivityAuthListener extends AuthorizationListener {


    final LoginActivity activity;

    LoginActivityAuthListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailed(int resultCode, String resultMsg) {
        // The text carries both code and message; for example, code 1 and message x give
        // 登录失败(1:x).
        Toast.makeText(activity, String.format("登录失败(%d:%s)", resultCode, resultMsg), Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    @Override
    public void onSuccess() {
        Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    @Override
    public boolean onForgetPwd() {
        Intent intent = new Intent(activity, ForgetPwdActivity.class);
        // Unlike the other two callbacks, this one leaves LoginActivity open, so the user comes
        // back to it from ForgetPwdActivity.
        activity.startActivity(intent);
        return true;
    }

}
