/*
 * After verification succeeds, toasts the account's display name using the same bind-success text
 * as UniteBindCallback; username and bduss go unused, and UniteVerifyActivity stays open.
 */
package com.baidu.sapi2.demo.activity;

import android.widget.Toast;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiWebView;

class UniteVerifyCallback implements SapiWebView.UniteVerifyCallback {

    final UniteVerifyActivity activity;

    UniteVerifyCallback(UniteVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String username, String bduss, SapiAccount account) {
        String message = String.format("帐号%s绑定成功", account.displayname);
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
