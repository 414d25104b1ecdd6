/*
 * Reacts to the profile authorization outcome by showing a short toast and closing the activity in
 * both cases.
 */
package com.baidu.sapi2.demo.activity;

import android.widget.Toast;

import com.baidu.sapi2.shell.listener.AuthorizationListener;

class FillUProfileAuthorizationListener extends AuthorizationListener {

    final FillUProfileActivity activity;

    FillUProfileAuthorizationListener(FillUProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailed(int resultCode, String resultMsg) {
        // The failure toast is the message followed by the code in parentheses, for example
        // "error(5)" for code 5.
        Toast.makeText(activity, String.format("%s(%d)", resultMsg, resultCode), Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    @Override
    public void onSuccess() {
        Toast.makeText(activity, "正常化成功", Toast.LENGTH_SHORT).show();
        activity.finish();
    }

}
