/*
 * Draws and animates a vertical slider switch: a watch image moves over a shadow track between the
 * top and bottom of the view, with a spinning loading icon or a blinking warning icon shown over
 * it in some phases. Each visual phase is a State object kept in one shared StateHolder. Touch
 * handling, drawing and setAnimating all forward to whichever State is current, and a state
 * installs its successor in the holder when its slide finishes or when end() or cancel() is
 * called. Motion is driven by Runnables posted to the view that only invalidate it, so positions
 * and angles actually advance inside draw(). State numbers 1 to 5 and 7 are the public vocabulary,
 * and setStateNumber, setChecked and the loading listener all swap states through createState.
 */
package com.baidu.wear.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CompoundButton;

import com.baidu.wear.app.R;
import com.baidu.wear.app.utils.WearSettingsSync;
import com.baidu.wear.common.util.Logger;

/**
 * setChecked maps checked to state 1 (watch at the bottom) and unchecked to state 2 (watch at the
 * top); the transitions made inside the states never call setChecked, so the CompoundButton
 * checked flag does not follow them.
 */
public class HomeConnSwitcher extends CompoundButton {
    private StateHolder stateHolder; // 按钮图形的各种状态对象的容器
    private Drawable watchDrawable; // 按钮的可拖动部分
    private Drawable loadingDrawable; // 按钮头部的转动标志
    private Drawable warningDrawable; // 按钮正在闪烁的标志
    private Drawable slideDownShadow; // Slide Down时的阴影部分
    private Drawable checkedShadow; // on_loading、warning状态时的阴影部分
    private Drawable uncheckedShadow; // Slide Up时的阴影部分
    private Drawable onShadow; // off_loading状态时的阴影部分，同时决定控件大小
    /**
     * Both view sizes come from onShadow's intrinsic size in init, so any state built before that
     * point sees zeros.
     */
    private int viewWidth; // Switcher控件的宽度
    private int viewHeight; // Switcher控件的高度，对应于视图左侧划线部分的高度
    private int watchWidth; // Watch图片部分的宽度
    private int watchHeight; // Watch图片部分的高度，即可移动部分的高度
    /**
     * During a drag this is the same Rect object the current state draws with, so changing it
     * moves the drawn watch directly.
     */
    private Rect buttonRect; // 按钮的可移动部分（即watchRect）的坐标信息
    private int loadingWidth; // loading图片的宽度
    private int loadingHeight; // loading图片的高度
    private int warningWidth; // warning图片的宽度
    private int warningHeight; // warning图片的高度

    private float dragStartX; // 拖动开始时x坐标
    private float dragStartY; // 拖动开始时y坐标
    /**
     * Each spin tick adds rotationSpeed * 100 degrees, so the default 0.4 gives 40 degrees per
     * tick, with one tick roughly every 100 ms.
     */
    private float rotationSpeed = 0.4f; // 繁忙标志（即loadingDrawable）的转动速度，为正则为顺时针，为负则为逆时针
    private int initialState = 2; // 该组件在初始化时的状态，2：Off状态，1：On状态
    /**
     * Set in onLayout to the view's local bounds starting at 0,0, and used by every state as the
     * shadow bounds; it stays empty until the first layout.
     */
    private Rect trackRect = new Rect(); // 控件自身的绘制区域
    // 拖动标志，0:拖动开始，1：拖动中，2：拖动结束
    private int dragState = 2;

    /**
     * 进入loading状态时回调的监听器
     */
    public interface LoadingListener {
        /**
         * on loading finished
         *
         * @param view Switcher
         */
        public void onLoadingFinished(HomeConnSwitcher view);
    }

    /**
     * Default listener, run through post() after a RotatingState or LoadingState has been
     * constructed; setOnLoadingListener can replace it, and null skips the callback.
     */
    private LoadingListener loadingListener = new LoadingListener() {
        @Override
        public void onLoadingFinished(HomeConnSwitcher view) {
            // toggle() flips the checked flag through the overridden setChecked, which installs
            // SlideUpState (1) when the new flag is true and SlideDownState (2) when it is false,
            // so a loading state that has just been reached is replaced at once by a slide state
            // at rest.
            int stateNumber = view.getStateNumber();
            if (stateNumber == 4 || stateNumber == 3) {
                view.toggle();
            }
            // end() then runs on whatever state is now current, which does nothing for the two
            // slide states; if some other state was installed before this callback ran, end()
            // applies to that state instead.
            setAnimating(true);
        }
    };

    public HomeConnSwitcher(Context context) {
        super(context);
        // init must run after the CompoundButton constructor, which may already call setChecked
        // before stateHolder exists.
        init(context);
    }

    public HomeConnSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeConnSwitcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * @return the LoadingListener
     */
    public LoadingListener getLoadingListener() {
        return loadingListener;
    }

    /**
     * @param loadingListener the loadingListener to set
     */
    public void setOnLoadingListener(LoadingListener loadingListener) {
        // The field is read when the posted callback runs, not when the loading state was created,
        // so a replacement set in between is the one that gets called.
        this.loadingListener = loadingListener;
    }

    /**
     * 根据表盘形状设置资源图片
     *
     * @param context Context
     */
    public void setDefaultPicture(Context context) {
        // WearSettingsSync picks between round and square artwork for the watch and all four
        // shadow fields.
        boolean isCircular = WearSettingsSync.getInstance(context).isCircular();

        Resources res = getResources();
        if (isCircular) {
            Logger.logDebug("switcher", "it is circular");
            // 以下为圆形的资源
            watchDrawable = res.getDrawable(R.drawable.home_conn_watch);
            // All four shadow fields load the same resource, so the shadow each state chooses does
            // not change the picture for a given screen shape.
            checkedShadow = res.getDrawable(R.drawable.home_conn_watch_shadow);
            slideDownShadow = res.getDrawable(R.drawable.home_conn_watch_shadow);
            onShadow = res.getDrawable(R.drawable.home_conn_watch_shadow);
            uncheckedShadow = res.getDrawable(R.drawable.home_conn_watch_shadow);
        } else {
            Logger.logDebug("switcher", "it is rec");
            // 以下为长方形的资源
            watchDrawable = res.getDrawable(R.drawable.home_conn_watch_square);
            checkedShadow = res.getDrawable(R.drawable.home_conn_watch_square_shadow);
            slideDownShadow = res.getDrawable(R.drawable.home_conn_watch_square_shadow);
            onShadow = res.getDrawable(R.drawable.home_conn_watch_square_shadow);
            uncheckedShadow = res.getDrawable(R.drawable.home_conn_watch_square_shadow);
        }

        // 重新创建Watch的状态，以使新的图片生效
        createState(getStateNumber(), stateHolder);
    }
    
    private void init(Context context) {
        // The holder has to exist before setDefaultPicture, which reads the current state number
        // from it; the holder constructor supplies a placeholder SlideUpState.
        stateHolder = new StateHolder();
        Resources res = getResources();
        setDefaultPicture(context);
        // 以下为公用资源
        loadingDrawable = res.getDrawable(R.drawable.home_conn_watch_loading); // loading图标
        warningDrawable = res.getDrawable(R.drawable.home_conn_watch_warning); // warning图标
        
        // Sizes are read only after setDefaultPicture has loaded onShadow and watchDrawable; the
        // placeholder state and the state rebuilt by setDefaultPicture were both made with
        // zero-sized rectangles.
        viewWidth = onShadow.getIntrinsicWidth();
        viewHeight = onShadow.getIntrinsicHeight();
        watchWidth = watchDrawable.getIntrinsicWidth();
        watchHeight = watchDrawable.getIntrinsicHeight();
        loadingWidth = loadingDrawable.getIntrinsicWidth();
        loadingHeight = loadingDrawable.getIntrinsicHeight();
        warningWidth = warningDrawable.getIntrinsicWidth();
        warningHeight = warningDrawable.getIntrinsicHeight();

        // Built last so that the first real state (2, SlideDownState, watch at the top) gets its
        // rectangles from the measured sizes.
        createState(initialState, stateHolder);
    }

    /**
     * 结束(true)或取消(false)当前状态
     * @param anim boolean
     */
    public void setAnimating(final boolean anim) {
        // true calls end() and false calls cancel() on the current state; for example,
        // RotatingState moves to SlideDownState on end and to SlideUpState on cancel.
        if (anim) {
            stateHolder.end();
        } else {
            stateHolder.cancel();
        }
    }

    /**
     * Builds a new State with fresh geometry for the number given and installs it without telling
     * the old one; the old state's frame and finish runnables stop on their next run because they
     * compare themselves with currentState, and its spin tick runs at most once more, since only
     * the old draw reposted it.
     */
    private State createState(int stateNumber, StateHolder holder) {
        State state = null;
        switch (stateNumber) {
        case 1: // on
            state = new SlideUpState(holder);
            break;
        case 2: // off
            state = new SlideDownState(holder);
            break;
        case 3: // off_loading
            state = new RotatingState(holder);
            break;
        case 4: // on_loading
            state = new LoadingState(holder);
            break;
        // the switch shows “!” and blinks
        case 5:
            state = new WarningState(holder);
            break;
        case 7: // warning spin
            state = new SpinState(holder);
            break;
        // Any other number, 6 included, reaches this branch, and null is installed as the current
        // state.
        default:
            break;
        }
        holder.setState(state);
        // postInvalidate, unlike invalidate, may be called from a thread other than the UI thread;
        // the redraw then happens on the UI thread.
        this.postInvalidate(); // 刷新界面，使状态生效
        return state;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        // While in state 3 (RotatingState) every touch is consumed and dragState is left as it
        // was.
        final int stateNumber = getStateNumber();
        Logger.logDebug("switcher", "onTouchEvent stateNumber:" + stateNumber);
        if (stateNumber == 3) {
            return true; // 如果当前处于off_loading状态中，就忽略这个事件。
        }

        // getActionMasked strips the pointer-index bits, so multi-touch down and up events still
        // match the plain action constants.
        int action = ev.getActionMasked();
        // Android 2.1及更低版本使用getAction()
        if (Build.VERSION.SDK_INT < 8) {
            action = ev.getAction();
        }
        switch (action) {
        case MotionEvent.ACTION_MOVE:
            // A MOVE only drags after a DOWN landed inside the watch (dragState 0) or while a drag
            // is already under way (dragState 1).
            if (dragState == 0 || dragState == 1) {
                // 拖动过程
                dragState = 1;
                float y = ev.getY();
                // deltaY is measured from the previous MOVE, not from the DOWN, because dragStartY
                // is reset to y after each event.
                float deltaY = y - dragStartY; // 上一个状态到第二个状态的纵向差值
                dragStartY = y;
                // Adding a float to the int field truncates the result, so each MOVE shifts the
                // watch by whole pixels; bottom is recomputed so the height stays watchHeight.
                buttonRect.top += deltaY;
                buttonRect.bottom = buttonRect.top + watchHeight;
                // The clamps keep the watch inside 0 to viewHeight; for example, viewHeight 200,
                // watchHeight 100, top 80 and deltaY +50 give top 130 and bottom 230, which the
                // second clamp turns into bottom 200 and top 100.
                if (buttonRect.top < 0) {
                    buttonRect.top = 0;
                    buttonRect.bottom = buttonRect.top + watchHeight;
                }

                if (buttonRect.bottom > viewHeight) {
                    buttonRect.bottom = viewHeight;
                    buttonRect.top = buttonRect.bottom - watchHeight;
                }
                Logger.logDebug("switcher", "MOVE: deltaY: " + deltaY + ", y: " + y + ", dragStartY: "
                        + dragStartY + ", SwitcherButtongRect: " + buttonRect);
                invalidate();
                handled = true;
            } // end if

            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // After a real drag, begin() lets the current state animate from wherever the finger
            // left the shared rectangle; SlideDownState, for example, carries on downward from the
            // drop position.
            if (dragState == 1) { // 拖动结束
                dragState = 2;
                float x = ev.getX();
                float y = ev.getY();
                stateHolder.begin();
                Logger.logDebug("switcher", "ACTION_UP: x: " + x + ", y: " + y);
                handled = true;
            } else if (dragState == 0) { // 拖动还没开始，按钮直接经历一个动画过程
                stateHolder.begin();
            }
            break;
        case MotionEvent.ACTION_DOWN:
            // 判断是否点在了SwitcherButton内
            if (dragState == 2) {
                float x = ev.getX();
                float y = ev.getY();
                // Takes the current state's own Rect rather than a copy, so later MOVE events edit
                // the rectangle that state draws and animates.
                buttonRect = stateHolder.getButtonRect();
                RectF srcRect = new RectF(buttonRect);
                // Presses outside the watch leave dragState at 2, so the MOVE and UP events of
                // that gesture are ignored.
                if (srcRect.contains(x, y)) {
                    // 拖动开始
                    dragStartX = x;
                    dragStartY = y;
                    dragState = 0;
                    handled = true;
                }
                Logger.logDebug("switcher", "DOWN: button Rect: " + srcRect + ", (" + x + "," + y
                        + ") dragState: " + dragState);
            }
            break;
        }
        // Returning true for every event, matched or not, keeps the remaining events of any
        // gesture that starts on this view coming to it.
        return true;
    }

    /**
     * @param stateNumber the stateNumber to set
     */
    public void setStateNumber(int stateNumber) {
        Logger.logDebug("switcher", "setStateNumber:" + stateNumber);
        // Jumps straight to a state number; the new state starts at its resting position and
        // appears on the next frame.
        createState(stateNumber, stateHolder);
    }

    @Override
    public void setChecked(boolean checked) {
        // 这个方法可能在父类CompoundButton的构造函数中被调用，为了防止stateHolder为null
        if (stateHolder != null) {
            // A checked value selects state 1 and an unchecked value state 2; this replaces any
            // loading, spin or warning state on screen, even when the flag does not change.
            createState(checked ? 1 : 2, stateHolder);
        }
        super.setChecked(checked);
    }

    public void setCheckedState(final boolean checked) { // 仅仅供外部调用次方法
        setChecked(checked);
    }

    /**
     * @return the stateNumber
     */
    public int getStateNumber() {
        // Reads the id of the current state, so the result reflects transitions made by animations
        // as well as explicit calls.
        return stateHolder.getStateId();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Whatever the measure specs ask for, the view is always exactly onShadow's intrinsic
        // width and height.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Local coordinates starting at 0,0 are used because the canvas passed to onDraw is
        // already translated to the view's origin.
        trackRect.left = 0;
        trackRect.right = right - left;
        trackRect.top = 0;
        trackRect.bottom = bottom - top;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // save/restore keeps any canvas changes a state makes from outlasting this view's draw.
        canvas.save();
        stateHolder.draw(canvas);
        canvas.restore();
    }

    /**
     * Value 0 puts the watch flush with the top edge and 1 flush with the bottom, both
     * left-aligned at x 0, and any other value gives an empty rectangle; for example, viewHeight
     * 200 and watchHeight 100 give top 100 and bottom 200 for value 1.
     */
    private Rect createButtonRect(int state) {
        Rect tmpRect = new Rect();
        if (state == 0) { // 在最上端
            tmpRect.left = 0;
            tmpRect.right = tmpRect.left + watchWidth;
            tmpRect.top = 0;
            tmpRect.bottom = tmpRect.top + watchHeight;
        } else if (state == 1) {
            // 在最下端
            tmpRect.top = viewHeight - watchHeight;
            tmpRect.bottom = viewHeight;
            tmpRect.left = 0;
            tmpRect.right = tmpRect.left + watchWidth;
        }

        return tmpRect;
    }

    /**
     * Follows the same rule for the loading or warning icon: 0 puts it at the top-left corner, 1
     * at the bottom-left corner, and anything else gives an empty rectangle.
     */
    private Rect createLoadingRect(int state) {
        Rect tmpRect = new Rect();
        if (state == 0) { // 在最上端
            tmpRect.left = 0;
            tmpRect.right = tmpRect.left + loadingWidth;
            tmpRect.top = 0;
            tmpRect.bottom = tmpRect.top + loadingHeight;
        } else if (state == 1) {
            tmpRect.left = 0;
            tmpRect.right = tmpRect.left + loadingWidth;
            tmpRect.top = viewHeight - loadingHeight;
            tmpRect.bottom = viewHeight;
            Logger.logDebug("switcher", "left:" + tmpRect.left + ", right:" + tmpRect.right + ", top:"
                    + tmpRect.top + ", bottom:" + tmpRect.bottom);
        }

        return tmpRect;
    }

    /**
     * Holds the one current state; each State reaches it through the outer stateHolder field, both
     * to install its successor and to check whether it is still current.
     */
    private class StateHolder {
        private State currentState; // like slide up, slide down
                                     // 记录当前状态对象，其他地方的对象都持有这个对象，从而使所有持有
                                     // 这个对象的地方都能读取到同一个当前状态数据
        public StateHolder() {
            // This placeholder is built before any drawables or sizes exist; init replaces it
            // twice before the view is used.
            currentState = new SlideUpState(this);
        }

        /**
         * The old state is dropped without any call on it, so removing its pending callbacks is
         * left to the caller.
         */
        public void setState(State state) {
            Logger.logDebug("switcher", "setState:" + state);
            currentState = state;
        }

        public void begin() {
            currentState.begin();
        }

        public void end() {
            currentState.end();
        }

        public void cancel() {
            currentState.cancel();
        }

        public int getStateId() {
            return currentState.getStateId();
        }

        void draw(Canvas canvas) {
            currentState.draw(canvas);
        }

        public Rect getButtonRect() {
            return currentState.getButtonRect();
        }
    }

    /**
     * 建立每一个设置项的状态的统一接口 这个接口的主要作用就是可以通过StateHolder来设置状态。而且将每个状态绘制过程封装起来，从而使代码变得比较清晰
     */
    public interface State {
        /**
         * 开始当前状态的动画
         */
        public void begin();

        /**
         * @param canvas canvas
         */
        void draw(Canvas canvas);

        /**
         * 结束当前状态
         */
        public void end();

        /**
         * 取消当前状态
         */
        public void cancel();

        /**
         * 获取当前状态
         *
         * @return int 状态编号
         */
        public int getStateId();

        /**
         * @return Rect
         */
        public Rect getButtonRect();
    }

    /**
     * 建立SlideDownState状态 Off状态，按钮在最上端，开始后向下滑动
     *
     */
    public class SlideDownState implements State {
        private boolean animating; // 当前动画是否在执行的标志
        private int duration; // 完成动画的总时长
        private long startTime; // 动画开始时间
        private long lastTime; // 上一次刷动画时间
        private int frameDelay; // 每一动画帧刷新的间隔
        /**
         * draw multiplies this value by elapsed milliseconds, so it is pixels per millisecond:
         * viewHeight 200 and watchHeight 100 give 100 / 200 = 0.5, which covers the full travel in
         * duration, that is 200 ms.
         */
        private float step; // 每一动画帧Drawable所移动的头部像素步距
        private Drawable shadow; // 阴影部分图片
        private Drawable watch; // 可移动的监视部分
        private Rect buttonRect; // 可移动部分的当前位置坐标

        public SlideDownState(StateHolder holder) {
            duration = 200;
            startTime = -1L;
            lastTime = -1L;
            frameDelay = 20;
            // 赋值每一动画帧所应该移动的像素步距
            step = (viewHeight - watchHeight) * 1.0f / duration;
            shadow = slideDownShadow;
            watch = watchDrawable;
            // Starts at the top and moves down once begun.
            buttonRect = createButtonRect(0);
        }

        @Override
        public void begin() {
            startMove();
        }

        private void startMove() {
            animating = true;
            // The first frame comes after frameDelay (20 ms); frameRunnable then reposts itself
            // every 20 ms, and each invalidate lets draw move the watch.
            postDelayed(frameRunnable, frameDelay);
        }

        /**
         * The slide states ignore end and cancel; only begin, called from touch handling, moves
         * them.
         */
        @Override
        public void end() {
        }

        private Runnable frameRunnable = new Runnable() {
            @Override
            public void run() {
                // Stops the loop once another state has been installed, so an abandoned slide does
                // not keep redrawing the view.
                if (stateHolder.currentState != SlideDownState.this) {
                    return;
                }
                invalidate();
                postDelayed(frameRunnable, frameDelay);
            }
        };

        @Override
        public int getStateId() {
            return 2;
        }

        @Override
        public void draw(Canvas canvas) {
            if (animating) {
                // startTime is reused as the time of the previous frame, so frameTime is the gap
                // since the last drawn frame, and the very first frame moves 0 px.
                lastTime = System.currentTimeMillis();
                if (startTime == -1) { // 刚开始进行动画
                    startTime = lastTime;
                }
                long frameTime = lastTime - startTime;
                startTime = lastTime;

                // For example, step 0.5 and a 20 ms frame move the bottom 10 px; the compound
                // assignment truncates the float result to int.
                buttonRect.bottom += (frameTime * step * 1.0f);
                // Clamping makes bottom land exactly on viewHeight, which the equality test below
                // needs to detect the end.
                if (buttonRect.bottom > viewHeight) {
                    buttonRect.bottom = viewHeight;
                }
                Logger.logInfo("switcher", "On:startAnimation: mStep: " + step + ", buttonRect: "
                        + buttonRect);
                buttonRect.top = buttonRect.bottom - watchHeight;
            }
            canvas.save();
            shadow.setBounds(trackRect);
            shadow.draw(canvas); // 绘制阴影
            watch.setBounds(buttonRect); // 接着绘制可滑动的按钮
            watch.draw(canvas);
            canvas.restore();

            // Reaching the bottom hands over to LoadingState (4), whose constructor starts the
            // spinner and posts the loading listener callback.
            if (buttonRect.bottom == viewHeight && animating) {
                // 至此说明该状态已经到底了
                removeCallbacks(frameRunnable);
                animating = false;
                stateHolder.setState(new LoadingState(stateHolder));
                invalidate();
            }
        }

        @Override
        public void cancel() {
            // do nothing
        }

        @Override
        public Rect getButtonRect() {
            return buttonRect;
        }
    } // end of SlideDownState

    /**
     * 建立SlideUpState状态 On状态，按钮在最下端，开始后向上滑动
     *
     */
    public class SlideUpState implements State {
        private boolean animating; // 当前动画是否在执行的标志
        private int duration; // 完成动画的总时长
        private long startTime; // 动画开始时间
        private long lastTime; // 上一次刷动画时间
        private int frameDelay; // 每一动画帧刷新的间隔
        private float step; // 每一动画帧Drawable所移动的头部像素步距
        private Drawable shadow; // 阴影部分图片
        private Drawable watch; // 可移动的监视部分
        private Rect buttonRect; // 可移动部分的当前位置坐标

        public SlideUpState(StateHolder holder) {
            duration = 200;
            startTime = -1L;
            lastTime = -1L;
            frameDelay = 20;
            // 赋值每一动画帧所应该移动的像素步距
            step = (viewHeight - watchHeight) * 1.0f / duration;
            // Uses uncheckedShadow and starts at the bottom, moving up once begun.
            shadow = uncheckedShadow;
            watch = watchDrawable;
            buttonRect = createButtonRect(1);
        }

        private void startMove() {
            animating = true;
            postDelayed(frameRunnable, frameDelay);
        }

        @Override
        public void begin() {
            startMove();
        }

        @Override
        public void end() {
        }

        private Runnable frameRunnable = new Runnable() {
            @Override
            public void run() {
                if (stateHolder.currentState != SlideUpState.this) {
                    return;
                }
                invalidate();
                postDelayed(frameRunnable, frameDelay);
            }
        };

        @Override
        public int getStateId() {
            return 1;
        }

        @Override
        public void draw(Canvas canvas) {
            if (animating) {
                lastTime = System.currentTimeMillis();
                if (startTime == -1) {
                    startTime = lastTime;
                }
                long frameTime = lastTime - startTime;
                startTime = lastTime;

                // Same per-frame timing as SlideDownState with the top moving upward; step 0.5 and
                // a 20 ms frame take 10 px off top.
                buttonRect.top -= (frameTime * step * 1.0f);
                if (buttonRect.top < 0) {
                    buttonRect.top = 0;
                }
                Logger.logInfo("switcher", "On:startAnimation: mStep: " + step + ", buttonRect: "
                        + buttonRect);
                buttonRect.bottom = buttonRect.top + watchHeight;
            }
            canvas.save();
            shadow.setBounds(trackRect);
            shadow.draw(canvas); // 绘制阴影
            watch.setBounds(buttonRect); // 接着绘制可滑动的按钮
            watch.draw(canvas);
            canvas.restore();
            // Reaching the top hands over to RotatingState (3), not to SlideDownState.
            if (buttonRect.top == 0 && animating) {
                // 至此说明该状态已经到顶了
                removeCallbacks(frameRunnable);
                animating = false;
                stateHolder.setState(new RotatingState(stateHolder));
                invalidate();
            }
        }

        @Override
        public void cancel() {
            // do nothing
        }

        @Override
        public Rect getButtonRect() {
            return buttonRect;
        }
    } // end of SlideUpState

    /**
     * 建立RotatingState状态 off_loading状态，按钮在最上端，loading图标在右上角转动。
     * 在SlideUpState之后进入
     */
    public class RotatingState implements State {
        private float angle; // loading图片的当前转动角度
        private Drawable shadow; // 阴影部分图片
        private Drawable watch; // 可移动的监视部分
        private Drawable spinner; // 转动的loading图片
        private Rect buttonRect; // 可移动部分的当前位置坐标

        private Rect loadingRect; // loading图片的当前位置坐标

        public RotatingState(StateHolder holder) {
            angle = 0.0f;
            shadow = onShadow;
            watch = watchDrawable;
            spinner = loadingDrawable;
            buttonRect = createButtonRect(0);
            loadingRect = createLoadingRect(0);

            // The spinner starts in the constructor rather than in begin(), so the icon turns as
            // soon as this state is created.
            startSpin();
        }

        @Override
        public void begin() {
            // do nothing
        }

        /**
         * end drops to SlideDownState at the top and cancel (below) to SlideUpState at the bottom;
         * both first remove the pending spin tick so the old angle stops advancing.
         */
        @Override
        public void end() {
            removeCallbacks(spinRunnable);
            stateHolder.setState(new SlideDownState(stateHolder));
            invalidate();
        }

        @Override
        public int getStateId() {
            return 3;
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.save();
            shadow.setBounds(trackRect);
            shadow.draw(canvas); // 绘制阴影
            watch.setBounds(buttonRect); // 接着绘制可滑动的按钮
            watch.draw(canvas);
            canvas.restore();

            canvas.save();
            // The pivot is the centre of the top-left icon rectangle; a 40 by 40 icon turns around
            // (20, 20).
            canvas.rotate(angle, loadingWidth / 2.0f, loadingHeight / 2.0f);
            spinner.setBounds(loadingRect); // 绘制loading图标
            spinner.draw(canvas);
            // Each draw schedules the next tick, so the spin goes on only while this state keeps
            // being drawn.
            postSpin();
            canvas.restore();
        }

        @Override
        public void cancel() {
            removeCallbacks(spinRunnable);
            stateHolder.setState(new SlideUpState(stateHolder));
            invalidate();
        }

        @Override
        public Rect getButtonRect() {
            return buttonRect;
        }

        public void startSpin() {
            // The listener is posted rather than called because this runs inside the constructor,
            // before the new object has been installed as current; once it runs, getStateNumber
            // normally returns 3.
            postSpin();
            post(new Runnable() {
                @Override
                public void run() {
                    if (loadingListener != null) {
                        loadingListener.onLoadingFinished(HomeConnSwitcher.this);
                    }
                }
            });
        }

        private Runnable spinRunnable = new Runnable() {
            @Override
            public void run() {
                // With the default speed this adds 40 degrees per tick, and values above 360 lose
                // one turn, so 360 + 40 = 400 becomes 40.
                angle += (rotationSpeed * 100);
                if (angle > 360) {
                    angle -= 360;
                }
                invalidate();
            }
        };

        private void postSpin() {
            // Removing first keeps at most one tick pending even though every draw calls this, so
            // extra redraws do not speed up the spin.
            removeCallbacks(spinRunnable);
            postDelayed(spinRunnable, 100);
        }
    } // end of RotatingState State

    /**
     * 建立LoadingState状态 on_loading状态，按钮在最下端，loading图标在左下角转动。
     * 在SlideDownState之后进入
     */
    public class LoadingState implements State {
        private boolean animating; // 当前动画是否在执行的标志
        private float angle; // loading图片的当前转动角度
        private int duration; // 完成动画的总时长
        private long startTime; // 动画开始时间
        private long lastTime; // 上一次刷动画时间
        private int frameDelay; // 每一动画帧刷新的间隔
        private float step; // 每一动画帧Drawable所移动的头部像素步距
        private Drawable shadow; // 阴影部分图片
        private Drawable watch; // 可移动的监视部分
        private Drawable spinner; // 转动的loading图片
        private Rect buttonRect; // 可移动部分的当前位置坐标

        private Rect loadingRect; // loading图片的当前位置坐标
        private boolean spinning = true; // whether the loading icon keeps turning

        public LoadingState(StateHolder holder) {
            animating = false;
            angle = 0.0f;
            duration = 200;
            startTime = -1L;
            lastTime = -1L;
            frameDelay = 20;
            // 赋值每一动画帧所应该移动的像素步距
            step = (viewHeight - watchHeight) * 1.0f / duration;
            shadow = checkedShadow;
            watch = watchDrawable;
            spinner = loadingDrawable;
            // Watch and icon both start at the bottom; begin slides the watch up while the icon
            // keeps turning.
            buttonRect = createButtonRect(1);
            loadingRect = createLoadingRect(1);

            startSpin();
        }

        private void startAnimation() {
            animating = true;
            postDelayed(frameRunnable, frameDelay);
        }

        @Override
        public void begin() {
            startAnimation();
        }

        @Override
        public void end() {
            // The state stays 4, but the icon freezes at its current angle because draw no longer
            // reschedules the tick.
            spinning = false;
            removeCallbacks(spinRunnable);
            invalidate();
        }

        private Runnable frameRunnable = new Runnable() {
            @Override
            public void run() {
                if (stateHolder.currentState != LoadingState.this) {
                    return;
                }
                invalidate();
                postDelayed(frameRunnable, frameDelay);
            }
        };

        @Override
        public int getStateId() {
            return 4;
        }

        @Override
        public void draw(Canvas canvas) {
            if (animating) {
                lastTime = System.currentTimeMillis();
                if (startTime == -1) {
                    startTime = lastTime;
                }
                long frameTime = lastTime - startTime;
                startTime = lastTime;

                buttonRect.top -= (frameTime * step * 1.0f);
                if (buttonRect.top < 0) {
                    buttonRect.top = 0;
                }
                Logger.logInfo("switcher", "On:startAnimation: mStep: " + step + ", buttonRect: "
                        + buttonRect);
                buttonRect.bottom = buttonRect.top + watchHeight;
            }
            canvas.save();
            shadow.setBounds(trackRect);
            shadow.draw(canvas); // 绘制阴影
            watch.setBounds(buttonRect); // 接着绘制可滑动的按钮
            watch.draw(canvas);
            canvas.restore();

            canvas.save();
            // The pivot is the centre of the bottom-left icon rectangle: x at loadingWidth / 2 and
            // y at viewHeight - loadingHeight / 2.
            canvas.rotate(angle, loadingWidth / 2.0f, viewHeight - loadingHeight / 2.0f);
            spinner.setBounds(loadingRect); // 绘制loading图标
            spinner.draw(canvas);
            if (spinning) {
                postSpin();
            }
            canvas.restore();

            // Sliding all the way up turns this state into RotatingState, which posts the listener
            // callback again.
            if (buttonRect.top == 0 && animating) {
                // 至此说明该状态已经到顶了
                removeCallbacks(frameRunnable);
                animating = false;
                stateHolder.setState(new RotatingState(stateHolder));
                invalidate();
            }
        }

        @Override
        public void cancel() {
            removeCallbacks(spinRunnable);
            // cancel replaces this state with the blinking WarningState at the bottom.
            stateHolder.setState(new WarningState(stateHolder));
            invalidate();
        }

        @Override
        public Rect getButtonRect() {
            return buttonRect;
        }

        public void startSpin() {
            // Posted for the same reason as in RotatingState; here the listener normally sees
            // state 4.
            postSpin();
            post(new Runnable() {
                @Override
                public void run() {
                    if (loadingListener != null) {
                        loadingListener.onLoadingFinished(HomeConnSwitcher.this);
                    }
                }
            });
        }

        private Runnable spinRunnable = new Runnable() {
            @Override
            public void run() {
                angle += (rotationSpeed * 100);
                if (angle > 360) {
                    angle -= 360;
                }
                invalidate();
            }
        };

        private void postSpin() {
            removeCallbacks(spinRunnable);
            postDelayed(spinRunnable, 100);
        }
    } // end of LoadingState

    /**
     * 建立SpinState状态 warning loading状态，按钮在最下端，loading图标在左下角转动。
     * 取消时进入WarningState
     *
     */
    public class SpinState implements State {
        private boolean animating; // 当前动画是否在执行的标志
        private float angle; // loading图片的当前转动角度
        private int duration; // 完成动画的总时长
        private long startTime; // 动画开始时间
        private long lastTime; // 上一次刷动画时间
        private int frameDelay; // 每一动画帧刷新的间隔
        private float step; // 每一动画帧Drawable所移动的头部像素步距
        private Drawable shadow; // 阴影部分图片
        private Drawable watch; // 可移动的监视部分
        private Drawable spinner; // 转动的loading图片
        private Rect buttonRect; // 可移动部分的当前位置坐标
        private Rect loadingRect; // loading图片的当前位置坐标
        private boolean spinning = true; // whether the loading icon keeps turning

        public SpinState(StateHolder holder) {
            animating = false;
            angle = 0.0f;
            duration = 200;
            startTime = -1L;
            lastTime = -1L;
            frameDelay = 20;
            // 赋值每一动画帧所应该移动的像素步距
            step = (viewHeight - watchHeight) * 1.0f / duration;
            shadow = checkedShadow;
            watch = watchDrawable;
            spinner = loadingDrawable;
            buttonRect = createButtonRect(1);
            loadingRect = createLoadingRect(1);

            startSpin();
        }

        @Override
        public void begin() {
            startAnimation();
        }

        @Override
        public int getStateId() {
            return 7;
        }

        private void startAnimation() {
            animating = true;
            postDelayed(frameRunnable, frameDelay);
        }

        public void startSpin() {
            // Only the spin is started; unlike the two other loading states, no listener callback
            // is posted, and the state reports id 7.
            postSpin();
        }

        @Override
        public void draw(Canvas canvas) {
            if (animating) {
                lastTime = System.currentTimeMillis();
                if (startTime == -1) {
                    startTime = lastTime;
                }
                long frameTime = lastTime - startTime;
                startTime = lastTime;

                buttonRect.top -= (frameTime * step * 1.0f);
                if (buttonRect.top < 0) {
                    buttonRect.top = 0;
                }
                Logger.logInfo("switcher", "On:startAnimation: mStep: " + step + ", buttonRect: "
                        + buttonRect);
                buttonRect.bottom = buttonRect.top + watchHeight;
            }
            canvas.save();
            shadow.setBounds(trackRect);
            shadow.draw(canvas); // 绘制阴影
            watch.setBounds(buttonRect); // 接着绘制可滑动的按钮
            watch.draw(canvas);
            canvas.restore();

            canvas.save();
            // Same bottom-left pivot as LoadingState.
            canvas.rotate(angle, loadingWidth / 2.0f, viewHeight - loadingHeight / 2.0f);
            spinner.setBounds(loadingRect); // 绘制loading图标
            spinner.draw(canvas);
            if (spinning) {
                postSpin();
            }
            canvas.restore();

            if (buttonRect.top == 0 && animating) {
                // 至此说明该状态已经到顶了
                removeCallbacks(frameRunnable);
                animating = false;
                // Reaching the top hands over to RotatingState, whose constructor does post the
                // listener callback.
                stateHolder.setState(new RotatingState(stateHolder));
                invalidate();
            }
        }

        private Runnable spinRunnable = new Runnable() {
            @Override
            public void run() {
                angle += (rotationSpeed * 100);
                if (angle > 360) {
                    angle -= 360;
                }
                invalidate();
            }
        };

        private void postSpin() {
            removeCallbacks(spinRunnable);
            postDelayed(spinRunnable, 100);
        }

        private Runnable frameRunnable = new Runnable() {
            @Override
            public void run() {
                if (stateHolder.currentState != SpinState.this) {
                    return;
                }
                invalidate();
                postDelayed(frameRunnable, frameDelay);
            }
        };

        @Override
        public void end() {
            // Freezes the icon at its current angle while the state stays 7.
            spinning = false;
            removeCallbacks(spinRunnable);
            invalidate();
        }

        @Override
        public void cancel() {
            removeCallbacks(spinRunnable);
            // cancel switches to the blinking WarningState.
            stateHolder.setState(new WarningState(stateHolder));
            invalidate();
        }

        @Override
        public Rect getButtonRect() {
            return buttonRect;
        }
    }

    /**
     * 建立WarningState状态 按钮在最下端，warning标志闪烁。
     * 900毫秒后自动进入SlideDownState
     *
     */
    public class WarningState implements State {
        private Drawable shadow; // 阴影部分图片
        private Drawable watch; // 可移动的监视部分
        private Drawable warning; // warning的状态标志
        private Rect buttonRect; // 可移动部分的当前位置坐标
        private Rect loadingRect; // loading图片的当前位置坐标

        /**
         * Flipped on every draw: when true the icon is drawn and then hidden for the next draw, so
         * visibility alternates with each redraw rather than with time.
         */
        private boolean blinkOn = true;

        public WarningState(StateHolder holder) {
            shadow = checkedShadow;
            watch = watchDrawable;
            warning = warningDrawable; // init warnings drawable
            buttonRect = createButtonRect(1);
            loadingRect = createLoadingRect(1);

            // The blink starts in the constructor; begin, end and cancel do nothing, so only the
            // 900 ms timer or an explicit state change leaves this state.
            startBlink();
        }

        @Override
        public void begin() {
        }

        @Override
        public void end() {
        }

        private Runnable finishRunnable = new Runnable() {
            @Override
            public void run() {
                // If another state was installed within the 900 ms, the timer does nothing.
                if (stateHolder.currentState != WarningState.this) {
                    return;
                }
                removeCallbacks(invalidateRunnable);
                // After the blink the switch returns to SlideDownState at the top (state 2).
                stateHolder.setState(new SlideDownState(stateHolder));
                invalidate();
            }
        };

        private Runnable invalidateRunnable = new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        };

        @Override
        public int getStateId() {
            return 5;
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.save();
            shadow.setBounds(trackRect);
            shadow.draw(canvas); // 绘制阴影
            watch.setBounds(buttonRect); // 接着绘制可滑动的按钮
            watch.draw(canvas);
            canvas.restore();

            canvas.save();
            if (blinkOn) {
                warning.setBounds(loadingRect); // 绘制warning图标
                warning.draw(canvas);
                blinkOn = false;
            } else {
                blinkOn = true;
            }
            canvas.restore();
        }

        public void startBlink() {
            removeCallbacks(invalidateRunnable);
            // With no other redraws, the redraw made when this state is installed shows the icon,
            // the 300 ms redraw hides it, the 600 ms redraw shows it again, and at 900 ms the
            // state is left, which gives two flashes.
            postDelayed(invalidateRunnable, 300);
            postDelayed(invalidateRunnable, 600);
            postDelayed(finishRunnable, 900);
        }

        @Override
        public void cancel() {
        }

        @Override
        public Rect getButtonRect() {
            // Returns null instead of the drawn rectangle, so callers of getButtonRect get no
            // watch position while a warning is shown.
            return null;
        }
    }

}
