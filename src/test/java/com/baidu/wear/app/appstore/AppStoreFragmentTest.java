/*
 * Runs the store fragment in a bare activity against a local HTTP server that serves a fixed
 * two-app JSON list at /watch/applist, or a 500 with no body once failing is set. Before each test
 * the server is started and its URL is written to the default preferences under appstore_url,
 * where the fragment is pointed at it. showStore counts served requests to know when the
 * fragment's fetch has been answered. It then keeps draining the main looper so the answer reaches
 * the grid's adapter.
 */
package com.baidu.wear.app.appstore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.baidu.wear.app.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePalApplication;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class AppStoreFragmentTest {
    private HttpServer server;
    /**
     * Written by the test thread and read by the server's handler thread, hence volatile. Setting
     * it makes the next request answer 500.
     */
    private volatile boolean failing;
    /**
     * Incremented in the handler after each response is closed. showStore compares it to a target
     * to tell that its own fetch was served.
     */
    private volatile int requests;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/watch/applist", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] answer = ("{\"errno\":0,\"apps\":[{\"sname\":\"天气\",\"package\":\"com.example.weather\"},"
                        + "{\"sname\":\"计步\",\"package\":\"com.example.steps\"}]}").getBytes("UTF-8");
                // When failing, the length -1 declares an empty body, so nothing is written before
                // close.
                exchange.sendResponseHeaders(failing ? 500 : 200, failing ? -1 : answer.length);
                OutputStream out = exchange.getResponseBody();
                if (!failing) {
                    out.write(answer);
                }
                out.close();
                requests++;
            }
        });
        server.start();
        LitePalApplication.initialize(RuntimeEnvironment.getApplication());
        // The port is only known once the server is bound, so the URL is built here. commit rather
        // than apply stores it synchronously, before the fragment is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("appstore_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/watch/applist").commit();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Shows the store and waits until the server's answer (or failure) has reached the grid. */
    private ListAdapter showStore() throws InterruptedException {
        // The target is one more than the current count, so a second call in the same test waits
        // for a fresh request instead of returning at once.
        int expected = requests + 1;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, new AppStoreFragment()).commitNow();
        GridView grid = (GridView) activity.findViewById(R.id.grid);
        // Up to 300 polls of 50 ms, about 15 seconds. Each poll idles the main looper so work the
        // fragment posted gets to run.
        for (int i = 0; i < 300 && requests < expected; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the answer is delivered on the main looper after the request is served
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return grid.getAdapter();
    }

    private static String name(ListAdapter adapter, int position) {
        return ((AppInfo) adapter.getItem(position)).getSname();
    }

    @Test
    public void gridShowsTheServersAppsAndKeepsThemWhenTheServerFails() throws Exception {
        ListAdapter adapter = showStore();
        assertEquals(2, adapter.getCount());
        assertEquals("天气", name(adapter, 0));

        // From here every request gets a 500. The second showStore builds a new fragment whose
        // grid is checked after that failure.
        failing = true;
        adapter = showStore();
        assertEquals(8, adapter.getCount());
        assertEquals("计步", name(adapter, 1));
    }
}
