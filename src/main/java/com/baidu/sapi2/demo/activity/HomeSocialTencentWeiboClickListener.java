/*
 * Opens the shared social login activity for Tencent Weibo, with the provider given by
 * SocialType.TENCENT_WEIBO under the social_type extra. The same screen serves every provider.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;
import android.view.View;

import com.baidu.sapi2.utils.enums.SocialType;

class HomeSocialTencentWeiboClickListener implements
        View.OnClickListener {

    final HomeActivity activity;

    HomeSocialTencentWeiboClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SocialLoginActivity.class);
        intent.putExtra("social_type", SocialType.TENCENT_WEIBO);
        activity.startActivity(intent);
    }
}
