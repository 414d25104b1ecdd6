/*
 * Reports the web login result on the Weixin entry screen. On failure it shows the code and
 * message and reopens the saved login component if one was accepted; on either outcome it closes
 * the screen.
 */
package com.baidu.sapi2.demo.standard.wxapi;

import android.content.Intent;
import android.widget.Toast;

import com.baidu.sapi2.shell.listener.AuthorizationListener;

class AuthListener extends AuthorizationListener {

    final WXEntryActivity activity;

    AuthListener(WXEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailed(int resultCode, String resultMsg) {
        Toast.makeText(activity, String.format("登录失败(%d:%s)", resultCode, resultMsg), Toast.LENGTH_SHORT).show();
        if (WXEntryActivity.loginComponent != null) {
            Intent intent = new Intent();
            intent.setComponent(WXEntryActivity.loginComponent);
            activity.startActivity(intent);
        }
        activity.finish();
    }

    @Override
    public void onSuccess() {
        Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
        activity.finish();
    }

}
