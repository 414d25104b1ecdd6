/*
 * Handles the reply to setting a popular portrait for ImageRecommendActivity. Success marks the
 * activity confirmed, sets RESULT_OK and closes the activity only if its loaded flag is already
 * true. Failure just toasts the server message. onStart and onFinish do nothing, so no progress UI
 * is tied to this request.
 */
package com.baidu.sapi2.demo.activity;

import android.app.Activity;
import android.widget.Toast;

import com.baidu.sapi2.callback.SetPopularPortraitCallback;
import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.result.SetPopularPortraitResult;

class PopularPortraitSetCallback extends SetPopularPortraitCallback {
    final ImageRecommendActivity activity;

    PopularPortraitSetCallback(ImageRecommendActivity activity) {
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
    public void onSuccess(SapiResult result) {
        SetPopularPortraitResult otherResult = (SetPopularPortraitResult) result;
        handleSetSuccess(otherResult);
    }

    public void handleSetSuccess(SetPopularPortraitResult otherResult) {
        Toast.makeText(activity, R.string.sapi_user_profile_upload_success, Toast.LENGTH_LONG).show();
        activity.confirmed = true;
        activity.setResult(Activity.RESULT_OK);
        // loaded is set by RecommendDismissListener when the recommend dialog is confirmed; while
        // it is false, the activity stays open with its result already set to RESULT_OK.
        if (activity.loaded) {
            activity.finish();
        }
    }

    @Override
    public void onFailure(SapiResult result) {
        SetPopularPortraitResult otherResult = (SetPopularPortraitResult) result;
        showSetError(otherResult);
    }

    public void showSetError(SetPopularPortraitResult otherResult) {
        Toast.makeText(activity, otherResult.getResultMsg(), Toast.LENGTH_LONG).show();
    }
}
