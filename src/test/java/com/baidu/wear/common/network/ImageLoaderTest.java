/*
 * Checks the phone-side image loader against a local HTTP server. The watch writes an image URL
 * into a data item; the loader fetches the image and answers with a "/populate_image" item that
 * carries a success flag and, on success, the image as an asset. Setup serves an 8×8 PNG and
 * registers the loader's listener; teardown stops the server and clears the image cache provider's
 * singleton.
 */
package com.baidu.wear.common.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.baidu.wear.common.mobileclient.WatchTest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Collections;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.OwsHostRule;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest extends WatchTest {
    private HttpServer server;
    private String url;

    @Before
    public void serve() throws Exception {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        final byte[] bytes = png.toByteArray();
        // Port 0 lets the system pick a free port on the loopback address. The real port is read
        // back into url once the server is started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only "/logo.png" has a handler, so any other path, such as "/missing.png", gets the
        // server's 404, which drives the failure test.
        server.createContext("/logo.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.getResponseHeaders().add("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        ImageLoader.INSTANCE.registerMobileListener(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() throws Exception {
        server.stop(0);
        // Resets the static instance field by reflection, so the next test builds a fresh cache
        // provider instead of reusing this one's.
        Field instance = ImageCacheProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private DataMap load(String imageUrl) throws Exception {
        DataMap request = new DataMap();
        request.putString("com.baidu.wear.key.image_url", imageUrl);
        host.putDataItemFromWatch("/load_image/1", request.toByteArray(), Collections.<String, byte[]>emptyMap());
        // Polls for up to 400 rounds; each round idles the host rule for 200 ms and sleeps 25 ms.
        // The loop ends as soon as the answer item appears.
        for (int i = 0; i < 400 && host.getLocalData("/populate_image") == null; i++) {
            // Volley hands image responses over in batches, a short while after they arrive
            OwsHostRule.idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(25);
        }
        return DataMap.fromByteArray(host.getLocalData("/populate_image"));
    }

    @Test
    public void watchImageRequestGetsTheImage() throws Exception {
        DataMap answer = load(url + "/logo.png");
        assertTrue(answer.getBoolean("com.baidu.wear.key.load_success"));
        String key = answer.getString("com.baidu.wear.key.image");
        // The answer names the asset key under which the image bytes were attached.
        assertNotNull(host.getLocalAsset("/populate_image", key));
    }

    @Test
    public void missingImageAnswersTheError() throws Exception {
        DataMap answer = load(url + "/missing.png");
        assertFalse(answer.getBoolean("com.baidu.wear.key.load_success"));
    }
}
