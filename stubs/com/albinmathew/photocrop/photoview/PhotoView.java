package com.albinmathew.photocrop.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * STAND-IN for the photo crop library (not served), under the names its callers use: an image
 * shown at a scale kept between its minimum and maximum, centred in the view.
 */
public class PhotoView extends ImageView {
    private float minimumScale = 1;
    private float mediumScale = 2;
    private float maximumScale = 3;
    private float scale = 1;
    private d.c boundsProvider;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setMinimumScale(float minimumScale) {
        this.minimumScale = minimumScale;
    }

    public void setMediumScale(float mediumScale) {
        this.mediumScale = mediumScale;
    }

    public void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
    }

    public void setScale(float scale) {
        this.scale = Math.max(minimumScale, Math.min(maximumScale, scale));
        applyScale();
    }

    /** The area the image must keep covering. */
    public void a(d.c provider) {
        boundsProvider = provider;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyScale();
    }

    private void applyScale() {
        if (getDrawable() == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - getDrawable().getIntrinsicWidth() * scale) / 2,
                (getHeight() - getDrawable().getIntrinsicHeight() * scale) / 2);
        setImageMatrix(matrix);
    }
}
