/*
 * Runs QueryClient against a NumberLookupServer started before each test. serve builds the server
 * with a secret, initialises the client with that same secret and stores the server's URL under
 * the query_server_url preference. stop shuts the server and resets static instance fields, so
 * singletons carry no state between tests. The shared callback copies each reported result and
 * status into fields that the tests then assert on.
 */
package com.baidu.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.preference.PreferenceManager;
import com.baidu.query.callback.ResponseCallback;
import com.baidu.query.json.model.PhoneResult;
import com.baidu.query.server.NumberLookupServer;
import com.baidu.query.store.CacheStore;
import com.baidu.query.util.DxConfig;
import com.baidu.query.util.UrlUtils;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QueryClientTest {
    private NumberLookupServer server;
    private QueryClient client;
    private Application app;
    private PhoneResult result;
    private int status;

    /**
     * Assertions read result and status right after each query call, so they depend on onResult
     * having run before that call returns.
     */
    private final ResponseCallback callback = new ResponseCallback() {
        @Override
        public void onResult(PhoneResult phoneResult, int statusCode) {
            result = phoneResult;
            status = statusCode;
        }
    };

    @Before
    public void serve() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new NumberLookupServer(0, "secret");
        server.start();
        client = QueryClient.getInstance(app);
        // The secret matches the one the server was built with; unknownEmptyAndRefusedLookups
        // re-inits with a different one to get a refused lookup.
        client.init(false, "key", "secret");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("query_server_url", server.url()).commit();
    }

    @After
    public void stop() throws Exception {
        server.stop();
        // Each class's static instance field is nulled by reflection, with setAccessible allowing
        // writes to fields that are not public, so the next getInstance builds a new object.
        for (String type : new String[] {"com.baidu.query.QueryClient", "com.baidu.query.store.CacheStore",
                "com.baidu.query.cache.CacheDatabase"}) {
            Field instance = Class.forName(type).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void homeRegionFromTheLongestPrefix() {
        assertEquals("北京 移动", client.getLocation("+86 138-0000-1234"));
        assertEquals("移动", client.getLocation("13912345678"));
        assertEquals("深圳", client.locate("0755-8888 0000"));
        assertEquals("", client.getLocation("12345"));
        assertEquals("", client.getLocation(""));
    }

    @Test
    public void knownNumberIsCachedAndRevalidated() {
        client.queryNumber("95588", callback);
        assertEquals(QueryClient.STATUS_OK, status);
        assertEquals("中国工商银行", result.poi.name);
        String key = UrlUtils.buildCacheKey(DxConfig.serverUrl(app), "95588");
        // An etag on the cached entry under the server-URL-and-number key shows the first lookup
        // was stored; the second call, through query, must still report the same name.
        assertNotNull(CacheStore.getInstance(app).get(key).etag);
        client.query("95588", callback);
        assertEquals("中国工商银行", result.poi.name);
    }

    @Test
    public void unknownEmptyAndRefusedLookups() {
        // A number the server does not know reports STATUS_NETWORK_ERROR with a null poi, while an
        // empty number gives STATUS_INPUT_ERROR.
        client.queryNumber("13800000001", callback);
        assertEquals(QueryClient.STATUS_NETWORK_ERROR, status);
        assertNull(result.poi);
        client.queryNumber("", callback);
        assertEquals(QueryClient.STATUS_INPUT_ERROR, status);
        client.init(false, "key", "wrong secret");
        client.queryNumber("95588", callback);
        assertEquals(QueryClient.STATUS_NETWORK_ERROR, status);
    }
}
