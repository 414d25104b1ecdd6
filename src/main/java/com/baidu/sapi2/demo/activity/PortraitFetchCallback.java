/*
 * Handles the user-info reply requested for the profile portrait. On success it stores the
 * portrait URL in the activity and reloads the profile; on an expired login or a failure it shows
 * the result message as a toast. No progress UI is tied to start or finish.
 */
package com.baidu.sapi2.demo.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.result.GetUserInfoResult;
import com.baidu.sapi2.result.SapiResult;

class PortraitFetchCallback extends GetUserInfoCallback {

    final UserProfileActivity activity;

    PortraitFetchCallback(UserProfileActivity activity) {
        this.activity = activity;
    }

    public void applyPortrait(GetUserInfoResult result) {
        // A null or empty portrait leaves the activity's current URL and skips the reload.
        if (!TextUtils.isEmpty(result.portrait)) {
            activity.portraitUrl = result.portrait;
            activity.loadProfile();
        }
    }

    public void showMessage(GetUserInfoResult result) {
        Toast.makeText(activity, result.getResultMsg(), Toast.LENGTH_SHORT).show();
    }

    public void showFailure(GetUserInfoResult result) {
        // The code is appended in brackets, e.g. message "error" with code 5 gives "error(5)".
        Toast.makeText(activity, String.format("%s(%d)", result.getResultMsg(), result.getResultCode()), Toast.LENGTH_SHORT).show();
    }

    /**
     * Every override casts to GetUserInfoResult, so the SDK must pass that subtype here.
     */
    @Override
    public void onBdussExpired(SapiResult sapiResult) {
        showMessage((GetUserInfoResult) sapiResult);
    }

    @Override
    public void onFailure(SapiResult sapiResult) {
        showFailure((GetUserInfoResult) sapiResult);
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(SapiResult sapiResult) {
        applyPortrait((GetUserInfoResult) sapiResult);
    }
}
