package com.baidu.wear.wallet.api;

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

import com.baidu.wear.common.util.Logger;
import com.baidu.wear.resources.ids.ResourceIds;

/**
 * The switch is drawn by one of four states held in StateHolder. States 1 and 2 slide the button
 * to the opposite edge when a touch is released. At that edge they become loading state 3 or 4,
 * which spins the loading icon and calls the LoadingListener.
 */
public class RouterSwitcher extends CompoundButton {

    public interface LoadingListener {
        public void onLoading(RouterSwitcher switcher);
    }

    private int width;

    private int height;

    private int buttonWidth;

    private int buttonHeight;

    private int loadingWidth;

    private int loadingHeight;

    /** Holds the current switcher state */
    private StateHolder stateHolder;

    /** Scroll button Drawable */
    private Drawable buttonDrawable;

    /** Open background Drawable */
    private Drawable onBgDrawable;

    /** Off background Drawable */
    private Drawable offBgDrawable;

    /** Open switch flag Drawable */
    private Drawable onDrawable;

    /** Off switch flag Drawable */
    private Drawable offDrawable;

    /** Switcher button rect while dragging */
    private Rect switchRect;

    /** The loading icon {@link Drawable}. */
    private Drawable loadingDrawable;

    /** Rotation speed of the loading icon */
    private float loadingSpeed = 0.4f;

    /**
     * Read only by initDrawables, so the view starts in state 2, off, as an unchecked view is.
     */
    private int stateNumber = 2;

    private Rect bounds = new Rect();

    private float dragStartX, dragStartY;

    /**
     * Starts with no drag in progress, so the first ACTION_DOWN can begin a drag.
     */
    private int dragState = 2;

    /** on touch state */
    private static final int UDSWITCHER_STATE_ON_TOUCH = 0;

    /** on move state */
    private static final int UDSWITCHER_STATE_ON_MOVE = 1;

    /** no drag in progress */
    private static final int UDSWITCHER_STATE_ON_DELAY = 2;

    /** Switched on, button on the right. */
    private static final int UDSWITCHER_STATE_NUMBER_1 = 1;

    /** Switched off, button on the left. */
    private static final int UDSWITCHER_STATE_NUMBER_2 = 2;

    /** Loading on the open background, button on the left. */
    private static final int UDSWITCHER_STATE_NUMBER_3 = 3;

    /** Loading on the off background, button on the right. */
    private static final int UDSWITCHER_STATE_NUMBER_4 = 4;

    /** Default listener: toggles the checked state and animates back */
    private LoadingListener loadingListener = new LoadingListener() {
        @Override
        public void onLoading(RouterSwitcher switcher) {
            int stateNumber = switcher.getStateNumber();
            // toggle() goes through the overridden setChecked, which replaces the loading state
            // with sliding state 1 or 2. animateCheck then calls onSwitchOn on that sliding state,
            // which does nothing.
            if (stateNumber == UDSWITCHER_STATE_NUMBER_4 || stateNumber == UDSWITCHER_STATE_NUMBER_3) {
                switcher.toggle();
            }
            RouterSwitcher.this.animateCheck(true);
        }
    };

    /**
     * Set the load listener
     * 
     * @param loadingListener
     */
    public void setOnLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    /**
     * Gets the loading listener.
     * 
     * @return loadingListener
     */
    public LoadingListener getLoadingListener() {
        return loadingListener;
    }

    /**
     * Instantiates a new router switcher.
     * 
     * @param context
     *            the context
     */
    public RouterSwitcher(Context context) {
        super(context);
        initDrawables();
    }

    public RouterSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    public RouterSwitcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawables();
    }

    /**
     * Initialize the state holder and the drawable objects.
     */
    private void initDrawables() {
        this.stateHolder = new StateHolder();
        Resources resources = this.getResources();
        // Resources.getDrawable(int) is deprecated from API 22 but still returns the drawable.
        this.buttonDrawable = resources.getDrawable(ResourceIds.DrawableIds.switcher_button);
        this.offBgDrawable = resources.getDrawable(ResourceIds.DrawableIds.switcher_off_bg);
        this.offDrawable = resources.getDrawable(ResourceIds.DrawableIds.switcher_off);
        this.onBgDrawable = resources.getDrawable(ResourceIds.DrawableIds.switcher_on_bg);
        this.onDrawable = resources.getDrawable(ResourceIds.DrawableIds.switcher_on);
        this.loadingDrawable = resources.getDrawable(ResourceIds.DrawableIds.switcher_loading);
        // View and drag limits come from the on-background size. onMeasure reports exactly this
        // size, whatever the layout asks for.
        this.width = this.onBgDrawable.getIntrinsicWidth();
        this.height = this.onBgDrawable.getIntrinsicHeight();
        buttonWidth = this.buttonDrawable.getIntrinsicWidth();
        buttonHeight = this.buttonDrawable.getIntrinsicHeight();
        loadingWidth = this.loadingDrawable.getIntrinsicWidth();
        loadingHeight = this.loadingDrawable.getIntrinsicHeight();
        // Must come after the sizes above. Each state computes its rects and step from width and
        // the drawable sizes when it is constructed.
        switchState(this.stateNumber, this.stateHolder);
    }

    /**
     * Animate check.
     * 
     * @param n
     *            true to switch on, false to switch off
     */
    public void animateCheck(boolean n) {
        if (n) {
            this.stateHolder.onSwitchOn();
        } else {
            this.stateHolder.onSwitchOff();
        }
    }

    /**
     * Switch to the state with the given number.
     * 
     * @param stateNumber
     *            the state number
     * @param holder
     *            the state holder
     */
    private SwitcherState switchState(int stateNumber, StateHolder holder) {
        // An unknown number leaves newState null and installs it in the holder, so the next touch
        // or draw fails.
        SwitcherState newState = null;
        switch (stateNumber) {
        case UDSWITCHER_STATE_NUMBER_1:
            newState = new SlidingLeftState(holder);
            break;
        case UDSWITCHER_STATE_NUMBER_2:
            newState = new SlidingRightState(holder);
            break;
        case UDSWITCHER_STATE_NUMBER_3:
            newState = new LoadingRightState(holder);
            break;
        case UDSWITCHER_STATE_NUMBER_4:
            newState = new LoadingLeftState(holder);
            break;
        default:
            break;
        }
        holder.setState(newState);
        // postInvalidate rather than invalidate, because setStateNumber and setChecked may be
        // called off the UI thread.
        this.postInvalidate();
        return newState;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action;
        int sdkVersion = Build.VERSION.SDK_INT;
        int viewStateNumber = getStateNumber();
        Logger.logDebug("switcher", "onTouchEvent stateNumber:" + viewStateNumber);
        // Touches are ignored while loading (states 3 and 4), but the method still returns true
        // below and consumes them.
        if (viewStateNumber != UDSWITCHER_STATE_NUMBER_3 && viewStateNumber != UDSWITCHER_STATE_NUMBER_4) {
            action = event.getActionMasked();
            // On API levels below 8 the raw action is used instead of the masked one.
            if (sdkVersion < 8) {
                action = event.getAction();
            }
            switch (action) {
            // Touch events
            case MotionEvent.ACTION_DOWN:
                if (this.dragState == UDSWITCHER_STATE_ON_DELAY) {
                    float x = event.getX(), y = event.getY();
                    // This is the state's own Rect, not a copy. MOVE edits it in place, and the
                    // state's draw uses the new position.
                    this.switchRect = this.stateHolder.getButtonRect();// Gets
                                                                       // the
                                                                       // scroll
                                                                       // button
                                                                       // area
                    RectF buttonRect = new RectF(this.switchRect);
                    // A drag starts only when the press lands on the button.
                    if (buttonRect.contains(x, y)) {
                        this.dragStartX = x;
                        this.dragStartY = y;
                        this.dragState = UDSWITCHER_STATE_ON_TOUCH;
                    }
                    Logger.logDebug("switcher", "DOWN: button Rect: " + buttonRect + ", (" + x + "," + y
                            + ") " + "dragState: " + this.dragState);

                }
                break;

            // Move events
            case MotionEvent.ACTION_MOVE:
                if (this.dragState == UDSWITCHER_STATE_ON_TOUCH || this.dragState == UDSWITCHER_STATE_ON_MOVE) {
                    this.dragState = UDSWITCHER_STATE_ON_MOVE;
                    float x = event.getX();
                    // Delta from the previous MOVE event, not from the press. dragStartX is
                    // advanced every event.
                    float deltaX = x - this.dragStartX;// The displacement
                                                       // distance from the
                                                       // starting point for
                                                       // each move
                    this.dragStartX = x;
                    // int += float truncates toward zero. With left 10 and deltaX 2.7, left
                    // becomes 12.
                    this.switchRect.left += deltaX;// The current position
                    this.switchRect.right = switchRect.left + this.buttonWidth;

                    // Keeps the button inside [0, width]. With width 100 and buttonWidth 40, left
                    // 70 gives right 110, which is clamped to right 100 and left 60.
                    if (this.switchRect.left < 0) {
                        this.switchRect.left = 0;
                        this.switchRect.right = switchRect.left + this.buttonWidth;
                    }
                    // The right corner of the region
                    if (this.switchRect.right > this.width) {
                        this.switchRect.right = this.width;
                        this.switchRect.left = this.switchRect.right - this.buttonWidth;
                    }
                    Logger.logDebug("switcher", "MOVE: deltaX: " + deltaX + ", x: " + x + ", dragStartX: "
                            + this.dragStartX + ", SwitcherButtongRect: " + this.switchRect);
                    // redraw all View
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.dragState == UDSWITCHER_STATE_ON_MOVE) {
                    this.dragState = UDSWITCHER_STATE_ON_DELAY;
                    float x = event.getX(), y = event.getY();
                    // Release after a drag starts the current sliding state's animation from
                    // wherever the button was dragged.
                    this.stateHolder.onTouchDown();
                    Logger.logDebug("switcher", "ACTION_UP: x: " + x + ", y: " + y);
                    return true;
                }
                if (this.dragState == UDSWITCHER_STATE_ON_TOUCH) {
                    // A tap on the button without moving also starts the animation.
                    this.dragState = UDSWITCHER_STATE_ON_DELAY;
                    this.stateHolder.onTouchDown();
                }
                break;

            default:
                break;
            }
        }
        // Always true, so the view keeps receiving the later events of every gesture, even one
        // that began off the button.
        return true;
    }

    /**
     * Switch to the given state number.
     * 
     * @param stateNumber
     *            the new state number
     */
    public void setStateNumber(int stateNumber) {
        switchState(stateNumber, this.stateHolder);
    }

    /**
     * Set the checked state of the switch button
     * 
     * @param n
     *            true/false
     */
    @Override
    public void setChecked(boolean n) {
        if (this.stateHolder != null) {
            // The superclass constructor may call setChecked before initDrawables has created
            // stateHolder. The null check skips the state switch then.
            int sn = n ? UDSWITCHER_STATE_NUMBER_1 : UDSWITCHER_STATE_NUMBER_2;
            switchState(sn, this.stateHolder);
        }
        super.setChecked(n);
    }

    public void setCheckedState(boolean n) {
        this.setChecked(n);
    }

    /**
     * Get State Number
     * 
     * @return int
     */
    public int getStateNumber() {
        return this.stateHolder.getStateNumber4();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(this.width, this.height);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Both expressions are 0. bounds covers the view in its own coordinates, from (0, 0) to
        // its laid-out size.
        this.bounds.left = UDSWITCHER_STATE_NUMBER_1 - UDSWITCHER_STATE_NUMBER_1;
        this.bounds.right = right - left;
        this.bounds.top = UDSWITCHER_STATE_NUMBER_1 - UDSWITCHER_STATE_NUMBER_1;
        this.bounds.bottom = bottom - top;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        this.stateHolder.draw(canvas);
        canvas.restore();
    }

    /**
     * direction reuses the drag constants: ON_TOUCH puts the rect at the left edge, ON_MOVE at the
     * right. Any other value returns an empty rect. With width 100 and buttonWidth 40, the
     * right-edge rect spans 60 to 100.
     */
    private Rect buildButtonRect(int direction) {
        Rect buttonRect = new Rect();
        // Button at the left edge
        if (direction == UDSWITCHER_STATE_ON_TOUCH) {
            buttonRect.left = UDSWITCHER_STATE_NUMBER_1 - UDSWITCHER_STATE_NUMBER_1;
            buttonRect.right = buttonRect.left + this.buttonWidth;
            buttonRect.top = UDSWITCHER_STATE_NUMBER_1 - UDSWITCHER_STATE_NUMBER_1;
            buttonRect.bottom = buttonRect.top + this.buttonHeight;
        }
        // Button at the right edge
        else if (direction == UDSWITCHER_STATE_ON_MOVE) {
            buttonRect.left = this.width - this.buttonWidth;
            buttonRect.right = this.width;
            buttonRect.top = UDSWITCHER_STATE_NUMBER_1 - UDSWITCHER_STATE_NUMBER_1;
            buttonRect.bottom = buttonRect.top + this.buttonHeight;
        }
        return buttonRect;
    }

    /**
     * Same direction rule as buildButtonRect, sized by the loading icon.
     */
    private Rect buildLoadingRect(int direction) {
        Rect buttonRect = new Rect();
        // Loading icon at the left edge
        if (direction == UDSWITCHER_STATE_ON_TOUCH) {
            buttonRect.left = UDSWITCHER_STATE_NUMBER_1 - UDSWITCHER_STATE_NUMBER_1;
            buttonRect.right = buttonRect.left + this.loadingWidth;
            buttonRect.top = UDSWITCHER_STATE_NUMBER_1 - UDSWITCHER_STATE_NUMBER_1;
            buttonRect.bottom = buttonRect.top + this.loadingHeight;
        }
        // Loading icon at the right edge
        else if (direction == UDSWITCHER_STATE_ON_MOVE) {
            buttonRect.left = this.width - this.loadingWidth;
            buttonRect.right = width;
            buttonRect.top = UDSWITCHER_STATE_NUMBER_1 - UDSWITCHER_STATE_NUMBER_1;
            buttonRect.bottom = buttonRect.top + this.loadingHeight;
        }
        return buttonRect;
    }

    /**
     * The Interface SwitcherState.
     * 
     */
    public interface SwitcherState {

        /**
         * On touch down.
         */
        public void onTouchDown();

        /**
         * On switch on.
         */
        public void onSwitchOn();

        /**
         * On switch off.
         */
        public void onSwitchOff();

        /**
         * Gets the switching flag.
         * 
         * @return int
         */
        public int getStateNumber4();

        /**
         * Draw.
         * 
         * @param canvas
         *            the canvas
         */
        public void draw(Canvas canvas);

        /**
         * Gets the button rect.
         * 
         * @return Rect
         */
        public Rect getButtonRect();
    }

    /**
     * The Class StateHolder.
     * 
     */
    private class StateHolder {
        /** The state. */
        private SwitcherState state;

        /**
         * Sets the state.
         * 
         * @param state
         *            the new state
         */
        public void setState(SwitcherState state) {
            this.state = state;
        }

        /**
         * Instantiates a new state holder.
         */
        public StateHolder() {
            // Built before initDrawables has read any sizes, so this first state's rects have zero
            // size. initDrawables replaces it through switchState.
            this.state = new SlidingLeftState(this);
        }

        /**
         * on touch down
         */
        public void onTouchDown() {
            this.state.onTouchDown();
        }

        /**
         * on switch on
         */
        public void onSwitchOn() {
            this.state.onSwitchOn();
        }

        /**
         * on switch off
         */
        public void onSwitchOff() {
            this.state.onSwitchOff();
        }

        /**
         * get switching flag of the current state
         */
        public int getStateNumber4() {
            return this.state.getStateNumber4();
        }

        /**
         * draw
         * 
         * @param canvas
         */
        void draw(Canvas canvas) {
            this.state.draw(canvas);
        }

        /**
         * Get button rect
         * 
         * @return Rect
         */
        public Rect getButtonRect() {
            return this.state.getButtonRect();
        }
    }

    /**
     * The Class SlidingLeftState.
     * 
     */
    public class SlidingLeftState implements SwitcherState {

        /** The animating. */
        private boolean animating;

        /** The duration. */
        private int duration = 200;

        /** The start time. */
        private long startTime = -1;

        /** The current time. */
        private long currentTime = -1;

        /** The frame delay. */
        private int frameDelay = 20;

        // Open the background image
        /** The on drawable. */
        private Drawable onDrawable = RouterSwitcher.this.onDrawable;

        // Shift button image
        /** The button drawable. */
        private Drawable buttonDrawable = RouterSwitcher.this.buttonDrawable;

        // Sliding button area
        /** The button rect. */
        private Rect buttonRect = RouterSwitcher.this.buildButtonRect(UDSWITCHER_STATE_ON_MOVE);

        // Per switch step length
        /** The step. */
        private float step = ((float) (RouterSwitcher.this.width - RouterSwitcher.this.buttonWidth) * 1.0f)
                / this.duration;

        /** The frame runnable. */
        private Runnable frameRunnable = new Runnable() {
            /**
             * Redraw and schedule the next frame
             */
            public void run() {
                // Force the re-rendering of UI
                RouterSwitcher.this.invalidate();
                // Delay after this thread again, thereby creating animation
                // effects
                RouterSwitcher.this.postDelayed(frameRunnable, frameDelay);
            }
        };

        /**
         * Instantiates a new sliding left state.
         * 
         * @param holder
         *            the holder
         */
        public SlidingLeftState(StateHolder holder) {
        }

        /**
         * Start animation.
         */
        private void startAnimation() {
            this.animating = true;
            // frameRunnable reposts itself every frameDelay ms until draw removes it at the left
            // edge.
            RouterSwitcher.this.postDelayed(frameRunnable, frameDelay);
        }

        /**
         * Called when touch down.
         */
        public void onTouchDown() {
            startAnimation();
        }

        /**
         * On switch on.
         */
        public void onSwitchOn() {
        }

        /**
         * On switch off.
         */
        public void onSwitchOff() {
        }

        /**
         * Gets the switching flag.
         * 
         * @return the stats image flag
         */
        public int getStateNumber4() {
            // Reports 1 while the button slides left toward the loading state.
            return UDSWITCHER_STATE_NUMBER_1;
        }

        /**
         * Draw.
         * 
         * @param canvas
         *            the canvas
         */
        @Override
        public void draw(Canvas canvas) {
            if (this.animating) {
                this.currentTime = System.currentTimeMillis();
                if (this.startTime == -1) {
                    // At the beginning
                    this.startTime = this.currentTime;
                }
                // Walking through the time
                long delta = this.currentTime - this.startTime;
                // Moves startTime forward each frame, so delta is the time since the previous
                // frame. The first frame's delta is 0.
                this.startTime = this.currentTime;

                // The position of current
                this.buttonRect.left -= delta * this.step * 1.0f;
                // The left side a judgment
                if (this.buttonRect.left < UDSWITCHER_STATE_NUMBER_1 - UDSWITCHER_STATE_NUMBER_1) {
                    this.buttonRect.left = UDSWITCHER_STATE_NUMBER_1 - UDSWITCHER_STATE_NUMBER_1;
                }
                Logger.logInfo("switcher", "On:startAnimation: mStep: " + this.step + ", buttonRect: "
                        + this.buttonRect);
                this.buttonRect.right = this.buttonRect.left + RouterSwitcher.this.buttonWidth;
            }
            canvas.save();
            this.onDrawable.setBounds(RouterSwitcher.this.bounds);
            this.onDrawable.draw(canvas);
            this.buttonDrawable.setBounds(this.buttonRect);
            this.buttonDrawable.draw(canvas);
            canvas.restore();

            int rectLeft = this.buttonRect.left;
            // Reaching the left edge ends the slide. The repost loop must be removed here, or it
            // would keep invalidating after the state changes.
            if (rectLeft == UDSWITCHER_STATE_NUMBER_1 - UDSWITCHER_STATE_NUMBER_1 && this.animating) {
                // Out of thread
                RouterSwitcher.this.removeCallbacks(frameRunnable);
                this.animating = false;

                // Becomes state 3 with the button at the left, on the open background.
                RouterSwitcher.this.stateHolder.setState(new LoadingRightState(
                        RouterSwitcher.this.stateHolder));
                // Redraw
                RouterSwitcher.this.invalidate();
            }
        }

        /**
         * Gets the button rect.
         * 
         * @return the button rect
         */
        public Rect getButtonRect() {
            return this.buttonRect;
        }
    }

    /**
     * The Class SlidingRightState.
     * 
     */
    public class SlidingRightState implements SwitcherState {

        /** The animating. */
        private boolean animating;

        /** The duration. */
        private int duration = 200;

        /** The start time. */
        private long startTime = -1;

        /** The current time. */
        private long currentTime = -1;

        /** doFrame delay */
        private int frameDelay = 20;

        // Close background
        /** The off drawable. */
        private Drawable offDrawable = RouterSwitcher.this.offDrawable;

        // Button image
        /** The button drawable. */
        private Drawable buttonDrawable = RouterSwitcher.this.buttonDrawable;

        // Sliding region
        /** The button rect. */
        private Rect buttonRect = RouterSwitcher.this.buildButtonRect(UDSWITCHER_STATE_ON_TOUCH);

        // Walk to the length of stepwise the
        /** The step. */
        private float step = ((float) (RouterSwitcher.this.width - RouterSwitcher.this.buttonWidth) * 1.0f)
                / this.duration;

        /** The frame runnable. */
        private Runnable frameRunnable = new Runnable() {
            /**
             * Redraw and schedule the next frame
             */
            public void run() {
                // Re-render
                RouterSwitcher.this.invalidate();
                // Delay after this thread again, thereby creating animation
                // effects
                RouterSwitcher.this.postDelayed(frameRunnable, frameDelay);
            }
        };

        /**
         * Instantiates a new sliding Right state.
         * 
         * @param holder
         *            the holder
         */
        public SlidingRightState(StateHolder holder) {
        }

        /**
         * called when touch down
         */
        public void onTouchDown() {
            startAnimation();
        }

        /**
         * start running state
         */
        private void startAnimation() {
            this.animating = true;
            RouterSwitcher.this.postDelayed(frameRunnable, frameDelay);
        }

        /**
         * on switch on
         */
        public void onSwitchOn() {
        }

        /**
         * on switch off
         */
        public void onSwitchOff() {
        }

        /**
         * Get switch number
         * 
         * @return number
         */
        public int getStateNumber4() {
            // Reports 2 while the button slides right toward the loading state.
            return UDSWITCHER_STATE_NUMBER_2;
        }

        /**
         * Draw.
         * 
         * @param canvas
         *            the canvas
         */
        @Override
        public void draw(Canvas canvas) {
            if (this.animating) {
                this.currentTime = System.currentTimeMillis();
                if (this.startTime == -1) {
                    // At the beginning
                    this.startTime = this.currentTime;
                }
                // Walking through the time
                long delta = this.currentTime - this.startTime;
                // Same per-frame delta as SlidingLeftState. Here the right edge grows toward
                // width.
                this.startTime = this.currentTime;
                // Current position
                this.buttonRect.right += delta * this.step * 1.0f;
                // Right judgment
                if (this.buttonRect.right > RouterSwitcher.this.width) {
                    this.buttonRect.right = RouterSwitcher.this.width;
                }
                Logger.logInfo("switcher", "On:startAnimation: mStep: " + this.step + ", buttonRect: "
                        + this.buttonRect);
                this.buttonRect.left = this.buttonRect.right - RouterSwitcher.this.buttonWidth;
            }
            canvas.save();
            this.offDrawable.setBounds(RouterSwitcher.this.bounds);
            this.offDrawable.draw(canvas);
            this.buttonDrawable.setBounds(this.buttonRect);
            this.buttonDrawable.draw(canvas);
            canvas.restore();
            int rectRight = this.buttonRect.right;
            // Reaching the right edge ends the slide. The repost loop is removed, and the state
            // becomes 4 with the button at the right.
            if (rectRight == RouterSwitcher.this.width && this.animating) {
                // Out of thread
                RouterSwitcher.this.removeCallbacks(frameRunnable);
                this.animating = false;

                RouterSwitcher.this.stateHolder.setState(new LoadingLeftState(
                        RouterSwitcher.this.stateHolder));
                // Redraw
                RouterSwitcher.this.invalidate();
            }
        }

        /**
         * Get button rect
         * 
         * @return Rect
         */
        public Rect getButtonRect() {
            return this.buttonRect;
        }
    }

    /**
     * The Class LoadingRightState.
     * 
     */
    public class LoadingRightState implements SwitcherState {

        /** The angle. */
        private float angle = 0.0f;

        /** Open background */
        private Drawable onBgDrawable = RouterSwitcher.this.onBgDrawable;

        /** The button drawable. */
        private Drawable buttonDrawable = RouterSwitcher.this.buttonDrawable;

        /** The loading Drawable. */
        private Drawable loadingDrawable = RouterSwitcher.this.loadingDrawable;

        /** Shift button scale */
        private Rect buttonRect = RouterSwitcher.this.buildButtonRect(UDSWITCHER_STATE_ON_TOUCH);

        /** Loading Rect */
        private Rect loadingRect = RouterSwitcher.this.buildLoadingRect(UDSWITCHER_STATE_ON_MOVE);

        /** Update rotation interval */
        private Runnable rotationRunnable = new Runnable() {
            /**
             * Advance the rotation angle and redraw
             */
            public void run() {
                // 100 * 0.4 = 40 degrees per tick. One tick runs per 100 ms, which is 400 degrees
                // a second, wrapped back below 360.
                LoadingRightState.this.angle += 100.0f * RouterSwitcher.this.loadingSpeed;
                if (LoadingRightState.this.angle > 360.0f) {
                    LoadingRightState.this.angle -= 360.0f;
                }
                RouterSwitcher.this.invalidate();
            }
        };

        /**
         * Instantiates a new loading state.
         * 
         * @param holder
         *            the holder
         */
        public LoadingRightState(StateHolder holder) {
            this.startRotation();
        }

        /**
         * Called when touch down
         */
        public void onTouchDown() {

        }

        /**
         * On switch on
         */
        public void onSwitchOn() {
            // Stops the pending rotation tick before leaving, so it does not redraw for a state
            // that is no longer installed.
            RouterSwitcher.this.removeCallbacks(rotationRunnable);
            RouterSwitcher.this.stateHolder.setState(new SlidingRightState(
                    RouterSwitcher.this.stateHolder));
            RouterSwitcher.this.invalidate();
        }

        /** On switch off */
        public void onSwitchOff() {
            RouterSwitcher.this.removeCallbacks(rotationRunnable);
            RouterSwitcher.this.stateHolder.setState(new SlidingLeftState(
                    RouterSwitcher.this.stateHolder));
            RouterSwitcher.this.invalidate();
        }

        /** The state number3. */
        public int getStateNumber4() {
            return RouterSwitcher.UDSWITCHER_STATE_NUMBER_3;
        }

        /** Draw view */
        @Override
        public void draw(Canvas canvas) {
            canvas.save();
            this.onBgDrawable.setBounds(RouterSwitcher.this.bounds);
            this.onBgDrawable.draw(canvas);
            this.buttonDrawable.setBounds(this.buttonRect);
            this.buttonDrawable.draw(canvas);
            canvas.restore();
            canvas.save();
            // Pivot is the centre of the loading icon at the right edge: (width - loadingWidth /
            // 2, loadingHeight / 2).
            canvas.rotate(this.angle, RouterSwitcher.this.width
                    - (RouterSwitcher.this.loadingWidth / 2.0f), RouterSwitcher.this.loadingHeight / 2.0f);
            this.loadingDrawable.setBounds(this.loadingRect);
            this.loadingDrawable.draw(canvas);
            // Each draw schedules the next tick. Rotation continues only while this state keeps
            // being drawn.
            scheduleRotation();
            canvas.restore();
        }

        /** Get button rect **/
        public Rect getButtonRect() {
            return this.buttonRect;
        }

        /**
         * Start rotation.
         */
        public void startRotation() {
            scheduleRotation();
            // Posted, not called directly. The constructor runs before the holder's setState, so a
            // direct call would still see the previous state; posted, the listener finds this
            // loading state installed.
            RouterSwitcher.this.post(new Runnable() {
                /**
                 * Notify the loading listener
                 */
                public void run() {
                    if (RouterSwitcher.this.loadingListener != null) {
                        RouterSwitcher.this.loadingListener.onLoading(RouterSwitcher.this);
                    }
                }
            });
        }

        /** Rotation scheduling update */
        private void scheduleRotation() {
            // Removing first keeps at most one tick pending, however often draw runs.
            RouterSwitcher.this.removeCallbacks(rotationRunnable);
            RouterSwitcher.this.postDelayed(rotationRunnable, 100);
        }
    }

    /**
     * The Class LoadingLeftState.
     * 
     */
    public class LoadingLeftState implements SwitcherState {

        /** The angle. */
        private float angle = 0.0f;

        /** The off bg drawable. */
        private Drawable offBgDrawable = RouterSwitcher.this.offBgDrawable;

        /** The button drawable. */
        private Drawable buttonDrawable = RouterSwitcher.this.buttonDrawable;

        /** The loading drawable. */
        private Drawable loadingDrawable = RouterSwitcher.this.loadingDrawable;

        /** The button rect. */
        private Rect buttonRect = RouterSwitcher.this.buildButtonRect(UDSWITCHER_STATE_ON_MOVE);

        /** The loading rect. */
        private Rect loadingRect = RouterSwitcher.this.buildLoadingRect(UDSWITCHER_STATE_ON_TOUCH);

        /** The rotation runnable. */
        private Runnable rotationRunnable = new Runnable() {
            /**
             * run.
             */
            public void run() {
                LoadingLeftState.this.angle += 100.0f * RouterSwitcher.this.loadingSpeed;
                if (LoadingLeftState.this.angle > 360.0f) {
                    LoadingLeftState.this.angle -= 360.0f;
                }
                RouterSwitcher.this.invalidate();
            }
        };

        /**
         * Instantiates a new loading state.
         * 
         * @param holder
         *            the holder
         */
        public LoadingLeftState(StateHolder holder) {
            this.startRotation();
        }

        /**
         * Touch down.
         */
        public void onTouchDown() {

        }

        /**
         * On switch on
         */
        public void onSwitchOn() {
            // From state 4, switching on goes to SlidingLeftState and switching off to
            // SlidingRightState, the reverse of LoadingRightState.
            RouterSwitcher.this.removeCallbacks(rotationRunnable);
            RouterSwitcher.this.stateHolder.setState(new SlidingLeftState(
                    RouterSwitcher.this.stateHolder));
            RouterSwitcher.this.invalidate();
        }

        /** On switch off */
        public void onSwitchOff() {
            RouterSwitcher.this.removeCallbacks(rotationRunnable);
            RouterSwitcher.this.stateHolder.setState(new SlidingRightState(
                    RouterSwitcher.this.stateHolder));
            RouterSwitcher.this.invalidate();
        }

        /** The state number4. */
        public int getStateNumber4() {
            return RouterSwitcher.UDSWITCHER_STATE_NUMBER_4;
        }

        /** Draw view **/
        @Override
        public void draw(Canvas canvas) {
            canvas.save();
            this.offBgDrawable.setBounds(RouterSwitcher.this.bounds);
            this.offBgDrawable.draw(canvas);
            this.buttonDrawable.setBounds(this.buttonRect);
            this.buttonDrawable.draw(canvas);
            canvas.restore();
            canvas.save();
            // Pivot is the centre of the loading icon at the left edge.
            canvas.rotate(this.angle, RouterSwitcher.this.loadingWidth / 2.0f,
                    RouterSwitcher.this.loadingHeight / 2.0f);
            this.loadingDrawable.setBounds(this.loadingRect);
            this.loadingDrawable.draw(canvas);
            scheduleRotation();
            canvas.restore();
        }

        /** Get button rect **/
        public Rect getButtonRect() {
            return this.buttonRect;
        }

        /**
         * Start rotation.
         */
        public void startRotation() {
            scheduleRotation();
            RouterSwitcher.this.post(new Runnable() {
                /**
                 * run.
                 */
                public void run() {
                    if (RouterSwitcher.this.loadingListener != null) {
                        RouterSwitcher.this.loadingListener.onLoading(RouterSwitcher.this);
                    }
                }
            });
        }

        private void scheduleRotation() {
            RouterSwitcher.this.removeCallbacks(rotationRunnable);
            RouterSwitcher.this.postDelayed(rotationRunnable, 100);
        }
    }
}
