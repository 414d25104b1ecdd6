package com.albinmathew.photocrop.cropoverlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.albinmathew.photocrop.cropoverlay.edge.Edge;

/**
 * STAND-IN for the photo crop library (not served), under the names its callers use: a fixed
 * square crop window centred over the photo (80 % of the shorter side, of the screen until the
 * view is laid out), the rest dimmed; drawn as a circle when asked.
 */
public class CropOverlayView extends View {
    private final Paint dim = new Paint();
    private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawCircle;

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dim.setColor(0xAA000000);
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        // the window is known when the screen is created: the screen's size until laid out
        placeWindow(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
    }

    public void setDrawCircle(boolean drawCircle) {
        this.drawCircle = drawCircle;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeWindow(w, h);
    }

    private static void placeWindow(int w, int h) {
        float side = Math.min(w, h) * 0.8f;
        Edge.LEFT.setCoordinate((w - side) / 2);
        Edge.TOP.setCoordinate((h - side) / 2);
        Edge.RIGHT.setCoordinate((w + side) / 2);
        Edge.BOTTOM.setCoordinate((h + side) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF window = new RectF(Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(),
                Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate());
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (drawCircle) {
            outside.addOval(window, Path.Direction.CW);
            canvas.drawPath(outside, dim);
            canvas.drawOval(window, frame);
        } else {
            outside.addRect(window, Path.Direction.CW);
            canvas.drawPath(outside, dim);
            canvas.drawRect(window, frame);
        }
    }
}
