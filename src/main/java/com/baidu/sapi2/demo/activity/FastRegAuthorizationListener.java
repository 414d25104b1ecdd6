/*
 * Closes the fast registration activity once authorization reports back and hands the outcome to
 * its caller: result 1001 with no data on success, or 1002 with an intent holding result_code and
 * result_msg on failure.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;

import com.baidu.sapi2.shell.listener.AuthorizationListener;

class FastRegAuthorizationListener extends AuthorizationListener {

    final FastRegActivity activity;

    FastRegAuthorizationListener(FastRegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailed(int resultCode, String resultMsg) {
        Intent intent = new Intent();
        intent.putExtra("result_code", resultCode);
        intent.putExtra("result_msg", resultMsg);
        activity.setResult(1002, intent);
        activity.finish();
    }

    @Override
    public void onSuccess() {
        activity.setResult(1001);
        activity.finish();
    }

}
