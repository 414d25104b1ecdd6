/*
 * Opens the shared social login activity for Renren, with the provider given by SocialType.RENREN
 * under the social_type extra. The same screen serves every social provider.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;
import android.view.View;

import com.baidu.sapi2.utils.enums.SocialType;

class HomeSocialRenrenClickListener implements
        View.OnClickListener {

    final HomeActivity activity;

    HomeSocialRenrenClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SocialLoginActivity.class);
        intent.putExtra("social_type", SocialType.RENREN);
        activity.startActivity(intent);
    }
}
