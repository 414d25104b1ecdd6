/*
 * Runs the over-the-air update service against a local update server and a simulated watch. The
 * watch asks for the network state, requests an update check, confirms the download, and then
 * receives either the firmware as an asset or the failure status. Setup starts the server, writes
 * a config file that points the update URL at it, and loads that file before building the service.
 * DownloadManager is shadowed so that a finished download reports the status and file the test
 * chooses. Started-service intents are fed to the service by hand, because Robolectric only
 * records them.
 */
package com.baidu.wear.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import com.baidu.wear.common.mobileclient.WatchTest;
import com.baidu.wear.ota.util.DownloadUtils;
import com.baidu.wear.ota.util.VersionPrefs;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.OwsHostRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OTAServiceTest.FinishedDownloads.class)
public class OTAServiceTest extends WatchTest {
    /**
     * Bytes written as the downloaded package. The success test expects the watch's asset to equal
     * them exactly.
     */
    private static final byte[] FIRMWARE = {'P', 'K', 5, 6, 7};

    /** Robolectric's downloads lack the local file name: the finished download is told here. */
    @Implements(DownloadManager.class)
    public static class FinishedDownloads extends ShadowDownloadManager {
        /**
         * These fields are static so download() can set them just before the completion broadcast.
         * Every query then returns this single row, whatever the query asks for.
         */
        static int status;
        static File file;

        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_STATUS,
                    DownloadManager.COLUMN_REASON, DownloadManager.COLUMN_LOCAL_FILENAME});
            // The reason is always 0, and the local file name is the path the test wrote the
            // package to.
            cursor.addRow(new Object[] {status, 0, file.getPath()});
            return cursor;
        }
    }
    private HttpServer server;
    private String request;
    private OTAService service;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/watch/checkupdate", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Reads the whole request body byte by byte and keeps it in request, so tests can
                // check what the service sent and can tell that the call has happened.
                for (int b; (b = in.read()) != -1; ) {
                    body.write(b);
                }
                request = body.toString("UTF-8");
                // A fixed answer with code 0 and one package entry for hardware w1: version 1.1,
                // size 1024, and a changelog that the watch item must repeat.
                byte[] answer = ("{\"code\":0,\"data\":[{\"hw\":\"w1\",\"swv\":\"1.0\",\"packageSwv\":\"1.1\","
                        + "\"packageUrl\":\"http://127.0.0.1/ota.zip\",\"packageSize\":1024,\"packageHash\":\"abc\","
                        + "\"packageChangelog\":\"修复问题\"}]}").getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        // the QA config points the update check at this machine
        File config = new File(RuntimeEnvironment.getApplication().getFilesDir(), "watch_config.ini");
        FileOutputStream out = new FileOutputStream(config);
        out.write(("OTA_URL=http://127.0.0.1:" + server.getAddress().getPort() + "/watch/checkupdate\n").getBytes("UTF-8"));
        out.close();
        // The config is loaded before the service is built, so it is already in place when the
        // service is created.
        new QaConfigLoader(RuntimeEnvironment.getApplication()).run();
        service = Robolectric.buildService(OTAService.class).create().get();
    }

    @After
    public void stop() {
        server.stop(0);
        service.onDestroy();
    }

    private DataMap awaitLocal(String path) throws InterruptedException {
        // Polls up to 1600 × 25 ms, about 40 s, and idles the host each round until the item
        // appears.
        for (int i = 0; i < 1600 && host.getLocalData(path) == null; i++) {
            OwsHostRule.idle();
            Thread.sleep(25);
        }
        return DataMap.fromByteArray(host.getLocalData(path));
    }

    @Test
    public void watchAsksTheNetworkState() throws Exception {
        DataMap ask = new DataMap();
        ask.putInt("NETWORK", -1);
        host.putDataItemFromWatch("/ota/network_info", ask.toByteArray(), Collections.<String, byte[]>emptyMap());
        // The expected value is 0 with no network, 2 on Wi-Fi and 1 on any other connection, so
        // the test holds whatever network Robolectric reports.
        int expected = !DownloadUtils.isNetworkConnected(RuntimeEnvironment.getApplication()) ? 0
                : DownloadUtils.isWifiConnected(RuntimeEnvironment.getApplication()) ? 2 : 1;
        assertEquals(expected, awaitLocal("/ota/network_info").getInt("NETWORK"));
    }

    @Test
    public void watchUpdateRequestSendsTheNewFirmwareToTheWatch() throws Exception {
        // The watch's update request is a JSON device description, sent in a message envelope with
        // id 1.
        host.sendMessageFromWatch("/ota/ota_update_req", envelope(1, 1, ("{\"hw\":\"w1\",\"hwv\":\"1\",\"model\":\"m\","
                + "\"swv\":\"1.0\",\"sn\":\"s\",\"full\":0,\"versionType\":\"r\",\"ext1\":\"\"}").getBytes("UTF-8")));
        // The watch's request is answered with status 0 before the update check runs.
        assertEquals(0, DataMap.fromByteArray(awaitSent(1).data).getInt("status"));
        // Started services are only recorded, so each one the message handling started is
        // delivered to the service here to run the check.
        for (Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); intent != null;
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            service.onStartCommand(intent, 0, 1);
        }
        // Waits up to 40 s for the server to record a request body.
        for (int i = 0; i < 1600 && request == null; i++) {
            Thread.sleep(25);
        }
        DataMap info = awaitLocal("/ota/package_info");
        assertEquals("1.1", info.getString("packageSwv"));
        assertEquals(1024L, info.getLong("packageSize"));
        assertEquals("修复问题", info.getString("packageChangelog"));
        // The device fields go out form-encoded, so the hardware id shows up as hw=w1.
        assertTrue(request.contains("hw=w1"));
    }

    /** The watch confirms the download; DownloadManager (played here) ends it with the status. */
    private DataMap download(int status) throws Exception {
        // Starts from a fresh update check, so the package info, and with it the package URL, is
        // in place before the watch confirms.
        service.onStartCommand(new Intent("com.baidu.action.ota.CHECK_UPDATE"), 0, 1);
        awaitLocal("/ota/package_info");
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric numbers downloads from 0, which the service reads as "none": another download takes it.
        dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/other")));
        DataMap confirm = new DataMap();
        confirm.putInt("main_status", 2);
        // The watch's confirmation is a main status of 2; the service is then expected to enqueue
        // the firmware download as the second request.
        host.putDataItemFromWatch("/ota/main_status_info", confirm.toByteArray(), Collections.<String, byte[]>emptyMap());
        for (int i = 0; i < 400 && shadowOf(dm).getRequestCount() < 2; i++) {
            OwsHostRule.idle();
            Thread.sleep(25);
        }
        // The service keeps its download id in preferences. That id finds the request it enqueued,
        // whose URL must be the packageUrl from the server's answer.
        long id = VersionPrefs.getDownloadReqId(RuntimeEnvironment.getApplication());
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        assertEquals("http://127.0.0.1/ota.zip", shadowOf(request).getUri().toString());
        File zip = new File(shadowOf(request).getDestination().getPath());
        // Nothing is actually downloaded, so the package is written at the request's destination
        // for the service to read.
        zip.getParentFile().mkdirs();
        Files.write(zip.toPath(), FIRMWARE);
        FinishedDownloads.status = status;
        FinishedDownloads.file = zip;
        // The completion broadcast carries the saved id. The service starts it leads to are
        // scanned, and only COMPLETE_DOWNLOAD is forwarded, with start id 2.
        new ExternalReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        for (Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); intent != null;
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            if ("com.baidu.action.ota.COMPLETE_DOWNLOAD".equals(intent.getAction())) {
                service.onStartCommand(intent, 0, 2);
            }
        }
        // Loops for at most 400 rounds until the watch's download item reports the chosen status.
        for (int i = 0; i < 400 && awaitLocal("/ota/download_info").getInt("DOWNLOAD_STATUS") != status; i++) {
            OwsHostRule.idle();
            Thread.sleep(25);
        }
        return awaitLocal("/ota/download_info");
    }

    @Test
    public void downloadedFirmwareReachesTheWatchAsAnAsset() throws Exception {
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, download(DownloadManager.STATUS_SUCCESSFUL).getInt("DOWNLOAD_STATUS"));
        // On success the package bytes are attached as the "package" asset.
        assertArrayEquals(FIRMWARE, host.getLocalAsset("/ota/download_info", "package"));
    }

    @Test
    public void failedDownloadIsReportedWithoutAPackage() throws Exception {
        assertEquals(DownloadManager.STATUS_FAILED, download(DownloadManager.STATUS_FAILED).getInt("DOWNLOAD_STATUS"));
        // A failed download reports its status but attaches no asset.
        assertNull(host.getLocalAsset("/ota/download_info", "package"));
    }

    @Test
    public void bootStartsTheService() {
        // Boot completion must start OTAService. The last started intent naming that class is
        // kept, and any others are skipped.
        new ExternalReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = null;
        for (Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); intent != null;
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(OTAService.class.getName())) {
                started = intent;
            }
        }
        assertEquals(OTAService.class.getName(), started.getComponent().getClassName());
    }
}
