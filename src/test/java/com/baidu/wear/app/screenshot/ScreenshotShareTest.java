/*
 * Walks the share flow twice. Each round, the settings screen asks the watch for a screenshot, the
 * test answers with a PNG item, and the share popup must show four visible targets. Clicking the
 * round's target must then toast that target's unavailable message, since its app is not
 * installed.
 */
package com.baidu.wear.app.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.PopupWindow;

import com.baidu.wear.app.R;
import com.baidu.wear.app.SettingsActivity;
import com.baidu.wear.app.StatusActivity;
import com.baidu.wear.testing.AppTest;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.internal.WearableServiceHost;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A watch screenshot is asked for, then offered for sharing; the share apps are not installed here. */
public class ScreenshotShareTest extends AppTest {

    /**
     * True once any message on the screenshot path has been sent. Messages from the first round
     * stay in the list, so in the second round the wait on it holds at once.
     */
    private boolean asked() {
        for (WearableServiceHost.SentMessage sent : host.getSentMessages())
            if (sent.path.equals("/bugreport/screenshot")) return true;
        return false;
    }

    @Test
    public void screenshotIsOfferedAndShareAppsAreReportedMissing() throws Exception {
        pairWatch();
        Robolectric.buildActivity(StatusActivity.class).setup();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Each pair is a target's view id and the string its click must toast.
        int[][] shares = {{R.id.weixin_share, R.string.str_home_share_weixin_not_installed_txt},
                {R.id.weibo_share, R.string.str_home_share_weibo_auth_exception_txt}};
        for (int[] share : shares) {
            // The previous round's popup is kept so the wait below can tell when a new one
            // appears.
            PopupWindow before = shadowOf(app).getLatestPopupWindow();
            settings.captureScreenshot();
            await("the request to the watch", this::asked);
            host.putDataItemFromWatch("/bugreport/screenshot", new DataMap().toByteArray(),
                    Collections.singletonMap("watch_screenshot_asset", png.toByteArray()));
            // Compares identity: a new popup window must appear, not the same one again.
            await("the share targets", () -> shadowOf(app).getLatestPopupWindow() != before);
            View targets = shadowOf(app).getLatestPopupWindow().getContentView();
            for (int id : new int[] {R.id.friend_share, R.id.weixin_share, R.id.weibo_share, R.id.other_share})
                assertTrue(targets.findViewById(id).isShown());
            targets.findViewById(share[0]).performClick();
            // ShadowToast gives the text of the latest toast.
            assertEquals(app.getString(share[1]), ShadowToast.getTextOfLatestToast());
        }
    }
}
