/*
 * Tests the handler behind watch requests on /HTTP_KEY_CONTENT_TYPE/search. REQUEST 2 looks up
 * receivers for a spoken name, and REQUEST 1 puts the phone's location into a data item. A fake
 * contacts provider answers every filter with three people and each lookup query with that
 * person's phone. ask wraps the request in envelope id 3 and returns the first message sent back.
 * LocationHelper's static singleton is cleared after each test so the next test builds a new
 * helper.
 */
package com.baidu.wear.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.webkit.CookieManager;
import com.baidu.location.BDLocation;
import com.baidu.wear.common.mobileclient.WatchTest;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import com.baidu.wear.testing.QueryOnlyProvider;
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
public class ContactSearchHandlerTest extends WatchTest {

    /** The phone's contacts: every filter gives all of them; a contact's data gives its phones. */
    public static class Contacts extends QueryOnlyProvider {
        /**
         * Each person is id, lookup key, name and number. The first and third names differ in one
         * character, and the second differs entirely.
         */
        static final Object[][] PEOPLE = {{1L, "k1", "张三", "138 0000 0001"}, {2L, "k2", "李四", "139 0000 0002"},
                {3L, "k3", "张山", "137 0000 0003"}};


        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<String> segments = uri.getPathSegments();
            MatrixCursor cursor = new MatrixCursor(projection);
            // A path whose second segment is lookup carries the key as its third segment. It gets
            // that person's row: id, number, 2 and null.
            if ("lookup".equals(segments.get(1))) {
                for (Object[] person : PEOPLE) {
                    if (person[1].equals(segments.get(2))) {
                        cursor.addRow(new Object[] {person[0], person[3], 2, null});
                    }
                }
            } else {
                // Any other URI, whatever its selection, gets all three people, with the name in
                // both the third and the fourth column.
                for (Object[] person : PEOPLE) {
                    cursor.addRow(new Object[] {person[0], person[1], person[2], person[2]});
                }
            }
            return cursor;
        }
    }

    @Before
    public void register() {
        // Puts this provider under the contacts authority for the handler under test.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Messages under the HTTP_KEY_CONTENT_TYPE prefix reach the handler.
        manager.getMessageManager().addMessageHandler("HTTP_KEY_CONTENT_TYPE",
                new ContactSearchHandler(RuntimeEnvironment.getApplication()));
    }

    @After
    public void forgetLocation() throws Exception {
        // Clears the singleton through reflection so the next test starts a new helper.
        Field instance = LocationHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private DataMap ask(DataMap data) throws Exception {
        // envelope(3, 1, …) wraps the request; the reply's id of 3, checked in
        // noNameGivesNoAnswer, matches it.
        host.sendMessageFromWatch("/HTTP_KEY_CONTENT_TYPE/search", envelope(3, 1, data.toByteArray()));
        // Only the first sent message is read.
        return DataMap.fromByteArray(awaitSent(1).data);
    }

    @Test
    public void spokenNameGivesReceiversBestFirst() throws Exception {
        DataMap data = new DataMap();
        data.putInt("REQUEST", 2);
        data.putString("name", "张三");
        data.putString("message", "晚上见");
        DataMap reply = ask(data);
        // The reply's data is itself a DataMap whose result string holds JSON.
        JSONObject result = new JSONObject(DataMap.fromByteArray(reply.getByteArray("data")).getString("result"));
        assertEquals("晚上见", result.getString("content"));
        JSONArray receivers = result.getJSONArray("receivers");
        // Of three contacts only two are kept: the exact name first and the one-character-off name
        // second. The third, entirely different name is left out.
        assertEquals(2, receivers.length());
        assertEquals("张三", receivers.getJSONObject(0).getString("name"));
        // The number comes from the lookup query, with its spacing kept.
        assertEquals("138 0000 0001", receivers.getJSONObject(0).getString("number"));
        assertEquals("张山", receivers.getJSONObject(1).getString("name"));
    }

    @Test
    public void noNameGivesNoAnswer() throws Exception {
        DataMap data = new DataMap();
        data.putInt("REQUEST", 2);
        DataMap reply = ask(data);
        assertEquals(3, reply.getInt("id"));
        // Without a name the reply still carries id 3 but no data.
        assertNull(reply.getByteArray("data"));
    }

    @Test
    public void locationRequestPutsTheLocationForTheWatch() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        // The shadow gives the network provider a last known fix at 39.9, 116.4.
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        DataMap data = new DataMap();
        data.putInt("REQUEST", 1);
        // The reply is not checked, because the location is written as a data item later, so the
        // loop below polls for it.
        ask(data);
        byte[] stored = null;
        // Up to 800 rounds of 25 ms, about 20 seconds.
        for (int i = 0; i < 800 && stored == null; i++) {
            OwsHostRule.idle();
            stored = host.getLocalData("/location/cookie/");
            Thread.sleep(25);
        }
        DataMap location = DataMap.fromByteArray(stored);
        // Each coordinate is compared with a tolerance of 1e-9.
        assertEquals(39.9, location.getDouble("LATITUDE"), 1e-9);
        assertEquals(116.4, location.getDouble("LONGITUDE"), 1e-9);

        // a failed fix (type 62) keeps the cookie the last fix made
        String cookie = CookieManager.getInstance().getCookie("www.baidu.com");
        // This BDLocation constructor, taking a type, a Location and an Address, is reached
        // through reflection and made accessible.
        Constructor<BDLocation> fix = BDLocation.class.getDeclaredConstructor(int.class, Location.class, Address.class);
        fix.setAccessible(true);
        // The failed fix is fed straight to the helper's listener.
        LocationHelper.getInstance(RuntimeEnvironment.getApplication()).locationListener
                .onReceiveLocation(fix.newInstance(BDLocation.TypeCriteriaException, null, null));
        // The cookie for the site must be unchanged after the failed fix.
        assertEquals(cookie, CookieManager.getInstance().getCookie("www.baidu.com"));
    }
}
