/*
 * Runs the app's update paths against an HttpServer on a free loopback port, whose URL is stored
 * as the client update URL preference. The /update endpoint answers with a JSON status by
 * comparing the query's version and product against fields the tests set. The app APK endpoint
 * sends its body in two latch-gated halves so a test can see the download midway, and the
 * service-app APK endpoint can be switched to 404. The tests cover the daily check's notification,
 * the update dialog's download, error messages and the missing service app's popup.
 */
package com.baidu.wear.app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.baidu.wear.app.R;
import com.baidu.wear.app.StatusActivity;
import com.baidu.wear.testing.AppTest;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.norreria.wear.ows.OwsHostRule;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's own update against an update server on this machine, and the service app's popup. */
public class UpdateTest extends AppTest {
    private HttpServer server;
    /**
     * The version the update endpoint reports as newest for the app's product; a request with a
     * lower versioncode gets status 1.
     */
    private int newest = 1;
    /**
     * A test releases this latch to let the first half of the app APK go out; rest releases the
     * second half.
     */
    private final CountDownLatch begin = new CountDownLatch(1);
    private final CountDownLatch rest = new CountDownLatch(1);
    /**
     * The APK body is 10000 zero bytes, which the app APK endpoint sends as two 5000-byte halves.
     */
    private final byte[] apk = new byte[10000];
    private int owsNewest = 0;
    /**
     * When false, the service-app APK endpoint answers 404 with no body.
     */
    private boolean owsServed = true;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and the base URL is built from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/update", exchange -> {
            Uri asked = Uri.parse(exchange.getRequestURI().toString());
            boolean ows = "ows".equals(asked.getQueryParameter("product"));
            // Worked: with newest set to 2, product=duwear&versioncode=1 gives 1 < 2 and status 1,
            // and any other product gets status 0. The vercode field reports newest even for the
            // service-app product.
            boolean newer = (ows || "duwear".equals(asked.getQueryParameter("product")))
                    && Integer.parseInt(asked.getQueryParameter("versioncode")) < (ows ? owsNewest : newest);
            byte[] answer = ("{\"status\":\"" + (newer ? 1 : 0) + "\",\"vercode\":\"" + newest + "\",\"changelog\":\"修复问题\","
                    + "\"download_url\":\"" + base + (ows ? "/ows.apk" : "/com.baidu.wear.app.apk") + "\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.createContext("/com.baidu.wear.app.apk", exchange -> {
            // The full length is declared up front while the body waits on begin and then on rest,
            // so the client holds a partly received file until the test releases both.
            exchange.sendResponseHeaders(200, apk.length);
            OutputStream out = exchange.getResponseBody();
            try {
                begin.await();
                out.write(apk, 0, apk.length / 2);
                out.flush();
                rest.await();
            } catch (InterruptedException e) {
                return;
            }
            out.write(apk, apk.length / 2, apk.length / 2);
            exchange.close();
        });
        server.createContext("/ows.apk", exchange -> {
            exchange.sendResponseHeaders(owsServed ? 200 : 404, owsServed ? apk.length : -1);
            if (owsServed) exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.createContext("/broken", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("clientupdate_url", base + "/update").commit();
    }

    @After
    public void stopServer() {
        // Both latches are released so that a download handler still waiting on them can finish
        // before the server stops.
        begin.countDown();
        rest.countDown();
        server.stop(0);
    }

    private Notification updateNotification() {
        return notification(app.getString(R.string.notification_update_title));
    }

    /** The daily alarm reaches UpdateReceiver, whose check service runs (a watch is saved). */
    private void alarm() throws Exception {
        pairWatch();
        app.sendBroadcast(new Intent("com.baidu.wear.app.UPDATE_NOTIFICATION_ALARM"));
        OwsHostRule.idle();
        // The check service is run explicitly after the broadcast has started it.
        runStarted(UpdateCheckService.class);
    }

    @Test
    public void newerVersionIsNotified() throws Exception {
        newest = 2;
        alarm();
        await("the update notification", () -> updateNotification() != null);
    }

    @Test
    public void sameVersionIsNotNotified() throws Exception {
        alarm();
        // About a second of idling gives the check time to finish before the test asserts that no
        // notification appeared.
        for (int i = 0; i < 40; i++) {
            OwsHostRule.idle();
            Thread.sleep(25);
        }
        assertNull(updateNotification());
    }

    @Test
    public void updateScreenDownloadsWithProgress() throws Exception {
        newest = 2;
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        settings.getFragmentManager().beginTransaction().add(new UpdateFragment(false, false), "update").commitNow();
        await("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(com.baidu.wear.app.R.id.update_chlog) != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        OwsHostRule.idle();
        Intent started = nextStartedService(UpdateService.class.getName());
        // Robolectric records started services without running them, so the queued UpdateService
        // intent is run by building the service by hand.
        Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);

        begin.countDown();
        // Between the two latches only the first 5000 bytes have been sent, and the test observes
        // this as the in-progress notification.
        await("half downloaded", () -> notification("下载中") != null);
        rest.countDown();
        await("the download done", () -> notification("下载中") == null && notification("开始下载") == null);
        assertEquals(apk.length, new File(app.getFilesDir(), "com.baidu.wear.app.apk").length());
    }

    @Test
    public void updateCheckErrorsShowTheirMessage() throws Exception {
        // A 500 answer gives the server-disconnection message; with the server stopped the
        // connection itself fails, which gives the network-disconnection message instead.
        checkShows(server.getAddress().getPort() + "/broken", R.string.str_settings_about_server_disconnection);
        server.stop(0);
        checkShows(server.getAddress().getPort() + "/update", R.string.str_settings_about_net_disconnection);
    }

    private void checkShows(String address, int message) throws Exception {
        // The address is a port and a path, which are joined to the loopback host here.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("clientupdate_url", "http://127.0.0.1:" + address).commit();
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        settings.getFragmentManager().beginTransaction().add(new UpdateFragment(false, false), "update").commitNow();
        await("the message", () -> app.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void missingServiceAppBringsThePopupThatDownloadsIt() throws Exception {
        owsNewest = 1;
        shadowOf(app.getPackageManager()).deletePackage("org.norreria.wear.ows");
        StatusActivity status = Robolectric.buildActivity(StatusActivity.class).setup().get();
        // The popup is checked after the window gains focus, with the service-app package removed.
        status.onWindowFocusChanged(true);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());

        Button button = (Button) popup.getContentView().findViewById(R.id.popupwindow_ows_button);
        ProgressBar bar = (ProgressBar) popup.getContentView().findViewById(R.id.popupwindow_ows_progress);
        button.performClick();
        await("the service app downloaded", () -> bar.getProgress() == 100 && new File(app.getFilesDir(), "ows.apk").length() == apk.length);

        // From here on, every service-app APK request gets a 404.
        owsServed = false;
        await("the retry button", () -> "重试".contentEquals(button.getText()));
        button.performClick();
        OwsHostRule.idle();
        // Right after the click the button shows the downloading text; the 404 then brings the
        // retry text back.
        assertEquals("正在下载…", button.getText().toString());
        await("the retry button after the failure", () -> "重试".contentEquals(button.getText()));
    }
}
