/*
 * Click handler on the profile page. When the local session has no username, it asks the server
 * for the account's user info with the session bduss, and UsernameCheckCallback handles the reply.
 */
package com.baidu.sapi2.demo.activity;

import android.text.TextUtils;
import android.view.View;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

class UsernameCheckClickListener implements View.OnClickListener {

    final UserProfileActivity activity;

    UsernameCheckClickListener(UserProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SapiAccount account = SapiAccountManager.getInstance().getSession();
        // If the session already holds a username, nothing happens and no request is sent.
        if (TextUtils.isEmpty(account.username)) {
            // 本地会话中用户名为空时，获取用户信息，用来确认当前登录账号是否有用户名
            // 若无用户名，则引导用户补填用户名
            SapiAccountManager accountManager = SapiAccountManager.getInstance();
            accountManager.getAccountService().getUserInfo(new UsernameCheckCallback(this), account.bduss);
        }
    }

}
