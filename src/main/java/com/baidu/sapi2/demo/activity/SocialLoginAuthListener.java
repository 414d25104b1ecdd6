/*
 * Reports the social-login outcome to whichever activity started SocialLoginActivity, using custom
 * result codes rather than RESULT_OK.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;

import com.baidu.sapi2.shell.listener.AuthorizationListener;

class SocialLoginAuthListener extends AuthorizationListener {

    final SocialLoginActivity activity;

    SocialLoginAuthListener(SocialLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailed(int resultCode, String resultMsg) {
        Intent intent = new Intent();
        intent.putExtra("result_code", resultCode);
        intent.putExtra("result_msg", resultMsg);
        // A failure returns 1002 with result_code and result_msg extras, while a success returns
        // 1001 with no data.
        activity.setResult(1002, intent);
        activity.finish();
    }

    @Override
    public void onSuccess() {
        activity.setResult(1001);
        activity.finish();
    }
}
