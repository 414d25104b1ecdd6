/*
 * Handles a tap in the popular-portrait grid. It records the chosen PopularPortrait on
 * ImageRecommendActivity, calls setBtnVisibility with both arguments 0, starts loading the
 * portrait's URL for preview, and marks the tapped position as selected in the adapter.
 */
package com.baidu.sapi2.demo.activity;

import android.view.View;
import android.widget.AdapterView;

import com.baidu.image.loader.core.ImageLoader;
import com.baidu.sapi2.demo.adapter.PopularPortrait;
import com.baidu.sapi2.demo.adapter.PopularPortraitAdapter;

import java.util.List;

class PortraitItemClickListener implements AdapterView.OnItemClickListener {
    final PopularPortraitsCallback callback;
    final List portraits;
    final PopularPortraitAdapter adapter;

    PortraitItemClickListener(PopularPortraitsCallback callback, List portraits, PopularPortraitAdapter adapter) {
        this.callback = callback;
        this.portraits = portraits;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The entry is looked up by the row id cast to int, while the adapter selection uses
        // position, so both must point to the same item in the list.
        callback.activity.portraitAdapter = (PopularPortrait) portraits.get((int) id);
        callback.activity.setBtnVisibility(0, 0);
        //选择相应图片后,预览所选图片
        ImageLoader.getInstance().loadImage(callback.activity, callback.activity.portraitAdapter.getUrl(), new PortraitImageLoadCallback(this));
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
    }
}
