package com.baidu.wear.app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CompoundButton;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings switches (52 wide, a 28-wide thumb): a tap on the thumb slides it over and turns the switch. */
@RunWith(RobolectricTestRunner.class)
public class RouterSwitcherTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A press and release at x, then the frames drawn until the slide and its loading are over. */
    private static void tap(CompoundButton view, float x) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 14, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 14, 0));
        Canvas canvas = new Canvas(Bitmap.createBitmap(52, 28, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 40; frame++) {
            view.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Unchecked, the thumb stands at the left; a tap beside it does nothing. */
    private void tapsTurnItEachWay(CompoundButton view) throws InterruptedException {
        activity.setContentView(view);
        tap(view, 5);
        assertTrue(view.isChecked());
        tap(view, 5);
        assertTrue(view.isChecked());
        tap(view, 47);
        assertFalse(view.isChecked());
    }

    @Test
    public void settingsSwitchTurnsOnAndOffByItsThumb() throws Exception {
        tapsTurnItEachWay(new RouterSwitcher(activity));
    }

    @Test
    public void walletSwitchTurnsOnAndOffByItsThumb() throws Exception {
        tapsTurnItEachWay(new com.baidu.wear.wallet.api.RouterSwitcher(activity));
    }
}
