/*
 * Fills ImageRecommendActivity's grid with the popular portraits returned by the SDK, or toasts
 * the server message when the request fails. On success, each returned info entry becomes a
 * PopularPortrait and the list feeds a PopularPortraitAdapter. A PortraitItemClickListener that
 * shares that list and adapter handles taps. onStart and onFinish are empty, so nothing shows
 * progress while loading.
 */
package com.baidu.sapi2.demo.activity;

import android.widget.Toast;

import com.baidu.sapi2.callback.GetPopularPortraitsCallback;
import com.baidu.sapi2.demo.adapter.PopularPortrait;
import com.baidu.sapi2.demo.adapter.PopularPortraitAdapter;
import com.baidu.sapi2.result.GetPopularPortraitsInfoResult;
import com.baidu.sapi2.result.SapiResult;

import java.util.ArrayList;
import java.util.List;

class PopularPortraitsCallback extends GetPopularPortraitsCallback {
    final ImageRecommendActivity activity;

    PopularPortraitsCallback(ImageRecommendActivity activity) {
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
        GetPopularPortraitsInfoResult otherResult = (GetPopularPortraitsInfoResult) result;
        showPopularPortraits(otherResult);
    }

    public void showPopularPortraits(GetPopularPortraitsInfoResult otherResult) {
        // The list is presized to the number of returned entries and keeps their order, so grid
        // positions match the SDK list.
        List<PopularPortrait> portraitList = new ArrayList<PopularPortrait>(otherResult.popularPortraitsInfoList.size());
        for (GetPopularPortraitsInfoResult.PopularPortraitsInfo popularPortraitsInfo : otherResult.popularPortraitsInfoList) {
            portraitList.add(new PopularPortrait(popularPortraitsInfo.url, popularPortraitsInfo.series, popularPortraitsInfo.num, popularPortraitsInfo.myItem));
        }
        PopularPortraitAdapter adapter = new PopularPortraitAdapter(activity, portraitList);
        activity.gridView.setAdapter(adapter);
        // The listener gets this callback so it can reach the activity, plus the same list and
        // adapter it must index and refresh on a tap.
        activity.gridView.setOnItemClickListener(new PortraitItemClickListener(this, portraitList, adapter));
    }

    @Override
    public void onFailure(SapiResult result) {
        GetPopularPortraitsInfoResult otherResult = (GetPopularPortraitsInfoResult) result;
        showLoadError(otherResult);
    }

    public void showLoadError(GetPopularPortraitsInfoResult otherResult) {
        Toast.makeText(activity, otherResult.getResultMsg(), Toast.LENGTH_LONG).show();
    }
}
