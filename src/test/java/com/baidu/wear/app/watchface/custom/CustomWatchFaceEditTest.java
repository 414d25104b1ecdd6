/*
 * Runs the custom watch-face editor end to end. A local HTTP server serves a zipped resource pack
 * whose URL is stored in default shared preferences, and a content provider answers media queries
 * with one photo. The editor is opened from the face preview of a paired watch. The test walks the
 * album list, album photos and crop screens and hands each result back outward. It then checks the
 * saved background, the config item and asset sent to the watch, and a delete confirmation that
 * survives recreation. A second test drags the photo in the crop screen. The generated photo is
 * red on its left half and blue on its right, so each crop is judged by colour.
 */
package com.baidu.wear.app.watchface.custom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.wear.app.R;
import com.baidu.wear.app.StatusActivity;
import com.baidu.wear.app.watchface.WatchFacePreviewTest;
import com.baidu.wear.app.watchface.custom.model.SelectElementItem;
import com.baidu.wear.testing.AppTest;
import com.baidu.wear.testing.QueryOnlyProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.OwsHostRule;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The custom face editor loads its resource pack, takes an album photo through the crop, and sends the face to the watch. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomWatchFaceEditTest extends AppTest {
    /**
     * Started inside the first test and stopped in stopServer; it stays null in the drag test,
     * which the null check allows for.
     */
    private HttpServer server;
    /**
     * Static because Media is instantiated by Robolectric and reads the photo's path from here at
     * query time.
     */
    static String photoPath;

    /** The phone's media store: one photo in one album. */
    public static class Media extends QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The one row always points at photoPath; its five values are matched by position to
            // the query's projection, and addRow throws IllegalArgumentException on any other
            // column count.
            cursor.addRow(new Object[] {1, "Camera", "b1", photoPath, 1});
            return cursor;
        }
    }

    @After
    public void stopServer() {
        // Stops with no delay, freeing the port picked at bind time.
        if (server != null) server.stop(0);
    }

    private static byte[] png(int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Each bar comes from the template, e.g. format(bar, "background", "image", "bg.png",
     * "bg.png") gives
     * {"barKey":"background","itemType":"image","itemlist":[{"data":"bg.png","dataSelect":"bg.png"}]}.
     * All entries sit under custom_face_res_1/, the manifest's resourceName and resourceVersion
     * joined by an underscore. Both image bars name bg.png, a 16x16 PNG.
     */
    private static byte[] pack() throws Exception {
        String bar = "{\"barKey\":\"%s\",\"itemType\":\"%s\",\"itemlist\":[{\"data\":\"%s\",\"dataSelect\":\"%s\"}]}";
        String manifest = "{\"watchfacePackage\":\"org.norreria.wear.faces\",\"watchfaceClass\":\"org.norreria.wear.faces.CustomFaceService\","
                + "\"watchfaceVersion\":1,\"resourceName\":\"custom_face_res\",\"resourceVersion\":1,\"barList\":["
                + String.format(bar, "background", "image", "bg.png", "bg.png") + ","
                + String.format(bar, "timeStyle", "image", "bg.png", "t1") + ","
                + String.format(bar, "intentsity", "color", "#ffffff", "i1") + ","
                + String.format(bar, "secondHandColor", "color", "#ff0000", "s1") + "]}";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        String[][] entries = {{"manifest.json", manifest},
                {"drawResource.json", "{\"resourceName\":\"custom_face_res\",\"resourceVersion\":1,\"timeStyleResList\":[{\"timeStyle\":\"t1\",\"resList\":[]}]}"}};
        for (String[] entry : entries) {
            zip.putNextEntry(new ZipEntry("custom_face_res_1/" + entry[0]));
            zip.write(entry[1].getBytes("UTF-8"));
        }
        zip.putNextEntry(new ZipEntry("custom_face_res_1/bg.png"));
        zip.write(png(16));
        // close finishes the last entry and writes the zip's central directory; without it the
        // bytes would not form a readable archive.
        zip.close();
        return bytes.toByteArray();
    }

    /** Opens the screen the activity started for a result and returns it. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the intent of the activity started for a result from the shadow's record; the
        // class check makes the test fail if a different screen was started.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    private static void clickFirst(RecyclerView list, int view) throws Exception {
        // Waits for exactly one row, then measures and lays out so the row view exists; a view of
        // 0 clicks the row itself, any other id clicks the child with that id inside the first
        // row.
        await("a row", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        (view == 0 ? list.getChildAt(0) : list.getChildAt(0).findViewById(view)).performClick();
    }

    /** A 120x60 photo, red on the left half and blue on the right. */
    private static byte[] halves() {
        Bitmap photo = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // Columns 60 to 119 become blue, so pixels with x below 60 stay red and the split lies at
        // the middle of the 120-pixel width.
        for (int x = 60; x < 120; x++) for (int y = 0; y < 60; y++) photo.setPixel(x, y, Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The colour at (x, y) of the 400x400 crop saved at the path: red or blue. */
    private static int colourAt(String path, int x, int y) {
        int pixel = BitmapFactory.decodeFile(path).getPixel(x, y);
        // Only the red and blue channels are compared, so a blended edge pixel still maps to one
        // of the two; equal channels count as blue.
        return Color.red(pixel) > Color.blue(pixel) ? Color.RED : Color.BLUE;
    }

    private static void passResult(Activity from, Activity to) {
        // The request intent is the one that started from, which the receiving shadow matches to
        // find the request code; results are passed from the innermost screen outward, crop first.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The view standing for the background with that key. */
    private static View tagged(View view, String key) {
        // Depth-first: the view itself is checked before its children, and the first match in
        // child order is returned; null when no view in the tree has a SelectElementItem tag with
        // that key.
        if (view.getTag() instanceof SelectElementItem && key.equals(((SelectElementItem) view.getTag()).key))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tagged(((ViewGroup) view).getChildAt(i), key);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void albumPhotoBecomesTheBackgroundSentToTheWatch() throws Exception {
        byte[] pack = pack();
        // Port 0 lets the system pick a free port, which is read back below to build the pack URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pack.zip", exchange -> {
            // The exact byte length goes out as the content length before the body is written.
            exchange.sendResponseHeaders(200, pack.length);
            exchange.getResponseBody().write(pack);
            exchange.close();
        });
        server.start();
        File photo = new File(app.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), halves());
        photoPath = photo.getPath();
        // Registers Media under the authority media so the album screens' queries reach it.
        Robolectric.setupContentProvider(Media.class, "media");
        // The stored URL is built from the loopback address and the port the server actually
        // bound.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("watchface_res_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/pack.zip").commit();

        // opened from the watch-face screen, with the custom face on the watch
        WatchFacePreviewTest.watchPublishes(host, "org.norreria.wear.faces", "org.norreria.wear.faces.CustomFaceService", "自定义表盘");
        pairWatch();
        StatusActivity status = Robolectric.buildActivity(StatusActivity.class).setup().get();
        // The only listed face is the custom one, so clickFirst's single-row wait holds and that
        // row's edit button is clicked.
        clickFirst(WatchFacePreviewTest.showPreview(status), R.id.watchface_edit_button);
        // The editor is built from the intent StatusActivity started, so it gets that intent's
        // extras.
        ActivityController<CustomWatchFaceEditActivity> editing = Robolectric.buildActivity(CustomWatchFaceEditActivity.class,
                shadowOf(status).getNextStartedActivity()).setup().visible();
        CustomWatchFaceEditActivity editor = editing.get();
        await("the pack loaded", () -> editor.findViewById(R.id.custom_container).getVisibility() == View.VISIBLE);
        // Once the pack has loaded, the started CustomWatchfaceResTransfer is run, and the
        // resource path must then be among the host's local data paths.
        runStarted(CustomWatchfaceResTransfer.class);
        assertTrue(host.getLocalPaths().contains("/custom_watchface/resource"));

        editor.findViewById(R.id.add_pic_btn).performClick();
        AlbumListActivity albums = next(editor, AlbumListActivity.class);
        clickFirst((RecyclerView) albums.findViewById(R.id.album_recyclerview), 0);
        AlbumPhotosActivity photos = next(albums, AlbumPhotosActivity.class);
        clickFirst((RecyclerView) photos.findViewById(R.id.album_recyclerview), 0);
        PhotoCropActivity crop = next(photos, PhotoCropActivity.class);
        // Queued main-looper work runs before the OK button is pressed.
        OwsHostRule.idle();
        crop.findViewById(R.id.edit_ok).performClick();
        // the first crop is the photo's centred part at the minimum scale
        String cropped = shadowOf(crop).getResultIntent().getStringExtra("crop_image_path");
        // If the 120x60 photo is scaled to 800x400 to cover the 400-pixel height and centred, the
        // window spans scaled x 200 to 600 and the colour split at scaled x 400 lands at crop x
        // 200, so x 100 reads red and x 300 blue.
        assertEquals(Color.RED, colourAt(cropped, 100, 200));
        assertEquals(Color.BLUE, colourAt(cropped, 300, 200));
        passResult(crop, photos);
        passResult(photos, albums);
        passResult(albums, editor);

        // Exactly one file is expected under userBackground in the external files dir; its
        // absolute path is also the key its tile is tagged with.
        File[] backgrounds = new File(editor.getExternalFilesDir(null), "userBackground").listFiles();
        assertEquals(1, backgrounds.length);
        // The tile found by that path is clicked to select it before the config is saved.
        tagged(editor.getWindow().getDecorView(), backgrounds[0].getAbsolutePath()).performClick();
        editor.findViewById(R.id.save_config_left_btn).performClick();
        runStarted(CustomWatchfaceResTransfer.class);
        // The config item must name the background file in user_config and carry the file's bytes
        // unchanged as the background_pic asset.
        DataMap config = DataMap.fromByteArray(host.getLocalData("/custom_watchface/config"));
        assertTrue(config.getString("user_config").contains(backgrounds[0].getName()));
        assertArrayEquals(Files.readAllBytes(backgrounds[0].toPath()), host.getLocalAsset("/custom_watchface/config", "background_pic"));

        // deleting the selected background asks first; the question outlives a rotation
        tagged(editor.getWindow().getDecorView(), backgrounds[0].getAbsolutePath()).findViewById(R.id.delete_button).performClick();
        // Recreating right after the delete tap checks that the dialog is restored with the
        // activity; the pack must load again before the fragment is looked up.
        editing.recreate();
        CustomWatchFaceEditActivity again = editing.get();
        await("the pack loaded again", () -> again.findViewById(R.id.custom_container).getVisibility() == View.VISIBLE);
        DialogFragment ask = (DialogFragment) again.getFragmentManager().findFragmentByTag("delete_image_confirm_dialog");
        ask.getDialog().findViewById(R.id.positive).performClick();
        // Confirming removes the file itself from disk.
        assertFalse(backgrounds[0].exists());
    }

    @Test
    public void aDraggedPhotoIsCroppedWhereItStands() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), halves());
        PhotoCropActivity crop = Robolectric.buildActivity(PhotoCropActivity.class,
                new Intent().putExtra("photo_path", photo.getPath())).setup().visible().get();
        OwsHostRule.idle();
        View view = crop.findViewById(R.id.iv_photo);
        long now = SystemClock.uptimeMillis();
        // Down at x 100, moves every 20 px from 120 to 400, each stamped now plus its x, then up
        // at 400: a 300-pixel drag to the right at a constant y of 200.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        for (int x = 120; x <= 400; x += 20)
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + x, MotionEvent.ACTION_MOVE, x, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 420, MotionEvent.ACTION_UP, 400, 200, 0));
        crop.findViewById(R.id.edit_ok).performClick();
        // dragged right as far as the window lets it: the photo's left part, all red
        assertEquals(Color.RED, colourAt(shadowOf(crop).getResultIntent().getStringExtra("crop_image_path"), 300, 200));
    }
}
