/*
 * Checks that installing a phone app that carries a watch app mirrors it into a data item for the
 * watch, that removing it marks that item, and that an app without one is skipped. install
 * registers a PackageInfo with Robolectric's package manager. For a watch-carrying app it also
 * adds meta-data plus fake Resources that serve the wearable description XML and the APK bytes.
 * broadcast hands the package intent to the receiver and then runs the service it started, and the
 * assertions read paths, assets and data back from the host.
 */
package com.baidu.wear.app.packagemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.util.Xml;

import com.baidu.wear.testing.AppTest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.norreria.wear.ows.DataMap;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;
import org.xmlpull.v1.XmlPullParser;

/** Installed phone apps that carry a watch app are mirrored into data items for the watch. */
public class PackageSyncTest extends AppTest {
    /**
     * Returned for every raw resource, and compared byte for byte with the stored asset.
     */
    private static final byte[] WATCH_APK = {'P', 'K', 3, 4, 42};

    /** The resources of an installed app: its wearable description and its watch app as a raw resource. */
    static class WatchAppResources extends Resources {
        /**
         * Shares the base resources' assets, metrics and configuration; only the three methods
         * below differ.
         */
        WatchAppResources(Resources base) {
            super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        }

        @Override
        public XmlResourceParser getXml(int id) {
            // Every id gives the same description: a wearableApp element for com.example.fit whose
            // rawPathResId names watch_app.
            XmlPullParser pull = Xml.newPullParser();
            try {
                pull.setInput(new StringReader("<wearableApp package=\"com.example.fit\"><rawPathResId>watch_app</rawPathResId></wearableApp>"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // XmlResourceParser extends XmlPullParser, so a proxy forwards each call to the pull
            // parser by method name and parameter types. close is turned into a no-op.
            return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {XmlResourceParser.class},
                    (proxy, method, args) -> method.getName().equals("close") ? null
                            : XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes()).invoke(pull, args));
        }

        @Override
        public int getIdentifier(String name, String type, String pkg) {
            // Resolves only watch_app, to a fixed raw id; any other name gives 0, which means not
            // found.
            return "watch_app".equals(name) ? 0x7f050001 : 0;
        }

        @Override
        public InputStream openRawResource(int id) {
            // Any id gives a new stream over the same bytes.
            return new ByteArrayInputStream(WATCH_APK);
        }
    }

    private void install(String packageName, boolean withWatchApp) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = 3;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        if (withWatchApp) {
            info.applicationInfo.metaData = new Bundle();
            // The org.norreria.wear.app meta-data points at a description resource, but the fake
            // resources return the same XML for any id.
            info.applicationInfo.metaData.putInt("org.norreria.wear.app", 0x7f0b0001);
            // Robolectric's package manager hands out these resources for this package name.
            ShadowPackageManager.resources.put(packageName, new WatchAppResources(app.getResources()));
        }
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * The package broadcast reaches the manifest's receiver (delivered by hand: Robolectric matches
     * manifest receivers by action only, so no data-carrying broadcast reaches them); the service
     * it starts runs.
     */
    private void broadcast(String action, String packageName) {
        // The package name travels as the intent's data URI, package:<name>.
        new PackageUpdateReceiver().onReceive(app, new Intent(action, Uri.parse("package:" + packageName)));
        runStarted(PackageUpdateService.class);
    }

    @Test
    public void appWithAWatchAppIsMirroredAndItsRemovalAsksTheWatchToUninstall() {
        install("com.example.fit", true);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.fit");
        // The data item path for a package comes from PackageKeys.
        String path = PackageKeys.toKey("com.example.fit");
        assertTrue(host.getLocalPaths().contains(path));
        // The watch APK is stored on that item as an asset named wearables/<package>/apk.
        assertArrayEquals(WATCH_APK, host.getLocalAsset(path, "wearables/com.example.fit/apk"));

        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.fit");
        // Removal leaves the item in place with status 1 rather than deleting it.
        assertEquals(1, DataMap.fromByteArray(host.getLocalData(path)).getInt("status"));
    }

    @Test
    public void appWithoutAWatchAppIsSkipped() {
        install("com.example.plain", false);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.plain");
        // A package without the meta-data gets no item.
        assertFalse(host.getLocalPaths().contains(PackageKeys.toKey("com.example.plain")));
    }
}
