/*
 * Tests that RingerVolumeController turns the phone's notification effects off while a watch whose
 * ringer is not disabled is connected, and back on when it disconnects. A disabled controller
 * leaves the effects on. The controller passes its choice by starting the collector service with
 * an effects intent, so the test reads those intents from the shadow application's started-service
 * queue and polls until the expected value appears.
 */
package com.baidu.wear.app.ui.mute;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.baidu.wear.common.mobileclient.WatchTest;
import com.baidu.wear.common.stream.NotificationCollectorService;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.OwsHostRule;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RingerVolumeControllerTest extends WatchTest {

    @After
    public void forget() throws Exception {
        // The controller is a static singleton; clearing its instance field after each test makes
        // the next getInstance build a new controller instead of reusing this test's state.
        Field instance = RingerVolumeController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The notification-effects command the controller last sent to the collector, or null. */
    private Boolean lastEffects() {
        // Each call drains every started-service intent queued since the previous call and keeps
        // the enable flag of the last effects intent; an effects intent without the extra counts
        // as true.
        Boolean enable = null;
        for (Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); intent != null;
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            if (NotificationCollectorService.ACTION_ENABLE_NOTIFICATION_EFFECTS.equals(intent.getAction())) {
                enable = intent.getBooleanExtra("enable", true);
            }
        }
        return enable;
    }

    /** The last effects command once it is the expected one, or after ten seconds. */
    private Boolean settle(boolean expected) throws InterruptedException {
        Boolean last = null;
        // Runs at most 100 rounds, each advancing the host by a second and sleeping 100 ms, and
        // stops early once the latest value equals the expected one; a round that sees no effects
        // intent keeps the earlier value.
        for (int i = 0; i < 100 && (last == null || last != expected); i++) {
            OwsHostRule.idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
            Boolean seen = lastEffects();
            last = seen != null ? seen : last;
        }
        return last;
    }

    @Test
    public void watchRingerRequestSilencesThePhoneWhileConnected() throws Exception {
        RingerVolumeController controller = RingerVolumeController.getInstance(RuntimeEnvironment.getApplication());
        manager.getNodeManager().addListener(controller);
        manager.getDataManager().addListener("dynamic_ringer", controller);
        DataMap status = new DataMap();
        status.putBoolean("disabled", false);
        host.putDataItemFromWatch("/dynamic_ringer/status", status.toByteArray(), Collections.<String, byte[]>emptyMap());
        host.setWatchConnected(true);
        Thread.sleep(200);
        assertFalse(settle(false));
        assertFalse(controller.isDisabled());

        host.setWatchConnected(false);
        Thread.sleep(200);
        assertTrue(settle(true));
    }

    @Test
    public void disabledRingerKeepsTheEffects() throws Exception {
        RingerVolumeController controller = RingerVolumeController.getInstance(RuntimeEnvironment.getApplication());
        manager.getNodeManager().addListener(controller);
        controller.setDisabled(true);
        host.setWatchConnected(true);
        Thread.sleep(200);
        assertTrue(settle(true));
    }
}
