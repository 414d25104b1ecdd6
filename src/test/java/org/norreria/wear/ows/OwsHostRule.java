/*
 * Wires a WearableServiceHost into Robolectric so the app's wearable client can reach it: install
 * registers the host's package, lists it for this process's uid, and answers the host's bind
 * intent with its binder. bindListener connects the other direction, binding an app listener
 * service to the host for events. The idle helpers run the main looper, where queued client and
 * host work runs.
 */
package org.norreria.wear.ows;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import org.norreria.wear.ows.internal.WearableServiceHost;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Puts the wearable service host stand-in where the app finds it: installed, trusted for this
 * process's uid, and bound for the client's bind intent.
 */
public final class OwsHostRule {
    private OwsHostRule() {
    }

    public static WearableServiceHost install() {
        // Uses the Robolectric application of the current test.
        return install(RuntimeEnvironment.getApplication());
    }

    public static WearableServiceHost install(Application app) {
        WearableServiceHost host = new WearableServiceHost(app);
        PackageInfo info = new PackageInfo();
        info.packageName = WearableServiceHost.PACKAGE_NAME;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = WearableServiceHost.PACKAGE_NAME;
        info.applicationInfo.enabled = true;
        // Registers the host's package so package lookups find it installed and enabled.
        shadowOf(app.getPackageManager()).installPackage(info);
        // Lists both the app's and the host's package names for this uid, so a check that the
        // caller's uid owns the host package passes.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName(),
                WearableServiceHost.PACKAGE_NAME);
        ShadowApplication shadowApp = shadowOf(app);
        // Any bindService for this action and package receives host.getBinder() under the given
        // component.
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(
                new Intent(WearableServiceHost.ACTION_BIND_SERVICE).setPackage(WearableServiceHost.PACKAGE_NAME),
                new ComponentName(WearableServiceHost.PACKAGE_NAME, "WearableService"), host.getBinder());
        return host;
    }

    /** Binds the listener service the way the host does. */
    public static void bindListener(WearableServiceHost host, Class<? extends WearableListenerService> service) {
        Application app = RuntimeEnvironment.getApplication();
        // The intent the host uses to reach the app's listener.
        Intent intent = host.listenerIntent();
        // Robolectric creates the service; the binder from its onBind is what a bind for this
        // intent returns.
        WearableListenerService instance = org.robolectric.Robolectric.buildService(service, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, service), instance.onBind(intent));
        host.bindAppListener();
        // Runs the posted bind work before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Disconnects and lets the shared binding go, so the next test binds its own host. */
    public static void release(ApiClient client) {
        client.disconnect();
        // Advances the looper clock ten seconds so delayed work posted by disconnect runs before
        // the next test.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
    }

    public static void idleFor(java.time.Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
