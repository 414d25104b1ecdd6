package com.baidu.wear.app.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.baidu.wear.testing.AppTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.OwsHostRule;

/** A screenshot the watch sends as an asset is framed and saved under DCIM. */
public class ScreenShotListenerTest extends AppTest {
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "DuWear ScreenShot");
    private final String[] saved = new String[1];

    private void watchSends(String path, boolean withAsset) throws Exception {
        ScreenShotListener.getInstance(app).setCallback(name -> saved[0] = name);
        Bitmap shot = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        host.putDataItemFromWatch(path, new DataMap().toByteArray(), withAsset
                ? Collections.singletonMap("watch_screenshot_asset", png.toByteArray())
                : Collections.<String, byte[]>emptyMap());
    }

    @Test
    public void screenshotIsFramedAndSaved() throws Exception {
        watchSends("/bugreport/screenshot", true);
        await("the saved screenshot", () -> saved[0] != null);
        Bitmap framed = BitmapFactory.decodeFile(new File(folder, saved[0]).getPath());
        Bitmap frame = BitmapFactory.decodeResource(app.getResources(), com.baidu.wear.app.R.drawable.icon_share_circle_pan);
        assertEquals(frame.getWidth(), framed.getWidth());
    }

    @Test
    public void itemWithoutAnAssetOrOnAnotherPathSavesNothing() throws Exception {
        watchSends("/bugreport/screenshot", false);
        watchSends("/bugreport/other", true);
        for (int i = 0; i < 20; i++) {
            OwsHostRule.idle();
            Thread.sleep(25);
        }
        assertNull(saved[0]);
    }
}
