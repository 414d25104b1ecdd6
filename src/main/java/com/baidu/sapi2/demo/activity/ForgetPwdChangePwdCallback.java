/*
 * When the web view reports a successful password change, this shows the success string as a short
 * toast and then closes the forgotten-password activity.
 */
package com.baidu.sapi2.demo.activity;

import android.widget.Toast;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.demo.standard.R;

class ForgetPwdChangePwdCallback implements SapiWebView.ChangePwdCallback {

    final ForgetPwdActivity activity;

    ForgetPwdChangePwdCallback(ForgetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        Toast.makeText(activity, R.string.sapi_change_pwd_success, Toast.LENGTH_SHORT).show();
        activity.finish();
    }
}
