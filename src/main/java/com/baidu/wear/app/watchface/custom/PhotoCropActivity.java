/*
 * Lets the user choose a region of a photo and returns it as a 400x400 JPEG. onCreate reads the
 * photo_path extra and wires the views. It switches the crop overlay to a circle on round watches
 * and prepares the source and temp file URIs. It then loads the photo through BitmapUtils and sets
 * the PhotoView zoom limits from the crop size. Confirming draws the PhotoView as shown, cuts out
 * the overlay's area, scales and saves it to temp_photo.jpg, and finishes with that file's path
 * under "crop_image_path".
 */
package com.baidu.wear.app.watchface.custom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albinmathew.photocrop.cropoverlay.CropOverlayView;
import com.albinmathew.photocrop.cropoverlay.edge.Edge;
import com.albinmathew.photocrop.photoview.PhotoView;
import com.baidu.wear.app.R;
import com.baidu.wear.app.utils.WearSettingsSync;
import com.baidu.wear.common.util.Logger;

import java.io.File;
import java.io.IOException;

public class PhotoCropActivity extends Activity {

    private CropOverlayView mCropOverlay;
    private PhotoView mPhotoView;
    private Uri mUri;
    private File mTempFile;
    private Uri mTempUri;
    private String mPhotoPath;
    /**
     * Base zoom computed in initPhotoView. Medium and maximum zoom are 2 and 3 times this value.
     */
    private float mScale;
    private ImageView mCancelButton;
    private ImageView mOkButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_crop_activity);
        mPhotoPath = getIntent().getStringExtra("photo_path");
        initViews();

        if (WearSettingsSync.getInstance(getApplicationContext()).isCircular()) {
            mCropOverlay.setDrawCircle(true);
        }

        // initFiles must run before initPhotoView, which decodes from mUri.
        initFiles();
        initPhotoView();
        // Sets the default result, so leaving without confirming reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
    }

    private void initFiles() {
        mUri = Uri.fromFile(new File(mPhotoPath));
        // The file name never changes within the app's external files directory, so each crop
        // replaces the previous one.
        mTempFile = new File(getExternalFilesDir(null), "temp_photo.jpg");

        // An existing file is deleted and recreated empty. When none exists, no file is made here.
        if (mTempFile.exists()) {
            mTempFile.delete();
            try {
                mTempFile.createNewFile();
            } catch (IOException e) {
                Logger.logWarningWithThrowable("WatchFace", "initInputOutPutFile!", e);
            }
        }
        mTempUri = Uri.fromFile(mTempFile);

        getContentResolver().notifyChange(mUri, null);
        getContentResolver().notifyChange(mTempUri, null);
    }

    private void initPhotoView() {
        Bitmap bitmap = BitmapUtils.getBitmap(this, mUri);
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        int bitmapHeight = drawable.getIntrinsicHeight();
        int bitmapWidth = drawable.getIntrinsicWidth();
        float minValue = Edge.getWidth();
        float maxValue = Edge.getHeight();
        // Smallest scale at which the image still covers the crop area
        if (bitmapHeight <= bitmapWidth) {
            // With a 600x600 crop and a 1080x720 landscape bitmap, the scale is 601/720 ≈ 0.835.
            // At minimum zoom the image is then about 601 pixels tall and 901 wide. A portrait
            // image is fitted by width instead.
            mScale = (maxValue + 1) / bitmapHeight;
        } else {
            mScale = (minValue + 1) / bitmapWidth;
        }
        mPhotoView.setMaximumScale(mScale * 3);
        mPhotoView.setMediumScale(mScale * 2);
        mPhotoView.setMinimumScale(mScale);
        mPhotoView.setImageBitmap(bitmap);
        mPhotoView.setScale(mScale);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.edit_title)).setText(R.string.watchface_crop_photo);
        mCancelButton = (ImageView) findViewById(R.id.edit_cancel);
        mOkButton = (ImageView) findViewById(R.id.edit_ok);
        mPhotoView = (PhotoView) findViewById(R.id.iv_photo);
        mCropOverlay = (CropOverlayView) findViewById(R.id.crop_overlay);

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });

        mPhotoView.a(new com.albinmathew.photocrop.photoview.d.c() {
            @Override
            public Rect getImageBounds() {
                // Returns the crop overlay's current edges, truncated to whole pixels.
                return new Rect((int) Edge.LEFT.getCoordinate(),
                  (int) Edge.TOP.getCoordinate(),
                  (int) Edge.RIGHT.getCoordinate(),
                  (int) Edge.BOTTOM.getCoordinate());
            }
        });
    }

    protected boolean saveCroppedImage() {
        boolean saved;
        // The crop comes from the on-screen rendering, so it follows the user's pan and zoom but
        // is limited to the view's resolution.
        Bitmap bmp = captureView();
        Rect rect = com.albinmathew.photocrop.cropoverlay.a.a.a(bmp, mPhotoView);
        Bitmap bitmap = cropBitmap(bmp, rect);
        // The full capture is freed once the crop is cut from it. The cropped bitmap is freed
        // after saving, so neither is kept.
        bmp.recycle();
        saved = BitmapUtils.saveBitmap(this, bitmap, mTempUri);
        bitmap.recycle();
        return saved;
    }

    private Bitmap cropBitmap(Bitmap bmp, Rect rect) {
        Bitmap resultBit;
        // Overlay coordinates are shifted by rect's origin and scaled by the ratio of bmp's size
        // to rect's size. With a 1080-wide capture, a 1080-wide rect, LEFT at 240 and a 600-wide
        // overlay, the crop starts at x 240 and is 600 pixels wide.
        int left = (int) ((Edge.LEFT.getCoordinate() - rect.left) * ((float) bmp.getWidth() / rect.width()));
        int top = (int) ((Edge.TOP.getCoordinate() - rect.top) * ((float) bmp.getHeight() / rect.height()));
        int width = (int) (Edge.getWidth() * ((float) bmp.getWidth() / rect.width()));
        int height = (int) (Edge.getHeight() * ((float) bmp.getHeight() / rect.height()));
        resultBit = Bitmap.createBitmap(bmp, left, top, width, height);
        // The output is always 400x400, whatever the overlay's aspect ratio, with filtering for
        // the downscale.
        Bitmap scale = Bitmap.createScaledBitmap(resultBit, 400, 400, true);
        if (resultBit != scale) {
            resultBit.recycle();
        }
        return scale;
    }

    private Bitmap captureView() {
        // Sized to the view's current width and height, so the view must already be laid out, as
        // it is once the user can tap OK.
        Bitmap bitmap = Bitmap.createBitmap((int) mPhotoView.getWidth(), (int) mPhotoView.getHeight(),
          Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        mPhotoView.draw(canvas);
        return bitmap;
    }

    protected void cancel() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * The path extra is set even when saving failed. Only the result code tells the caller whether
     * the file holds a new crop.
     */
    private void confirm() {
        boolean saved = saveCroppedImage();
        Intent intent = new Intent();
        intent.putExtra("crop_image_path", mTempFile.getAbsolutePath());
        if (saved) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
