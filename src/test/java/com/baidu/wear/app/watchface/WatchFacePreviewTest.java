/*
 * Publishes watch faces as data items from the watch side and drives the home screen's face
 * preview. The list shows each published face. A tap on another face raises a confirmation that
 * survives activity recreation, and confirming it puts a selection item for the watch.
 * watchPublishes and showPreview are public static, so other tests, such as the custom face editor
 * test, reuse the same setup.
 */
package com.baidu.wear.app.watchface;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.wear.app.R;
import com.baidu.wear.app.StatusActivity;
import com.baidu.wear.app.test.TestAssetGlideActivity;
import com.baidu.wear.testing.AppTest;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.OwsHostRule;
import org.norreria.wear.ows.internal.WearableServiceHost;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The preview lists the faces the watch published; a tap on another face asks the watch for it. */
public class WatchFacePreviewTest extends AppTest {

    /** The watch publishes a face with its preview picture. */
    public static void watchPublishes(WearableServiceHost host, String pkg, String cls, String name) throws Exception {
        // The item path joins package and class, e.g. /watch_face/com.a/com.a.Analog, so two faces
        // of one package stay two items; the preview travels as the KEY_WATCH_FACE_PREVIEW asset,
        // an 8x8 PNG.
        DataMap face = new DataMap();
        face.putString("KEY_WATCH_FACE_PACKAGE", pkg);
        face.putString("KEY_WATCH_FACE_ACTIVITY", cls);
        face.putString("KEY_WATCH_FACE_DISPLAYED_NAME", name);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        host.putDataItemFromWatch("/watch_face/" + pkg + "/" + cls, face.toByteArray(),
                Collections.singletonMap("KEY_WATCH_FACE_PREVIEW", png.toByteArray()));
    }

    /** The home screen, once the watch is its peer, shows the watch-face preview. */
    public static RecyclerView showPreview(StatusActivity home) throws Exception {
        // The preview is only requested once the activity reports a peer id and connection state
        // 2.
        await("the watch as peer", () -> home.getPeerId() != null && home.getConnectionState() == 2);
        home.showWatchFacePreview();
        OwsHostRule.idle();
        return (RecyclerView) home.findViewById(R.id.watchface_recyclerview);
    }

    @Test
    public void previewListsTheWatchFacesAndATapRequestsTheChange() throws Exception {
        watchPublishes(host, "com.a", "com.a.Analog", "Analog");
        watchPublishes(host, "com.a", "com.a.Digital", "Digital");
        DataMap current = new DataMap();
        current.putString("KEY_WATCH_FACE_PACKAGE", "com.a");
        current.putString("KEY_WATCH_FACE_ACTIVITY", "com.a.Analog");
        // The current face is Analog, so the later tap on Digital is a tap on another face.
        host.putDataItemFromWatch("/watch_face_current/current", current.toByteArray(), Collections.<String, byte[]>emptyMap());
        pairWatch();

        ActivityController<StatusActivity> status = Robolectric.buildActivity(StatusActivity.class).setup();
        RecyclerView list = showPreview(status.get());
        await("the faces listed", () -> list.getAdapter().getItemCount() == 2);
        // A RecyclerView only creates its child rows during layout, so measuring and laying it out
        // at 1080x1920 is what lets getChildAt return rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("Analog", ((TextView) list.getChildAt(0).findViewById(R.id.watchface_name)).getText());

        list.getChildAt(1).performClick();
        OwsHostRule.idle();
        // the question outlives a rotation
        status.recreate();
        OwsHostRule.idle();
        // The dialog is looked up by fragment tag on the recreated activity, so it must have been
        // restored with it.
        Dialog confirm = ((DialogFragment) status.get().getFragmentManager().findFragmentByTag("change_watchface_confirm")).getDialog();
        confirm.findViewById(R.id.positive).performClick();
        await("the change request", () -> host.getLocalData("/watch_face_select/current") != null);
        DataMap select = DataMap.fromByteArray(host.getLocalData("/watch_face_select/current"));
        // Digital, the row tapped at index 1, is the class requested, under the key
        // KEY_WATCH_FACE_CLASS.
        assertEquals("com.a.Digital", select.getString("KEY_WATCH_FACE_CLASS"));
    }

    @Test
    public void testScreenShowsTheWatchsFacePreview() throws Exception {
        // Only the item is published, with no pairing step; the test then waits until the
        // ImageView holds a drawable.
        watchPublishes(host, "com.baidu.wear.fitness", "com.baidu.wear.fitness.watchface.DuWatchFaceStepCount", "计步");
        TestAssetGlideActivity screen = Robolectric.buildActivity(TestAssetGlideActivity.class).setup().visible().get();
        ImageView preview = (ImageView) screen.findViewById(R.id.test_watchface);
        await("the preview shown", () -> preview.getDrawable() != null);
    }
}
