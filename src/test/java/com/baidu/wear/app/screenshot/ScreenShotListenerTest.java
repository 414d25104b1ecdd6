/*
 * Checks that ScreenShotListener turns a watch data item carrying a PNG asset into a framed image
 * in the DCIM folder. watchSends registers a callback that records the saved file name. It then
 * puts an item from the watch with a 32×32 solid red PNG under watch_screenshot_asset, or with no
 * asset. Native graphics mode makes bitmaps really encode, decode and hold pixels.
 */
package com.baidu.wear.app.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.annotation.GraphicsMode;

/** A screenshot the watch sends as an asset is framed and saved under DCIM. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenShotListenerTest extends AppTest {
    /**
     * The saved name reported by the callback is resolved against this folder.
     */
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "DuWear ScreenShot");
    /**
     * A one-element array so the lambda callback can write to it; it stays null until a file is
     * saved.
     */
    private final String[] saved = new String[1];

    private void watchSends(String path, boolean withAsset) throws Exception {
        // Set on the singleton before each item, so this test's array receives the name.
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
        // The frame is 600 pixels wide, much larger than the 32-pixel shot, so the picture sits
        // inside it.
        assertEquals(600, framed.getWidth());
        // the watch's picture shows in the frame's window
        int shown = framed.getPixel(300, 250);
        // At (300, 250) the pixel must be strongly red: red above 200 and green below 60.
        assertTrue(Color.red(shown) > 200 && Color.green(shown) < 60);
        // Near the top, at (300, 20), the pixel belongs to the frame and must not be that red.
        assertTrue(Color.red(framed.getPixel(300, 20)) < 200);
    }

    @Test
    public void itemWithoutAnAssetOrOnAnotherPathSavesNothing() throws Exception {
        // Both the item missing its asset and the item on another path must be ignored.
        watchSends("/bugreport/screenshot", false);
        watchSends("/bugreport/other", true);
        // 20 rounds of 25 ms, half a second with host work run, give the listener time to act
        // before the check that nothing was saved.
        for (int i = 0; i < 20; i++) {
            OwsHostRule.idle();
            Thread.sleep(25);
        }
        assertNull(saved[0]);
    }
}
