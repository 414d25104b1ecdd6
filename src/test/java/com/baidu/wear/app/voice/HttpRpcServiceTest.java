/*
 * Tests HttpRpcService as the watch's HTTP proxy. The test sends a request map over the message
 * path, the service runs the request against a loopback HttpServer, and the result returns to the
 * watch as a map with the request id, status code and body. The /weather handler echoes the
 * method, city header and body so the test can see exactly what the service sent. The /broken
 * endpoint answers 500, and stopping the server makes the connection fail.
 */
package com.baidu.wear.app.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.baidu.wear.common.mobileclient.WatchTest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.internal.WearableServiceHost;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpRpcServiceTest extends WatchTest {
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // The service is registered under the http_service prefix, which the /http_service path
        // used in fetch addresses.
        manager.getMessageManager().addMessageHandler("http_service", new HttpRpcService(RuntimeEnvironment.getApplication()));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/weather", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Reads the request body byte by byte until the end of the stream; an absent body
                // yields an empty string.
                for (int b; (b = in.read()) != -1; ) {
                    body.write(b);
                }
                // Worked: a POST with X-City set to beijing and the body q=1 gets the answer "POST
                // beijing q=1".
                String answer = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-City")
                        + " " + body.toString("UTF-8");
                byte[] bytes = answer.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.createContext("/broken", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private DataMap fetch(String url, byte[] body, int id) throws Exception {
        DataMap data = new DataMap();
        data.putString("http_KEY_URL", url);
        data.putInt("http_key_id", id);
        if (body != null) {
            data.putByteArray("http_key_entity", body);
        }
        // Header names and header values travel as two parallel lists, matched by index.
        data.putStringArrayList("HTTP_KEY_HTTP_HEADER_NAMES", new ArrayList<String>(Arrays.asList("X-City")));
        data.putStringArrayList("HTTP_KEY_HEADER_VALUES", new ArrayList<String>(Arrays.asList("beijing")));
        request("/http_service", data);
        // the first message answers the watch's request; the HTTP result follows as a request
        WearableServiceHost.SentMessage reply = awaitSent(2);
        assertEquals("/http_service", reply.path);
        return payload(reply);
    }

    @Test
    public void postAnswersTheWatch() throws Exception {
        // A body is supplied here, and the echoed method shows that the service sent the request
        // as a POST.
        DataMap answer = fetch(base + "/weather", "q=1".getBytes("UTF-8"), 42);
        assertEquals(42, answer.getInt("http_key_id"));
        assertEquals(200, answer.getInt("http_KEY_CODE"));
        assertArrayEquals("POST beijing q=1".getBytes("UTF-8"), answer.getByteArray("http_key_entity"));
    }

    @Test
    public void serverErrorIsPassedOn() throws Exception {
        DataMap answer = fetch(base + "/broken", null, 7);
        assertEquals(500, answer.getInt("http_KEY_CODE"));
    }

    @Test
    public void unreachableServerAnswers888() throws Exception {
        // Stopping the server leaves base pointing at a closed port, so the connection is refused.
        server.stop(0);
        DataMap answer = fetch(base + "/weather", null, 8);
        // A failed connection is reported with code 888 and an empty body that is not null.
        assertEquals(888, answer.getInt("http_KEY_CODE"));
        assertEquals(0, answer.getByteArray("http_key_entity").length);
    }
}
