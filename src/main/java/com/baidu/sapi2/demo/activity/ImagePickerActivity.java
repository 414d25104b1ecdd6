/*
 * Picks the source of a new portrait: the recommended-image screen (request 1004), a camera shot
 * written to camera_temp_image.jpg on external storage (1001), or a gallery pick (1002). Camera
 * and gallery images then go to ImageCropActivity (1003). When the crop or recommendation screen
 * returns, its result code is passed back to this activity's caller and the picker finishes.
 */
package com.baidu.sapi2.demo.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.baidu.sapi2.demo.standard.R;

import java.io.File;

public class ImagePickerActivity  extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_image_picker);
        findViewById(R.id.sapi_image_picker_item_recommend_photo).setOnClickListener(this);
        findViewById(R.id.sapi_image_picker_item_take_photo).setOnClickListener(this);
        findViewById(R.id.sapi_image_picker_item_pick_photo).setOnClickListener(this);
        findViewById(R.id.pop_layout).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Any touch that no child view consumes closes the picker without setting a result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    /**
     * start crop
     */
    private void startCrop(Uri imageUri) {
        // The crop screen gets the image URI as intent data, and its result comes back as request
        // 1003.
        Intent _Intent = new Intent(this, ImageCropActivity.class);
        _Intent.setData(imageUri);
        startActivityForResult(_Intent, 1003);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The recommendation screen's result code is forwarded unchanged.
        if (1004 == requestCode) {
            setResult(resultCode);
            finish();
        } else if (requestCode == 1003) {
            // After cropping, the camera temp file is deleted whatever the crop result was. For
            // gallery images the file may simply not exist.
            File cropFile = new File(Environment.getExternalStorageDirectory(), "camera_temp_image.jpg");
            if (cropFile.exists()) {
                // delete temp camera image file
                cropFile.delete();
            }
            setResult(resultCode);
            finish();
        } else if (requestCode == 1001) {
            // A cancelled or failed camera shot passes its code back and closes the picker.
            if (resultCode != RESULT_OK) {
                setResult(resultCode);
                finish();
            } else {
                // The camera wrote to the same fixed path it was given as EXTRA_OUTPUT, so that
                // file is the one cropped.
                File tempFile = new File(Environment.getExternalStorageDirectory(), "camera_temp_image.jpg");
                startCrop(Uri.fromFile(tempFile));
            }
        } else if (requestCode == 1002) {
            if (resultCode != RESULT_OK) {
                setResult(resultCode);
                finish();
            } else {
                // A successful pick with no URI leaves the picker open and sets no result.
                if (data.getData() != null) {
                    startCrop(data.getData());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.sapi_image_picker_item_recommend_photo == id) {
            // 推荐形象
            Intent intent = new Intent(this, ImageRecommendActivity.class);
            startActivityForResult(intent, 1004);
        } else if (R.id.sapi_image_picker_item_take_photo == id) {
            // 拍照
            try {
                // Without mounted external storage the temp path cannot be used, so a toast is
                // shown instead of opening the camera.
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    Toast.makeText(ImagePickerActivity.this, R.string.sapi_user_profile_sdcard_unavailable, Toast.LENGTH_SHORT).show();
                } else {
                    File tempFile = new File(Environment.getExternalStorageDirectory(), "camera_temp_image.jpg");
                    // Any old temp file is deleted first, so the crop step sees only the new shot.
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    Intent _Intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    _Intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera_temp_image.jpg"));
                    _Intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    _Intent.putExtra("orientation", 0);
                    startActivityForResult(_Intent, 1001);
                }
            } catch (Throwable e) {
            }
        } else if (R.id.sapi_image_picker_item_pick_photo == id) {
            // 选相册
            try {
            	// On API 19 the gallery opens with ACTION_PICK on the external images URI. Other
            	// versions use ACTION_GET_CONTENT for any image type. Both return as request 1002.
            	if (Build.VERSION.SDK_INT == 19) {
            	    Intent _Intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    _Intent.setType("image/*");
                    startActivityForResult(_Intent, 1002);
            	} else {
                    Intent _Intent = new Intent();
                    _Intent.setType("image/*");
                    _Intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(_Intent, 1002);
            	}
            } catch (Throwable e) {
            }
        }
    }

}
