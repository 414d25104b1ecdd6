/*
 * Animates a loading indicator by cycling the view's background through nine drawables, 300 ms
 * apart, while the view is attached. Attaching posts message 9, which shows frame 1 and schedules
 * message 1. Each message k then shows frame k+1 and schedules k+1, and message 9 wraps back to
 * frame 1. Detaching removes every pending message, which stops the loop.
 */
package com.baidu.wear.app.appstore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baidu.wear.app.R;

public class LoadingView extends ImageView {

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sent without delay, so the first frame shows on the looper's next pass; a full cycle
        // takes nine steps of 300 ms, 2.7 s.
        handler.sendEmptyMessage(9);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A null token removes every callback and message queued on this handler, so no frame
        // change runs on a detached view and the loop cannot continue.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any what value outside 1 to 9 matches no case and ends the loop.
            switch (msg.what) {
            case 1:
                setBackgroundResource(R.drawable.loading_anim_2);
                handler.sendEmptyMessageDelayed(2, 300);
                break;
            case 2:
                setBackgroundResource(R.drawable.loading_anim_3);
                handler.sendEmptyMessageDelayed(3, 300);
                break;
            case 3:
                setBackgroundResource(R.drawable.loading_anim_4);
                handler.sendEmptyMessageDelayed(4, 300);
                break;
            case 4:
                setBackgroundResource(R.drawable.loading_anim_5);
                handler.sendEmptyMessageDelayed(5, 300);
                break;
            case 5:
                setBackgroundResource(R.drawable.loading_anim_6);
                handler.sendEmptyMessageDelayed(6, 300);
                break;
            case 6:
                setBackgroundResource(R.drawable.loading_anim_7);
                handler.sendEmptyMessageDelayed(7, 300);
                break;
            case 7:
                setBackgroundResource(R.drawable.loading_anim_8);
                handler.sendEmptyMessageDelayed(8, 300);
                break;
            case 8:
                setBackgroundResource(R.drawable.loading_anim_9);
                handler.sendEmptyMessageDelayed(9, 300);
                break;
            case 9:
                setBackgroundResource(R.drawable.loading_anim_1);
                handler.sendEmptyMessageDelayed(1, 300);
                break;
            }
        };  
    };
}
