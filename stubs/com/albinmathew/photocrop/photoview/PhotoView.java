package com.albinmathew.photocrop.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * STAND-IN for the photo crop library (not served), under the names its callers use: an image
 * shown centred at a scale kept between its minimum and maximum; it can be dragged, pinched, and
 * double tapped through the medium and maximum scale, and is kept covering the area its bounds
 * provider gives (else the view).
 */
public class PhotoView extends ImageView {
    private float minimumScale = 1;
    private float mediumScale = 2;
    private float maximumScale = 3;
    private final Matrix matrix = new Matrix();
    private d.c boundsProvider;
    private final GestureDetector gestures;
    private final ScaleGestureDetector pinches;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                matrix.postTranslate(-dx, -dy);
                keepCovering();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                float next = scale < mediumScale ? mediumScale : scale < maximumScale ? maximumScale : minimumScale;
                zoom(next / scale, e.getX(), e.getY());
                return true;
            }
        });
        pinches = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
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

    /** Shows the image centred at the scale, kept in range. */
    public void setScale(float scale) {
        scale = Math.max(minimumScale, Math.min(maximumScale, scale));
        matrix.setScale(scale, scale);
        if (getDrawable() != null) {
            matrix.postTranslate((getWidth() - getDrawable().getIntrinsicWidth() * scale) / 2,
                    (getHeight() - getDrawable().getIntrinsicHeight() * scale) / 2);
        }
        keepCovering();
    }

    /** The area the image must keep covering. */
    public void a(d.c provider) {
        boundsProvider = provider;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pinches.onTouchEvent(event);
        if (!pinches.isInProgress()) {
            gestures.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // centred again once the views over it, the crop window among them, are laid out too
        post(new Runnable() {
            @Override
            public void run() {
                setScale(getScale());
            }
        });
    }

    private float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoom(float factor, float x, float y) {
        float scale = getScale();
        float next = Math.max(minimumScale, Math.min(maximumScale, scale * factor));
        matrix.postScale(next / scale, next / scale, x, y);
        keepCovering();
    }

    private void keepCovering() {
        if (getDrawable() != null) {
            RectF image = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            matrix.mapRect(image);
            Rect bounds = boundsProvider != null ? boundsProvider.getImageBounds() : new Rect(0, 0, getWidth(), getHeight());
            matrix.postTranslate(shift(image.left, image.right, bounds.left, bounds.right),
                    shift(image.top, image.bottom, bounds.top, bounds.bottom));
        }
        setImageMatrix(matrix);
    }

    /** How far [start, end] moves to cover [from, to], or to be centred on it when shorter. */
    private static float shift(float start, float end, float from, float to) {
        if (end - start < to - from) {
            return (from + to - start - end) / 2;
        }
        return start > from ? from - start : end < to ? to - end : 0;
    }
}
