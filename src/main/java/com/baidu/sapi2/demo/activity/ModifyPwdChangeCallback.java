/*
 * After a successful password change, tells the user to log in again, logs out the shared account
 * manager session and closes ModifyPwdActivity.
 */
package com.baidu.sapi2.demo.activity;

import android.widget.Toast;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;

class ModifyPwdChangeCallback implements SapiWebView.ChangePwdCallback {

    final ModifyPwdActivity activity;

    ModifyPwdChangeCallback(ModifyPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        Toast.makeText(activity, "密码修改成功，请重新登录", Toast.LENGTH_SHORT).show();
        // The logout runs before finish, so the old session is already gone when the screen
        // closes.
        SapiAccountManager.getInstance().logout();
        activity.finish();
    }
}
