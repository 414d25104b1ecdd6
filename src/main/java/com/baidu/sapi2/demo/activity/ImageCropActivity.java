/*
 * Crop screen for a portrait. ImageLoader2 loads the image at the intent's data URI into the crop
 * view. The cancel and save buttons each get a listener holding this activity, and
 * saveCroppedImage hands the cropped bitmap to PortraitUploadTask.
 */
package com.baidu.sapi2.demo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Button;

import com.baidu.image.loader.core.ImageLoader2;
import com.baidu.sapi2.demo.standard.R;
import com.edmodo.cropper.CropImageView;

/**
 * 头像裁剪
 */

public class ImageCropActivity extends Activity {

    CropImageView cropImageView;

    ProgressDialog progressDialog;

    private void initViews() {
        setContentView(R.layout.layout_sapi_image_crop);
        cropImageView = (CropImageView) findViewById(R.id.sapi_image_crop_view);
        Button cancelBtn = (Button) findViewById(R.id.image_corp_cancel);
        Button saveBtn = (Button) findViewById(R.id.image_corp_save);
        ImageLoader2.getInstance().loadImage(this, getIntent().getData(), new CropBitmapCallback(this));
        cancelBtn.setOnClickListener(new CropCancelListener(this));
        saveBtn.setOnClickListener(new CropConfirmListener(this));
    }

    final void saveCroppedImage() {
        PortraitUploadTask portraitUploadTask = new PortraitUploadTask(this);
        portraitUploadTask.execute(cropImageView.getCroppedImage());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 不要漏了
        ImageLoader2.init();
        // The loader is initialised and its cache sized before initViews, because initViews starts
        // an image load right away.
        ImageLoader2.getInstance().setCacheSize(1024 * 1024);
        initViews();
    }
}
