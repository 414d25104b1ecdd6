package com.baidu.wear.app.test;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.baidu.wear.app.R;
import com.baidu.wear.app.glide.OwsAssetBitmapModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class TestAssetGlideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_asset_glide_activity);
        ImageView preview = (ImageView) findViewById(R.id.test_watchface);

        OwsAssetBitmapModel model = new OwsAssetBitmapModel(
                Uri.parse("wear://8530e785-1fd6-4fb3-9d65-e4f25052cd95/watch_face/com.baidu.wear.fitness/com.baidu.wear.fitness.watchface.DuWatchFaceStepCount"),
                "KEY_WATCH_FACE_PREVIEW", 0);
        // from(OwsAssetBitmapModel.class) makes Glide load the model with the loader registered
        // for that class; SOURCE caches the fetched source data on disk rather than the resized
        // result.
        Glide.with(this).from(OwsAssetBitmapModel.class)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .load(model).into(preview);


    }
}
