package com.baidu.wear.testing;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.wear.app.WearApplication;
import com.baidu.wear.common.mobileclient.BWSDispatchingWearableListenerService;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.norreria.wear.ows.ApiClient;
import org.norreria.wear.ows.OwsHostRule;
import org.norreria.wear.ows.Wearable;
import org.norreria.wear.ows.internal.ConnectionConfiguration;
import org.norreria.wear.ows.internal.WearableServiceHost;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Tests of the started app: the application from the manifest, started with the host stand-in and
 * its watch in place. Each test starts a new application, so
 * the process-wide singletons the start fills are let go afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTest.HostedWearApplication.class)
public abstract class AppTest {
    /** The app, started after the host stand-in is installed, as on a phone that has the host. */
    public static class HostedWearApplication extends WearApplication {
        WearableServiceHost host;

        @Override
        public void onCreate() {
            // work a former test left running may have filled a singleton since that test let go
            letGoSingletons();
            freshBackgroundQueue();
            host = OwsHostRule.install(this);
            super.onCreate();
        }
    }

    private static final String[] SINGLETONS = {
            "org.norreria.wear.ows.common.binding.ConnectionSupervisor",
            "com.baidu.wear.common.mobileclient.WearableManager",
            "com.baidu.wear.common.stream.StreamManager",
            "com.baidu.wear.common.stream.bridger.NotificationBridger",
            "com.baidu.wear.common.stream.MutedAppsList",
            "com.baidu.wear.common.stream.ReadStateTracker",
            "com.baidu.wear.common.network.ImageCacheProvider",
            "com.baidu.wear.app.utils.WearSettingsSync",
            "com.baidu.wear.app.ui.voiceaction.DevicePrefsManager",
            "com.baidu.wear.app.ui.mute.RingerVolumeController",
            "com.baidu.wear.app.mute.MuteAppManager",
            "com.baidu.wear.app.screenshot.ScreenShotListener",
            "com.baidu.wear.app.update.OwsUpdatePopup",
            "com.baidu.wear.app.passport.PassportManager",
            "com.baidu.wear.app.service.LocationHelper",
            "com.baidu.wear.app.DialogManager",
            "com.baidu.wear.app.voice.TokenManager",
            "com.baidu.wear.wallet.api.WalletManager",
            "com.baidu.wear.wallet.WalletTaskManager",
            "com.baidu.query.QueryClient",
            "com.baidu.query.store.CacheStore",
            "com.baidu.clientupdate.ClientUpdater",
    };

    protected WearApplication app;
    protected WearableServiceHost host;

    @Before
    public void connectWatch() {
        app = (WearApplication) RuntimeEnvironment.getApplication();
        host = ((HostedWearApplication) app).host;
        OwsHostRule.bindListener(host, BWSDispatchingWearableListenerService.class);
    }

    /** The state pairing leaves: the watch's connection configuration enabled in the host, the watch saved. */
    protected void pairWatch() {
        ApiClient client = new ApiClient.Builder(app).addApi(Wearable.API).build();
        client.connect();
        OwsHostRule.idle();
        Wearable.ConnectionApi.putConfiguration(client,
                new ConnectionConfiguration("Watch", "00:11:22:33:44:55", 1, 1, true)).await(20, TimeUnit.SECONDS);
        client.disconnect();
        app.getSharedPreferences("device", 0).edit().putString("selected_device_name", "Watch")
                .putString("selected_device_address", "00:11:22:33:44:55").commit();
    }

    /** The test's own sign-in: an account saved and made the session; the sign-out the test asks for ends it. */
    protected static void signIn() {
        SapiAccount account = new SapiAccount();
        account.uid = "1";
        account.username = account.displayname = "alice";
        account.bduss = "bduss-1";
        SapiAccountManager.getInstance().validate(account);
    }

    /** The screen turned while it asked to sign out; OK then signs out. */
    protected static void signOutAfterARotation(ActivityController<? extends Activity> screen) {
        screen.recreate();
        OwsHostRule.idle();
        DialogFragment ask = (DialogFragment) screen.get().getFragmentManager().findFragmentByTag("logout_dialog");
        ((AlertDialog) ask.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        OwsHostRule.idle();
        assertFalse(SapiAccountManager.getInstance().isLogin());
    }

    /** Runs the started services of that class, as the system runs them; other started services are dropped. */
    protected void runStarted(Class<? extends IntentService> service) {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(service.getName()))
                Robolectric.buildIntentService(service, started).create().handleIntent();
        }
    }

    /** The next service started for that class; it fails when none was started. */
    protected Intent nextStartedService(String className) {
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(className))
                return started;
        }
        throw new AssertionError("no " + className + " started");
    }

    /** The notification posted with that title (or ticker), or null. */
    protected Notification notification(String title) {
        for (Notification posted : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (title.contentEquals(posted.extras.getCharSequence(Notification.EXTRA_TITLE, "")) || title.contentEquals(String.valueOf(posted.tickerText)))
                return posted;
        }
        return null;
    }

    /**
     * Runs the main looper, moving the clock on (requests the watch doesn't answer time out after
     * 4 s), until the condition holds, failing after about 20 s.
     */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            OwsHostRule.idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(25);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    @After
    public void letGo() throws InterruptedException {
        // this test's background work ends here, not later in the next test's app
        ExecutorService finished = backgroundQueue;
        freshBackgroundQueue();
        finished.awaitTermination(30, TimeUnit.SECONDS);
        letGoSingletons();
    }

    private static ExecutorService backgroundQueue;

    /**
     * AsyncTask's shared queue in a new executor: a former test's background work, which may wait
     * for its host up to 30 s, is stopped instead of stalling this test's.
     */
    public static void freshBackgroundQueue() {
        if (backgroundQueue != null) {
            backgroundQueue.shutdownNow();
        }
        backgroundQueue = Executors.newSingleThreadExecutor();
        ReflectionHelpers.callStaticMethod(AsyncTask.class, "setDefaultExecutor",
                ReflectionHelpers.ClassParameter.from(Executor.class, backgroundQueue));
    }

    static void letGoSingletons() {
        try {
            for (String name : SINGLETONS) {
                Field instance = Class.forName(name).getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
