/*
 * Turns a social-login message from LoginActivity into a new screen; msg.what holds the SocialType
 * number.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.baidu.sapi2.demo.standard.wxapi.WXEntryActivity;
import com.baidu.sapi2.utils.enums.SocialType;

class LoginSocialHandler extends Handler {


    final LoginActivity activity;

    LoginSocialHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // WEIXIN goes through WXEntryActivity with this activity's component name attached, and
        // LoginActivity closes because no result is awaited.
        if (msg.what == SocialType.WEIXIN.getType()) {
            Intent intent = new Intent(activity, WXEntryActivity.class);
            intent.putExtra("extra_load_weixin", true);
            intent.putExtra("extra_login_component", activity.getComponentName());
            activity.startActivity(intent);
            activity.finish();
        } else {
            Intent intent = new Intent(activity, SocialLoginActivity.class);
            intent.putExtra("social_type", SocialType.getSocialType(msg.what));
            // Other types wait for a result under request code 1001; SocialLoginAuthListener
            // answers with 1001 on success or 1002 on failure.
            activity.startActivityForResult(intent, 1001);
        }
    }
}
