/*
 * Closes QuickUserRegActivity after authorization with a fixed toast, 登录失败 or 登录成功. The failure
 * code and message are not shown, and no activity result is set.
 */
package com.baidu.sapi2.demo.activity;

import android.widget.Toast;

import com.baidu.sapi2.shell.listener.AuthorizationListener;

class QuickUserRegAuthListener extends AuthorizationListener {

    final QuickUserRegActivity activity;

    QuickUserRegAuthListener(QuickUserRegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailed(int resultCode, String resultMsg) {
        Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    @Override
    public void onSuccess() {
        Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
        activity.finish();
    }
}
