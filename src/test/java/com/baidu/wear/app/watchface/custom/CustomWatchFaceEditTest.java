package com.baidu.wear.app.watchface.custom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.wear.app.R;
import com.baidu.wear.app.watchface.custom.model.CustomWatchFaceInfo;
import com.baidu.wear.app.watchface.custom.model.SelectElementItem;
import com.baidu.wear.testing.AppTest;
import com.baidu.wear.testing.QueryOnlyProvider;
import com.google.gson.Gson;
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
import org.robolectric.Robolectric;

/** The custom face editor loads its resource pack, takes an album photo through the crop, and sends the face to the watch. */
public class CustomWatchFaceEditTest extends AppTest {
    private HttpServer server;
    static String photoPath;

    /** The phone's media store: one photo in one album. */
    public static class Media extends QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {1, "Camera", "b1", photoPath, 1});
            return cursor;
        }
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static byte[] png(int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static byte[] pack() throws Exception {
        String bar = "{\"barKey\":\"%s\",\"itemType\":\"%s\",\"itemlist\":[{\"data\":\"%s\",\"dataSelect\":\"%s\"}]}";
        String manifest = "{\"watchfacePackage\":\"org.norreria.wear.faces\",\"watchfaceClass\":\"org.norreria.wear.faces.CustomFaceService\","
                + "\"watchfaceVersion\":1,\"resourceName\":\"custom_face_res\",\"resourceVersion\":1,\"barList\":["
                + String.format(bar, "background", "image", "bg.png", "bg1") + ","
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
        zip.close();
        return bytes.toByteArray();
    }

    /** Opens the screen the activity started for a result and returns it. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    private static void clickFirst(RecyclerView list) throws Exception {
        await("a row", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
    }

    private static void passResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The view standing for the background with that key. */
    private static View tagged(View view, String key) {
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
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pack.zip", exchange -> {
            exchange.sendResponseHeaders(200, pack.length);
            exchange.getResponseBody().write(pack);
            exchange.close();
        });
        server.start();
        File photo = new File(app.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), png(64));
        photoPath = photo.getPath();
        Robolectric.setupContentProvider(Media.class, "media");

        CustomWatchFaceInfo info = new Gson().fromJson("{\"watchfaceName\":\"自定义表盘\",\"watchfacePackage\":\"org.norreria.wear.faces\","
                + "\"watchfaceClassName\":\"org.norreria.wear.faces.CustomFaceService\",\"watchfaceVersion\":1,"
                + "\"resName\":\"custom_face_res\",\"resVersion\":1,\"defaultConfig\":\"{}\",\"resUrl\":\"http://127.0.0.1:"
                + server.getAddress().getPort() + "/pack.zip\"}", CustomWatchFaceInfo.class);
        CustomWatchFaceEditActivity editor = Robolectric.buildActivity(CustomWatchFaceEditActivity.class,
                new Intent().putExtra("watchface_info", info)).setup().visible().get();
        await("the pack loaded", () -> editor.findViewById(R.id.custom_container).getVisibility() == View.VISIBLE);
        runStarted(CustomWatchfaceResTransfer.class);
        assertTrue(host.getLocalPaths().contains("/custom_watchface/resource"));

        editor.findViewById(R.id.add_pic_btn).performClick();
        AlbumListActivity albums = next(editor, AlbumListActivity.class);
        clickFirst((RecyclerView) albums.findViewById(R.id.album_recyclerview));
        AlbumPhotosActivity photos = next(albums, AlbumPhotosActivity.class);
        clickFirst((RecyclerView) photos.findViewById(R.id.album_recyclerview));
        PhotoCropActivity crop = next(photos, PhotoCropActivity.class);
        crop.findViewById(R.id.edit_ok).performClick();
        passResult(crop, photos);
        passResult(photos, albums);
        passResult(albums, editor);

        File[] backgrounds = new File(editor.getExternalFilesDir(null), "userBackground").listFiles();
        assertEquals(1, backgrounds.length);
        tagged(editor.getWindow().getDecorView(), backgrounds[0].getAbsolutePath()).performClick();
        editor.findViewById(R.id.save_config_left_btn).performClick();
        runStarted(CustomWatchfaceResTransfer.class);
        DataMap config = DataMap.fromByteArray(host.getLocalData("/custom_watchface/config"));
        assertTrue(config.getString("user_config").contains(backgrounds[0].getName()));
        assertArrayEquals(Files.readAllBytes(backgrounds[0].toPath()), host.getLocalAsset("/custom_watchface/config", "background_pic"));
    }
}
