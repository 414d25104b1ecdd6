/*
 * Listens for the com.baidu.intent.action.SILENT_SHARE broadcast. When an account is logged in at
 * that moment, it greets the account by display name and switches HomeActivity to the logged-in
 * state.
 */
package com.baidu.sapi2.demo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.baidu.sapi2.SapiAccountManager;

class SilentShareReceiver extends BroadcastReceiver {
    final HomeActivity activity;

    SilentShareReceiver(HomeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.baidu.intent.action.SILENT_SHARE")) {
            // A broadcast that arrives while no one is logged in is ignored, with no toast.
            if (SapiAccountManager.getInstance().isLogin()) {
                Toast.makeText(activity, SapiAccountManager.getInstance().getSession().displayname + "登录成功", Toast.LENGTH_LONG).show();
                activity.showLoggedInState();
            }
        }
    }
}
