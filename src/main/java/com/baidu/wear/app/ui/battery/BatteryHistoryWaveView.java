package com.baidu.wear.app.ui.battery;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.wear.app.R;


/**
 * Circular wave fill whose level follows progress. While attached, a runnable rebuilds the paths
 * and repaints every 50 ms.
 */
public class BatteryHistoryWaveView extends View {
    // y position of the wave's baseline
    private int waveY;
    private WaveAnimator animator;
    // the path constructing the wave.
    private Path wavePathFront = new Path();
    private Path wavePathBack = new Path();
    private Path clipPath = new Path();
    // the front paint and background paint
    private Paint frontPaint = new Paint();
    private Paint backPaint = new Paint();
    private Paint borderPaint = new Paint();
    // anti alias draw filter to make the wave curve a little bit smoother.
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    // the offsets of the wave.
    private float waveOffset = 0;
    // phase is the offset of the cosine function.
    private float phase = 4;
    /**
     * Added to phase once per rebuild, so at one rebuild per 50 ms the wave moves 20 * 0.15 = 3
     * radians per second.
     */
    private float phaseStep = 0.15f;
    private RectF bounds = new RectF();

    private int frontColor;
    private int backColor;
    private int progress;

    public BatteryHistoryWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BatteryHistoryWaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.WaveView, defStyle, 0);
        // Indices 0, 1 and 2 follow the attribute order of the WaveView styleable. Both colours
        // default to opaque white and progress defaults to 80.
        frontColor = array.getColor(0, 0xFFFFFFFF);
        backColor = array.getColor(1, 0xFFFFFFFF);
        progress = array.getInt(2, 80);
        // Goes through setProgress so a styled value above 100 is capped.
        setProgress(progress);
        initPaints();
    }

    /* mandatory callback for painting the whole view.
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.setDrawFilter(drawFilter);
        // Keeps both fills inside the circle built in buildPaths.
        canvas.clipPath(clipPath, Region.Op.INTERSECT);
        // Back is drawn first so the half-transparent front paint lies over it.
        canvas.drawPath(wavePathBack, backPaint);
        canvas.drawPath(wavePathFront, frontPaint);
        canvas.restore();
        bounds.set(0, 0, getWidth(), getHeight());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            canvas.drawArc(bounds, 0, 360, false, borderPaint);
        }
    }

    /* mandatory callback for measuring the view area.
     * @see android.view.View#onMeasure(int, int)
     * 
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureDimension(widthMeasureSpec, true), measureDimension(heightMeasureSpec, false));
    }

    /**
     * Determines the width or height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The width or height of the view, honoring constraints from measureSpec
     */
    private int measureDimension(int measureSpec, boolean isWidth) {
        int result;
        int size = MeasureSpec.getSize(measureSpec); // 得到布局中的尺寸
        int mode = MeasureSpec.getMode(measureSpec);//得到布局类型

        int padding = isWidth ? getPaddingLeft() + getPaddingRight() :
                getPaddingTop() + getPaddingBottom();
        // EXACTLY covers match_parent and fixed sizes, and the given size is used as is.
        if (mode == MeasureSpec.EXACTLY) {  // 精确尺寸大小,包含match_parent，也包含自己设置了具体数值
            result = size;
        } else {
            result = padding + (isWidth ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight()); // 获得通用尺寸padding
            // Under AT_MOST the width grows to the offered size while the height is capped by it.
            // For example, with padding 10, minimum 0 and an offered 200, width is 200 and height
            // is 10.
            if (mode == MeasureSpec.AT_MOST) { // 比如wrap_content,最大尺寸模式
                if (isWidth) {
                    result = Math.max(result, size);
                } else {
                    result = Math.min(result, size);
                }
            }
        }
        return result;
    }

    /**
     * initialing the paints and styles.
     */
    private void initPaints() {
        frontPaint.setColor(frontColor);
        frontPaint.setAlpha(128);
        frontPaint.setStyle(Paint.Style.FILL);
        frontPaint.setAntiAlias(true);

        backPaint.setColor(backColor);
        backPaint.setAlpha(255);
        backPaint.setStyle(Paint.Style.FILL);
        backPaint.setAntiAlias(true);

        borderPaint.setColor(Color.TRANSPARENT);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);
        borderPaint.setAntiAlias(true);
    }

    /**
     * build the wave paths based on the current panel size, wave height and wave offsets.
     * y = A*cos(wx + p) + k
     */
    private void buildPaths() {
        // A vertex every 0.5 in t, which is 100 * 0.5 = 50 px in x. One cosine period of 2π spans
        // about 628 px, and the amplitude is 10 px around waveY.
        float halfwidth = 50;
        float stepwidth = halfwidth / 100.f;//0.5f
        wavePathFront.reset();
        wavePathBack.reset();
        float x, y;

        // Advances phase, so each rebuild shifts the wave by phaseStep.
        getWaveOffset();
        // Starting and ending at the bottom edge closes the fill below the curve.
        wavePathFront.moveTo(0, getHeight());// the origin
        // Runs until x passes getRight() + 50, so the last segment reaches beyond the right edge.
        for(float t=0; 100.0f*t <= getRight()+halfwidth; t+= stepwidth) {
            x = 100.0f * t;
            y = (float) (10.0 * Math.cos(phase + t)) + waveY;
            wavePathFront.lineTo(x, y);// draw the line ended in the current xy
        }
        wavePathFront.lineTo(getRight(), getHeight());

        wavePathBack.moveTo(0, getHeight());// the origin
        for(float t=0; 100.0f*t <= getRight()+halfwidth; t+= stepwidth) {
            x = 100.0f * t;
            y = (float) (10.0 * Math.cos(phase + t)) + waveY;
            wavePathBack.lineTo(x, y);
        }
        wavePathBack.lineTo(getRight(), getHeight());

        clipPath.reset();
        // Width is used for both centre coordinates and the radius, so the clip is the circle
        // inscribed in the top width-by-width square.
        clipPath.addCircle(getWidth()/2.0f, getWidth()/2.0f, getWidth()/2.0f, Path.Direction.CCW);
    }

    /**
     * Only values above 100 are capped, and values below 0 are stored as given. No invalidate
     * here; the next animator tick redraws with the new level.
     */
    public void setProgress(int progress) {
        if (progress > 100) {
            progress = 100;
        }
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * initPaints reapplies alpha, so the front stays at 128 and the back at 255 whatever the alpha
     * of color.
     */
    public void setAboveBlowColor(int color) {
        this.frontColor = color;
        this.backColor = color;
        initPaints();
        invalidate();
    }

    private class WaveAnimator implements Runnable {
        @Override
        public void run() {
            synchronized(BatteryHistoryWaveView.this) {
                // Level maps to distance from the top. For example, height 200 and progress 80
                // give 200 * (1 - 0.8) = 40.
                waveY = (int) (getHeight() * (1 - ((float) progress / 100)));
                buildPaths();// rebuild
                invalidate();// repaint
                // Reposts itself, so the loop runs until onDetachedFromWindow removes it.
                getHandler().postDelayed(this, 50);// 50ms for repainting
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new runnable for each attach. The detach call removes the one that was posted.
        animator = new WaveAnimator();
        getHandler().post(animator);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getHandler().removeCallbacks(animator);
    }

    /**
     * advance the offsets (phase & waveOffset)
     */
    private void getWaveOffset() {
        if (phase > Float.MAX_VALUE) {
            phase = 0;// in order to avoiding the overflow of the float value, omit the value
        } else {
            phase += phaseStep;
        }
        if (waveOffset > Float.MAX_VALUE) {
            waveOffset = 0;// in order to avoiding the overflow of the float value, omit the value
        } else {
            waveOffset += phaseStep;
        }
    }

    /**
     * Carries only progress across state saves.
     */
    private static class SavedState extends BaseSavedState {
        @SuppressWarnings("unused")
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        int savedProgress;
        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            savedProgress = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(savedProgress);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.savedProgress = progress;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the object built by onSaveInstanceState.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Goes through setProgress so the cap of 100 applies on restore too.
        setProgress(ss.savedProgress);
    }
}
