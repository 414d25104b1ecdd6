/*
 * Handles a click on one of the ten digit images while the user picks a voice code. It first
 * restores every digit image, then moves the clicked digit's picture into a floating overlay
 * (activity.emptyImage) and puts a stub picture in the clicked slot. The overlay is added to the
 * window manager and centred over activity.stubImage. The chosen digit is stored from the view's
 * tag, and the next button and warning text are shown. All state lives in fields of the activity
 * passed in, which this listener changes directly.
 */
package com.baidu.sapi2.demo.activity;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.utils.L;

/**
 * 声音证件创建-点击图片事件监听
 */
class VoiceCodeSetClickListener2 implements View.OnClickListener {

    /**
     * Owner of the digit views, drawables, overlay, layout params and digitCount that onClick
     * reads and changes.
     */
    final VoiceCodeSetActivity activity;

    VoiceCodeSetClickListener2(VoiceCodeSetActivity vcsActivity) {
        this.activity = vcsActivity;
    }

    @Override
    public void onClick(View v) {
        // 调节原图片，使用过的恢复图片
        ImageView currentItem = (ImageView) v;
        // Assumes digitViews and digitDrawables hold at least ten entries at matching indices.
        // Restoring them first clears the stub left by an earlier click, so only the newly clicked
        // digit shows the stub.
        for (int i = 0; i < 10; i++) {
            activity.digitViews[i].setImageResource(activity.digitDrawables[i]);
        }
        // The overlay copies the clicked drawable before the slot is switched to the stub; in the
        // other order it would copy the stub.
        activity.emptyImage.setImageDrawable(currentItem.getDrawable());
        currentItem.setImageResource(R.drawable.voice_number_stub);
        Rect location = new Rect();
        Rect parent = new Rect();
        activity.stubImage.getGlobalVisibleRect(location);
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(parent);
        activity.layoutParams.format = PixelFormat.TRANSLUCENT;
        // Centres the overlay on the stub's visible rectangle, e.g. centerX 300 and width 100 give
        // x 250. For y, centerY 500, height 100 and a visible-frame top of 60 give y 390, so the
        // top of the visible frame is allowed for.
        activity.layoutParams.x = location.centerX() - currentItem.getWidth() / 2;
        activity.layoutParams.y = location.centerY() - currentItem.getHeight() / 2 - parent.top;
        activity.layoutParams.width = currentItem.getWidth();
        activity.layoutParams.height = currentItem.getHeight();
        // The overlay neither takes focus nor receives touches, so input still reaches the
        // activity underneath.
        activity.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        activity.layoutParams.gravity = Gravity.TOP | Gravity.START;
        // 调节浮动图片
        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.reset();
        // Keeps red, green and blue unchanged and scales alpha to 0.6, so the floating digit is
        // drawn at 60% opacity.
        cMatrix.setScale(1, 1, 1, 0.6f);
        activity.emptyImage.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        // 记录参数
        activity.digitCount = (Integer) currentItem.getTag();
        try {
            // Removing before adding keeps repeated clicks from attaching the same view twice. On
            // the first click the overlay is not attached yet, and the exception that results is
            // caught here.
            activity.getWindowManager().removeViewImmediate(activity.emptyImage);
        } catch (Exception e) {
            L.e(e);
        }
        activity.getWindowManager().addView(activity.emptyImage, activity.layoutParams);
        activity.nextButton.setEnabled(true);
        activity.warningText.setVisibility(View.VISIBLE);
    }

}
