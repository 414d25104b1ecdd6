/*
 * Handles a user-info request from ImageRecommendActivity, using only the portrait URL from the
 * result. A non-empty portrait is stored in the activity's portraitUrl and loadUserAvatar is
 * called. An expired bduss toasts just the message, while a failure toasts the message with its
 * code. onStart and onFinish are empty.
 */
package com.baidu.sapi2.demo.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.result.GetUserInfoResult;
import com.baidu.sapi2.result.SapiResult;

class UserInfoCallback extends GetUserInfoCallback {
    final ImageRecommendActivity activity;

    UserInfoCallback(ImageRecommendActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onBdussExpired(SapiResult result) {
        GetUserInfoResult otherResult = (GetUserInfoResult) result;
        showResultMsg(otherResult);
    }

    public void showResultMsg(GetUserInfoResult otherResult) {
        Toast.makeText(activity, otherResult.getResultMsg(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(SapiResult result) {
        GetUserInfoResult otherResult = (GetUserInfoResult) result;
        handleUserInfo(otherResult);
    }

    public void handleUserInfo(GetUserInfoResult otherResult) {
        // A null or empty portrait leaves portraitUrl untouched and loads nothing.
        if (!TextUtils.isEmpty(otherResult.portrait)) {
            activity.portraitUrl = otherResult.portrait;
            activity.loadUserAvatar();
        }
    }

    @Override
    public void onFailure(SapiResult result) {
        GetUserInfoResult otherResult = (GetUserInfoResult) result;
        showErrorToast(otherResult);
    }

    public void showErrorToast(GetUserInfoResult otherResult) {
        // For message X and code 4, the toast reads X(4).
        Toast.makeText(activity, String.format("%s(%d)", otherResult.getResultMsg(), otherResult.getResultCode()), Toast.LENGTH_SHORT).show();
    }
}
