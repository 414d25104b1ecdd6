/*
 * Reads, through the watch-side host, the settings item the running app writes for the watch's
 * node and the settings RPC messages it sends. The item must match the JVM's default time zone and
 * locale and must follow a time-zone broadcast. A command from the watch must get exactly one
 * reply.
 */
package com.baidu.wear.app.utils;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.baidu.wear.testing.AppTest;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.internal.WearableServiceHost;

/** The started app keeps the connected watch's time zone and locale in step, and answers its time request. */
public class WearSettingsSyncTest extends AppTest {
    private static final String SETTINGS = SettingsPaths.buildSettingsPath(WearableServiceHost.WATCH_NODE_ID);

    /**
     * The JVM-wide defaults are saved here and restored after each test, because the test changes
     * them and they would otherwise carry into later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    private DataMap settings() {
        byte[] data = host.getLocalData(SETTINGS);
        // A missing item reads as an empty map, so callers can query it before the app has written
        // anything.
        return data == null ? new DataMap() : DataMap.fromByteArray(data);
    }

    @Test
    public void connectedWatchGetsTheTimeZoneAndLocaleAndFollowsAChange() throws Exception {
        await("settings for the watch", () -> host.getLocalData(SETTINGS) != null);
        assertEquals(TimeZone.getDefault().getID(), settings().getString("settings.TIME_ZONE"));
        assertEquals(Locale.getDefault().getLanguage(), settings().getString("settings.locale.LANGUAGE"));

        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        Locale.setDefault(Locale.CHINA);
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        await("the new time zone", () -> "Asia/Tokyo".equals(settings().getString("settings.TIME_ZONE")));
        // Only the time-zone broadcast is sent, yet the country from the new default locale is
        // expected in the same item.
        assertEquals("CN", settings().getString("settings.locale.COUNTRY"));
    }

    private int rpcCount(int command) {
        int count = 0;
        for (WearableServiceHost.SentMessage sent : host.getSentMessages()) {
            DataMap envelope = DataMap.fromByteArray(sent.data);
            // Counts only type-1 envelopes on the RPC path whose inner data carries the given
            // command.
            if (sent.path.equals(SettingsPaths.rpcPath) && envelope.getByte("type") == 1
                    && DataMap.fromByteArray(envelope.getByteArray("data")).getInt("settings.COMMAND") == command)
                count++;
        }
        return count;
    }

    private void fromWatch(int id, int command) throws Exception {
        DataMap data = new DataMap();
        data.putInt("settings.COMMAND", command);
        DataMap envelope = new DataMap();
        envelope.putInt("id", id);
        // The envelope wraps the command map as bytes, together with a request id and the type
        // byte that rpcCount filters on.
        envelope.putByte("type", (byte) 1);
        envelope.putByteArray("data", data.toByteArray());
        host.sendMessageFromWatch(SettingsPaths.rpcPath, envelope.toByteArray());
    }

    @Test
    public void timeRequestIsAnsweredAndAnUnknownCommandIsNot() throws Exception {
        await("the start's time request", () -> rpcCount(0) == 1);
        fromWatch(1, 7);
        // Command 7 goes first, then command 1; the repeated count below fails if a second
        // command-2 message has arrived by then.
        fromWatch(2, 1);
        await("the time for the watch", () -> rpcCount(2) == 1);
        assertEquals(1, rpcCount(2));
    }
}
