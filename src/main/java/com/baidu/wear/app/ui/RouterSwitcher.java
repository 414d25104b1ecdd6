/*
 * Draws a two-position switch from drawables and runs it through four states: two slide states
 * that animate the thumb to one end, and two loading states that show a spinning icon at the end
 * opposite the thumb. StateHolder keeps the current SwitcherState and forwards drawing, thumb
 * hit-testing and switch commands to it, and each state creates its successor itself, a slide that
 * reaches its end handing over to a loading state. setChecked(true) installs state 1 and
 * setChecked(false) installs state 2, and a touch released on the thumb starts the slide
 * animation. A newly created loading state posts a call to loadingListener, whose default toggles
 * the checked state and so replaces the loading state with a slide state.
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
import com.baidu.wear.common.util.Logger;

public class RouterSwitcher extends CompoundButton {

	/**
	 * Holds the current state; every state reads the shared drawables and sizes of this view and
	 * swaps itself out through this holder.
	 */
	private StateHolder stateMachine;

	private Drawable thumbDrawable;

	private Drawable loadingDrawable;

	private Drawable offBgDrawable;

	private Drawable offDrawable;

	private Drawable onBgDrawable;

	private Drawable onDrawable;

	/**
	 * Track size comes from the intrinsic size of the on background drawable; it is also the
	 * measured size of the view, and the thumb and loading rects are placed against trackWidth.
	 */
	private int trackWidth;

	private int trackHeight;

	private int thumbWidth;

	private int thumbHeight;

	private int loadingWidth;

	private int loadingHeight;

	/**
	 * 加载图标的旋转速度，默认为0.4
	 */
	private float spinSpeed = 0.4f;

	/**
	 * 2, off, as an unchecked view is.
	 */
	private int initialStateNumber = 2;

	/**
	 * Set to the view's own bounds in onLayout and used as the bounds of every track drawable.
	 */
	private Rect trackRect = new Rect();

	private LoadingListener loadingListener = new LoadingListener() {

		@Override
		public void onLoadingComplete(RouterSwitcher switcher) {
			// States 1 and 2 slide, 3 and 4 are loading. toggle() goes through setChecked, which
			// installs a slide state, so animateChecked then forwards switchOn to that slide
			// state.
			int s = switcher.getStateNumber();
			if (s == 4 || s == 3) { // loadingleft,loadingright
				switcher.toggle(); // 更改按钮状态
			}
			animateChecked(true); // 切换
		}

	};

	/**
	 * Touch phase: 2 idle, 0 pressed on the thumb without moving yet, 1 dragging.
	 */
	private int dragState = 2;

	private float dragStartX;

	private float dragStartY;

	/**
	 * The current state's own thumb rect, not a copy, so shifting it during a drag moves the thumb
	 * that state draws.
	 */
	private Rect buttonRect;

	public LoadingListener getLoadingListener() {
		return loadingListener;
	}

	public void setOnLoadingListener(LoadingListener loadingListener) {
		this.loadingListener = loadingListener;
	}

	public RouterSwitcher(Context context) {
		super(context);
		init();
	}

	public RouterSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RouterSwitcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// StateHolder's initializer builds an OffSlideState while the sizes below are still 0 and
		// the drawables it copies are still null, so the applyState call at the end is needed to
		// install a state built from the loaded values.
		stateMachine = new StateHolder();
		Resources res = getResources();
		thumbDrawable = res.getDrawable(R.drawable.switcher_button);
		offBgDrawable = res.getDrawable(R.drawable.switcher_off_bg);
		offDrawable = res.getDrawable(R.drawable.switcher_off);
		onBgDrawable = res.getDrawable(R.drawable.switcher_on_bg);
		onDrawable = res.getDrawable(R.drawable.switcher_on);
		loadingDrawable = res.getDrawable(R.drawable.switcher_loading);
		trackWidth = onBgDrawable.getIntrinsicWidth();
		trackHeight = onBgDrawable.getIntrinsicHeight();
		thumbWidth = thumbDrawable.getIntrinsicWidth();
		thumbHeight = thumbDrawable.getIntrinsicHeight();
		loadingWidth = loadingDrawable.getIntrinsicWidth();
		loadingHeight = loadingDrawable.getIntrinsicHeight();

		applyState(initialStateNumber, stateMachine);
	}

	public interface LoadingListener {
		public void onLoadingComplete(RouterSwitcher switcher);
	}

	public void animateChecked(boolean animating) {
		if (animating) {
			stateMachine.switchOn();
		} else {
			stateMachine.switchOff();
		}
	}

	/**
	 * Builds a fresh state for the number (1 OffSlideState, 2 OnSlideState, 3 LoadingRightState, 4
	 * LoadingLeftState), installs it and requests a redraw; constructing a loading state already
	 * schedules its spinner and its listener call.
	 */
	private SwitcherState applyState(int stateNumber,StateHolder holder) {
			SwitcherState state = null;
			switch (stateNumber) {
			case 1:
				state = new OffSlideState(holder);
				break;
			case 2:
				state = new OnSlideState(holder);
				break;
			case 3:
				state = new LoadingRightState(holder);
				break;
			case 4:
				state = new LoadingLeftState(holder);
				break;
			}
			holder.setState(state);
			postInvalidate();

		return state;
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled=false;
		int startState=getStateNumber();
		Logger.logDebug("switcher", "onTouchEvent stateNumber:" + startState);
		// Touches are swallowed while a loading state is showing.
		if(startState==3||startState==4)
			return true;

		// getActionMasked exists only from API level 8, so older releases read the raw action.
		final int action = Build.VERSION.SDK_INT<8?event.getAction():event.getActionMasked();

		switch (action) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			if (dragState == 1) {// 如果已经在拖动中
				dragState = 2;
				float x = event.getX();
				float y = event.getY();
				stateMachine.onEnter();
				 Logger.logDebug("switcher", "ACTION_UP: x: " + x+", y: "+y);
				 handled = true;
				break;
			}
			// A tap on the thumb, down then up without moving, also starts the slide; in both
			// cases onEnter animates the thumb on from wherever it currently is.
			if(dragState==0){
				dragState = 2;
				stateMachine.onEnter();
			}

			break;
		}
		case MotionEvent.ACTION_DOWN: {

			if (dragState == 2) {// 如果开关空闲
				float x = event.getX();
				float y = event.getY();
				buttonRect = stateMachine.getButtonRect();
				RectF rect = new RectF(buttonRect);
				// Only a press inside the current thumb rect arms a drag; a press elsewhere leaves
				// dragState at 2, so the moves that follow are ignored.
				if (rect.contains(x, y)) {
					dragStartX = x;
					dragStartY = y;
					dragState = 0;
					handled = true;
				}
				Logger.logDebug("switcher", "DOWN: button Rect: " + rect + ", (" + x + "," + y + ") dragState: " + dragState);
			}
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			if (dragState == 0 || dragState == 1) {
				dragState = 1;
				float x = event.getX();
				// Only horizontal movement counts: the delta since the last event shifts the
				// thumb, and the clamps keep it within 0..trackWidth; the float delta is truncated
				// when added to the int rect edge.
				float dx = x - dragStartX;
				dragStartX = x;
				buttonRect.left += dx;
				buttonRect.right = buttonRect.left + thumbWidth;
				if (buttonRect.left < 0) {
					buttonRect.left = 0;
					buttonRect.right = buttonRect.left + thumbWidth;
				}
				if (buttonRect.right > trackWidth) {
					buttonRect.right = trackWidth;
					buttonRect.left = buttonRect.right - thumbWidth;
				}
				 Logger.logDebug("switcher","MOVE: deltaX: " + dx + ", x: " + x + ", dragStartX: " + dragStartX + ", SwitcherButtongRect: " + buttonRect);
				invalidate();
				handled = true;
			}
			break;
		}
		}
		// Returns true for every event, so the view keeps receiving the rest of a gesture even
		// when the press missed the thumb.
		return true;
	}

	public void setStateNumber(int number) {
		applyState(number, stateMachine);
	}

	/**
	 * 重写
	 */
	@Override
	public void setChecked(boolean checked) {
		// The guard skips the state change if this runs before init() has created stateMachine,
		// for example during superclass construction; checked maps to state 1 and unchecked to
		// state 2.
		if (stateMachine != null) {
			int transitionCommand = checked ? 1 : 2;
			applyState(transitionCommand, stateMachine);
		}

		super.setChecked(checked);
	}

	public void setCheckedState(boolean checked) {
		setChecked(checked);
	}

	public int getStateNumber() {

		return stateMachine.getStateNumber();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The view always takes the track's intrinsic size, whatever the parent's measure specs
		// ask for.
		setMeasuredDimension(trackWidth, trackHeight);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		trackRect.left = 0;
		trackRect.right = right - left;
		trackRect.top = 0;
		trackRect.bottom = bottom - top;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		stateMachine.draw(canvas);
		canvas.restore();
	}

	/**
	 * Location 0 puts the thumb at the left end and 1 at the right end, both aligned to the top;
	 * any other value yields an empty rect. getLoadingRect follows the same rule with the loading
	 * icon's size.
	 */
	private Rect getThumbRect(int location) {
		Rect rect = new Rect();
		if (0 == location) {
			rect.left = 0;
			rect.right = rect.left + thumbWidth;
			rect.top = 0;
			rect.bottom = rect.top + thumbHeight;
		} else if (1 == location) {
			rect.left = trackWidth - thumbWidth;
			rect.right = trackWidth;
			rect.top = 0;
			rect.bottom = rect.top + thumbHeight;
		}
		return rect;
	}

	private Rect getLoadingRect(int location) {
		Rect rect = new Rect();
		if (0 == location) {
			rect.left = 0;
			rect.right = rect.left + loadingWidth;
			rect.top = 0;
			rect.bottom = rect.top + loadingHeight;
		} else if (1 == location) {
			rect.left =  trackWidth - loadingWidth;
			rect.right = trackWidth;
			rect.top = 0;
			rect.bottom = rect.top + loadingHeight;
		}
		return rect;
	}


	public interface SwitcherState {
		void onEnter();

		void switchOff();

		void switchOn();

		int getStateNumber();

		void draw(Canvas canvas);

		Rect getButtonRect();
	}

	/**
	 * State 4 is drawn on the off background with the thumb at the right end and the spinner at
	 * the left; either switch command cancels the spin and installs a slide state.
	 */
	public class LoadingLeftState implements SwitcherState {
		private float angle = 0;

		private Runnable spinRunnable = new Runnable() {

			@Override
			public void run() {
				// Each step turns the icon by spinSpeed * 100 degrees, 40 with the default, and
				// wraps only once past 360, so the angle runs 0, 40, ..., 360 and then 40 again.
				angle += spinSpeed * 100;
				if (angle > 360) {
					angle -= 360;
				}
				invalidate();

			}
		};

		private Drawable offBgDrawable = RouterSwitcher.this.offBgDrawable;
		private Drawable thumbDrawable = RouterSwitcher.this.thumbDrawable;
		private Drawable spinnerDrawable = RouterSwitcher.this.loadingDrawable;
		private Rect buttonRect = getThumbRect(1);
		private Rect spinnerRect = getLoadingRect(0);

		public LoadingLeftState(StateHolder holder) {
			start();
		}

		@Override
		public void onEnter() {

		}

		@Override
		public void switchOff() {
			removeCallbacks(spinRunnable);
			stateMachine.setState(new OnSlideState(stateMachine));
			invalidate();

		}

		@Override
		public void switchOn() {
			removeCallbacks(spinRunnable);
			stateMachine.setState(new OffSlideState(stateMachine));
			invalidate();
		}

		@Override
		public int getStateNumber() {
			return 4;
		}

		@Override
		public void draw(Canvas canvas) {
			canvas.save();

			offBgDrawable.setBounds(trackRect);
			offBgDrawable.draw(canvas);
			thumbDrawable.setBounds(buttonRect);
			thumbDrawable.draw(canvas);
			canvas.restore();

			canvas.save();
			// The pivot is the centre of the left spinner rect, so the icon turns in place.
			canvas.rotate(angle, loadingWidth / 2f, loadingHeight / 2f);
			spinnerDrawable.setBounds(spinnerRect);
			spinnerDrawable.draw(canvas);
			// Each draw cancels the pending spin step and posts a new one 100 ms out, so at most
			// one step is queued, and since each step invalidates, the spin keeps going frame
			// after frame.
			scheduleSpin();
			canvas.restore();
		}

		@Override
		public Rect getButtonRect() {

			return buttonRect;
		}

		/**
		 * The listener call is posted instead of made directly, so it runs after the creator has
		 * installed this state in the holder, and getStateNumber then reports the loading state.
		 */
		public void start() {
			scheduleSpin();
			post(new Runnable() {

				@Override
				public void run() {
					if (loadingListener != null) {
						loadingListener.onLoadingComplete(RouterSwitcher.this);
					}

				}
			});

		}

		private void scheduleSpin() {

			removeCallbacks(spinRunnable);
			postDelayed(spinRunnable, 100);
		}

	}

	/**
	 * State 2 draws the off track with the thumb starting at the left end; after onEnter the thumb
	 * slides right, and reaching the right end installs LoadingLeftState. Its switch commands do
	 * nothing.
	 */
	public class OnSlideState implements SwitcherState {

		private boolean animating;
		private int duration = 200;
		private long mStartTime = -1;
		private long mCurrentTime = -1;
		private int frameDelay = 20;
		private float step;

		private Drawable trackDrawable = offDrawable;
		private Drawable thumbDrawable = RouterSwitcher.this.thumbDrawable;
		private Rect thumbRect = getThumbRect(0);

		/**
		 * Keeps requesting frames every frameDelay ms until draw sees the thumb reach the end and
		 * removes it.
		 */
		private Runnable animRunnable = new Runnable() {

			@Override
			public void run() {
				RouterSwitcher.this.invalidate();
				postDelayed(animRunnable, frameDelay);
			}
		};

		public OnSlideState(StateHolder holder) {
			// Pixels per millisecond, so a full slide takes duration ms: with a 100-pixel track
			// and a 40-pixel thumb, step is 60 / 200 = 0.3, and a 20 ms frame moves the thumb 6
			// pixels.
			step = (RouterSwitcher.this.trackWidth - RouterSwitcher.this.thumbWidth) * 1.0f / duration;
		}

		@Override
		public void onEnter() {
			startAnimation();
		}

		private void startAnimation() {
			animating = true;
			postDelayed(animRunnable, frameDelay);
		}

		@Override
		public void switchOff() {

		}

		@Override
		public void switchOn() {

		}

		@Override
		public int getStateNumber() {
			return 2;
		}

		@Override
		public void draw(Canvas canvas) {
			if (animating) {
				mCurrentTime = System.currentTimeMillis();
				// The first animated frame only records the start time, so it moves the thumb 0
				// pixels; after that each frame moves by the time since the previous frame,
				// truncated to the int rect edge.
				if (mStartTime == -1) {
					mStartTime = mCurrentTime;
				}
				long dt = mCurrentTime - mStartTime;
				mStartTime = mCurrentTime;
				thumbRect.right += (dt * step * 1.0f);
				if (thumbRect.right > trackWidth) {
					thumbRect.right = trackWidth;
				}
				 Logger.logInfo("switcher", "On:startAnimation: mStep: " + step + ", buttonRect: " + thumbRect);
				thumbRect.left = thumbRect.right - thumbWidth;
			}

			canvas.save();
			trackDrawable.setBounds(trackRect);
			trackDrawable.draw(canvas);
			thumbDrawable.setBounds(thumbRect);
			thumbDrawable.draw(canvas);
			canvas.restore();

			// The clamp above lands the edge exactly on trackWidth, so this equality is reached,
			// and the animating check makes the handover to the loading state happen once.
			if (thumbRect.right == trackWidth) {
				if (animating) {
					removeCallbacks(animRunnable);
					animating = false;
					stateMachine.setState(new LoadingLeftState(stateMachine));
					RouterSwitcher.this.invalidate();
				}
			}

		}

		@Override
		public Rect getButtonRect() {
			return thumbRect;
		}

	}

	/**
	 * State 3 mirrors LoadingLeftState on the on background, with the thumb at the left end and
	 * the spinner at the right; here switchOff installs OffSlideState and switchOn installs
	 * OnSlideState.
	 */
	public class LoadingRightState implements SwitcherState {
		private float angle = 0;

		private Runnable spinRunnable = new Runnable() {

			@Override
			public void run() {
				angle += spinSpeed * 100;
				if (angle > 360) {
					angle -= 360;
				}
				invalidate();

			}
		};

		private Drawable onBgDrawable = RouterSwitcher.this.onBgDrawable;
		private Drawable thumbDrawable = RouterSwitcher.this.thumbDrawable;
		private Drawable spinnerDrawable = RouterSwitcher.this.loadingDrawable;
		private Rect buttonRect = getThumbRect(0);
		private Rect spinnerRect = getLoadingRect(1);

		public LoadingRightState(StateHolder holder) {
			start();
		}

		@Override
		public void onEnter() {

		}

		@Override
		public void switchOff() {
			removeCallbacks(spinRunnable);
			stateMachine.setState(new OffSlideState(stateMachine));
			invalidate();

		}

		@Override
		public void switchOn() {
			removeCallbacks(spinRunnable);
			stateMachine.setState(new OnSlideState(stateMachine));
			invalidate();
		}

		@Override
		public int getStateNumber() {
			return 3;
		}

		@Override
		public void draw(Canvas canvas) {
			canvas.save();

			onBgDrawable.setBounds(trackRect);
			onBgDrawable.draw(canvas);
			thumbDrawable.setBounds(buttonRect);
			thumbDrawable.draw(canvas);
			canvas.restore();

			canvas.save();
			// The pivot is the centre of the right spinner rect, trackWidth minus half the icon
			// width.
			canvas.rotate(angle, trackWidth - loadingWidth / 2f, loadingHeight / 2f);
			spinnerDrawable.setBounds(spinnerRect);
			spinnerDrawable.draw(canvas);
			scheduleSpin();
			canvas.restore();
		}

		@Override
		public Rect getButtonRect() {

			return buttonRect;
		}

		public void start() {
			scheduleSpin();
			post(new Runnable() {

				@Override
				public void run() {
					if (loadingListener != null) {
						loadingListener.onLoadingComplete(RouterSwitcher.this);
					}

				}
			});

		}

		private void scheduleSpin() {

			removeCallbacks(spinRunnable);
			postDelayed(spinRunnable, 100);
		}

	}

	/**
	 * State 1 mirrors OnSlideState on the on track, moving the thumb from the right end down to 0
	 * and then installing LoadingRightState.
	 */
	public class OffSlideState implements SwitcherState {

		private boolean animating;
		private int duration = 200;
		private long mStartTime = -1;
		private long mCurrentTime = -1;
		private int frameDelay = 20;
		private float step;

		private Drawable trackDrawable = onDrawable;
		private Drawable thumbDrawable = RouterSwitcher.this.thumbDrawable;
		private Rect buttonRect = getThumbRect(1);

		private Runnable animRunnable = new Runnable() {

			@Override
			public void run() {
				RouterSwitcher.this.invalidate();
				postDelayed(animRunnable, frameDelay);
			}
		};

		public OffSlideState(StateHolder holder) {
			step = (RouterSwitcher.this.trackWidth - RouterSwitcher.this.thumbWidth) * 1.0f / duration;
		}

		@Override
		public void onEnter() {
			startAnimation();
		}

		private void startAnimation() {
			animating = true;
			postDelayed(animRunnable, frameDelay);
		}

		@Override
		public void switchOff() {

		}

		@Override
		public void switchOn() {

		}

		@Override
		public int getStateNumber() {
			return 1;
		}

		@Override
		public void draw(Canvas canvas) {

			if (animating) {
				mCurrentTime = System.currentTimeMillis();
				if (mStartTime == -1) {
					mStartTime = mCurrentTime;
				}
				long dt = mCurrentTime - mStartTime;
				mStartTime = mCurrentTime;
				buttonRect.left -= (dt * step * 1.0f);
				if (buttonRect.left < 0) {
					buttonRect.left = 0;
				}
				 Logger.logInfo("switcher", "On:startAnimation: mStep: " + step + ", buttonRect: " + buttonRect);
				buttonRect.right = buttonRect.left + thumbWidth;
			}

			canvas.save();
			trackDrawable.setBounds(trackRect);
			trackDrawable.draw(canvas);
			thumbDrawable.setBounds(buttonRect);
			thumbDrawable.draw(canvas);
			canvas.restore();

			// Clamped to exactly 0 above, so the handover fires once the thumb lands at the left
			// end.
			if (buttonRect.left == 0) {
				if (animating) {
					removeCallbacks(animRunnable);
					animating = false;
					stateMachine.setState(new LoadingRightState(stateMachine));
					RouterSwitcher.this.invalidate();
				}
			}

		}

		@Override
		public Rect getButtonRect() {
			return buttonRect;
		}

	}

	/**
	 * Forwards every call to the current state, which may replace itself through setState while it
	 * handles that call.
	 */
	private class StateHolder{
		
		private SwitcherState state=new OffSlideState(StateHolder.this);
		
		public void setState(SwitcherState mState){
			state=mState;
			
		}
		public void onEnter(){
			state.onEnter();
		}

		public void switchOff(){
			state.switchOff();
		}

		public void switchOn(){
			state.switchOn();
		}

		public int getStateNumber(){
			return state.getStateNumber();
		}

		void draw(Canvas canvas){
			state.draw(canvas);
		}

		public Rect getButtonRect(){
			return state.getButtonRect();
		}

	  
	}

}
