package com.baidu.wear.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import com.baidu.wear.common.mobileclient.WatchTest;
import com.baidu.wear.ota.util.DownloadUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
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

@RunWith(RobolectricTestRunner.class)
public class OTAServiceTest extends WatchTest {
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
                for (int b; (b = in.read()) != -1; ) {
                    body.write(b);
                }
                request = body.toString("UTF-8");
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
        File config = new File(Environment.getExternalStorageDirectory(), "watch_config.ini");
        config.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(config);
        out.write(("OTA_URL=http://127.0.0.1:" + server.getAddress().getPort() + "/watch/checkupdate\n").getBytes("UTF-8"));
        out.close();
        new QaConfigLoader().run();
        service = Robolectric.buildService(OTAService.class).create().get();
    }

    @After
    public void stop() {
        server.stop(0);
        service.onDestroy();
    }

    private DataMap awaitLocal(String path) throws InterruptedException {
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
        int expected = !DownloadUtils.isNetworkConnected(RuntimeEnvironment.getApplication()) ? 0
                : DownloadUtils.isWifiConnected(RuntimeEnvironment.getApplication()) ? 2 : 1;
        assertEquals(expected, awaitLocal("/ota/network_info").getInt("NETWORK"));
    }

    @Test
    public void updateCheckSendsTheNewFirmwareToTheWatch() throws Exception {
        service.onStartCommand(new Intent("com.baidu.action.ota.CHECK_UPDATE"), 0, 1);
        for (int i = 0; i < 1600 && request == null; i++) {
            Thread.sleep(25);
        }
        DataMap info = awaitLocal("/ota/package_info");
        assertEquals("1.1", info.getString("packageSwv"));
        assertEquals(1024L, info.getLong("packageSize"));
        assertEquals("修复问题", info.getString("packageChangelog"));
        assertTrue(request.contains("hw="));
    }

    @Test
    public void bootStartsTheService() {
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
