/*
 * Keeps data-store items that describe the wearable APKs bundled inside installed phone packages
 * in step with those packages. Each intent runs on the IntentService worker thread in
 * onHandleIntent, which routes it to a scan of every package, a single-package change, alarm
 * scheduling, or deletion of the service's own item. For one package, addPackage reads the stored
 * item through loadExistingCompanionData, builds fresh data from the manifest meta-data and
 * description XML with loadCompanionData, and writes a new item when forced, when nothing is
 * stored, or when fingerprint and checksums differ. removePackage instead sets the stored item's
 * "status" field to 1. APK bytes are reached lazily through three ApkSource classes, which feed
 * computeChecksum and pipe descriptors.
 */
package com.baidu.wear.app.packagemanager;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.SparseArray;

import com.baidu.wear.app.utils.FdStreamWrapper;
import com.baidu.wear.app.utils.WearSettingsSync;
import com.baidu.wear.common.mobileclient.AssetLoader;
import com.baidu.wear.common.mobileclient.DataManager;
import com.baidu.wear.common.mobileclient.DataResultCallback;
import com.baidu.wear.common.mobileclient.NodeManager;
import com.baidu.wear.common.mobileclient.ResultSupplier;
import com.baidu.wear.common.mobileclient.WearableException;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.common.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.norreria.wear.ows.Asset;
import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.DataMapItem;
import org.norreria.wear.ows.PutDataMapRequest;
import org.norreria.wear.ows.Node;
import org.norreria.wear.ows.PutDataRequest;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Each intent is handled one at a time on the IntentService background thread, so the blocking
 * data-store calls below never run on the main thread. Between requests, state lives only in the
 * data store, shared preferences and the static sdkPermissions table.
 */
public class PackageUpdateService extends IntentService {

    /**
     * Android Wear wearable app meta-data key
     */
    private static final String WEARABLE_APP_KEY = "com.google.android.wearable.beta.app";

    /**
     * "DuWear" Wearable app key
     */
    private static final String WEARABLE_APP_KEY_DUWEAR = "org.norreria.wear.app";

    /**
     * Preferences file written by saveFingerprint; each key is the package name followed by
     * "-fingerprint".
     */
    private static final String SHARED_PREFS = "com.baidu.wear.app.PACKAGE_PREFS";

    /**
     * "R.xml.wearable_app_desc" content key
     */
    private static final String TAG_ROOT = "wearableApp";

    /**
     * Element whose text is an asset path inside the package's assets; when it has text, it is
     * used in preference to rawPathResId.
     */
    private static final String TAG_APP_PATH = "path";

    /**
     * "R.xml.wearable_app_desc" content key
     */
    private static final String TAG_ASSET_DIR_PATH = "rawPathResId";

    /**
     * "R.xml.wearable_app_desc" content key
     */
    private static final String TAG_ORIGINAL_PACKAGE = "originalPackageName";
    /**
     * "R.xml.wearable_app_desc" content key
     */
    private static final String ATTR_PACKAGE = "package";

    /**
     * Sent by syncAllAppsOnFirstStart: scans every package without forcing, then schedules the
     * daily alarm.
     */
    private static final String ACTION_FIRST_START = "com.baidu.android.wearable.FIRST_START";

    /**
     * Sent by syncAllAppsOnForceInstall: scans every package and rewrites each item that has
     * wearables.
     */
    private static final String ACTION_FORCE_INSTALL = "com.baidu.android.wearable.FORCE_INSTALL";

    /**
     * Only schedules the daily alarm; no package is touched.
     */
    private static final String ACTION_ADD_ANDROIDWEAR_ALARM = "com.baidu.android.wearable.ADD_ANDROIDWEAR_ALARM";

    /**
     * Used as the alarm's PendingIntent action; when handled here, it force-installs this app's
     * own package.
     */
    private static final String ACTION_ADD_ANDROIDWEAR = "com.baidu.android.wearable.ADD_ANDROIDWEAR";

    /**
     * Deletes this app's own package item asynchronously through deleteOwnDataItem.
     */
    private static final String ACTION_REMOVE_ANDROIDWEAR = "com.baidu.android.wearable.REMOVE_ANDROIDWEAR";

    /**
     * Keyed by API level, each entry listing permissions; isSdkRestrictedPermission reads it to
     * treat permissions from levels newer than the running SDK as granted.
     */
    private static final SparseArray<List<String>> sdkPermissions = new SparseArray<List<String>>();

    public PackageUpdateService() {
        // The name given to super names the IntentService worker thread.
        super("PackageUpdateService");
    }

    /**
     * @param packageName
     *            The package that needs to be added/updated.
     * @param forceInstall
     *            If true, request install on data store unconditionally
     * @return Whether or not the add was successful.
     */
    private boolean addPackage(String packageName, boolean forceInstall) {
        // Returns false only for the excluded package or when a data-store write throws; skipping,
        // removal and "already up to date" all return true, so handleAllPackages counts those as
        // successes.
        Logger.logDebug("AppSync", "addPackage packageName:" + packageName
                + ", forceInstall:" + forceInstall);

        // This package is never synced.
        if ("com.tencent.mm".equals(packageName)) {
            return false;
        }

        // The stored item is read before anything else because both the own-package shortcut and
        // the update comparison below depend on it.
        final CompanionPackageData existingCompanionData = loadExistingCompanionData(packageName);

        // True only when the package being synced is this app itself.
        final boolean isAndroidWear = getPackageName().equals(packageName);
        Logger.logDebug("AppSync", "addPackage loadExistingCompanionPackageData:"
                + existingCompanionData + ", isAndroidWear:" + isAndroidWear);

        // Our own package without a data item is installed later by the alarm.
        if (!forceInstall && (existingCompanionData == null) && isAndroidWear) {
            // Without force, this app's own package with no stored item is skipped here; the daily
            // alarm later sends ACTION_ADD_ANDROIDWEAR, which calls back with forceInstall true
            // and so passes this check.
            Logger.logDebug("AppSync",
                    "Android Wear was removed, will be installed later.");
            return true;
        }

        // Null means the package could not be read; a non-null result with no wearables means it
        // has no wearable meta-data or its XML declared none.
        CompanionPackageData companionInfo = loadCompanionData(packageName);

        Logger.logDebug("AppSync", "addPackage loadCompanionPackageData:" + companionInfo);

        if (companionInfo == null || !companionInfo.hasWearables()) {
            // There are no Android Wear apks in this package - remove all
            // previous instances just in case.
            removePackage(packageName);
            // removePackage's own result is ignored, so this branch reports success even if the
            // removal write failed.
            return true;
        }

        Logger.logDebug("AppSync", "(companionData != null) && (companionData.hasWearables())");

        // The forced path never consults the stored data; it stamps the current time into
        // companionInfo before bundling and writes unconditionally.
        if (forceInstall) {
            Logger.logDebug("AppSync", "forceInstall");

            // Write down the DataItem for the install unconditionally.
            companionInfo.setForceInstallTimestamp(System.currentTimeMillis());
            // The key from PackageKeys.toKey is the same path getExistingDataItem reads, so this
            // write replaces the package's earlier item.
            final PutDataMapRequest itemRequest = PutDataMapRequest
                    .create(PackageKeys.toKey(packageName));
            final DataMap map = itemRequest.getDataMap();

            companionInfo.toBundle(map);
            Logger.logDebug("AppSync", "1Setting DataItem to install wearable apps " + "for "
                    + packageName + ", existing data: " + existingCompanionData + ", new data: "
                    + companionInfo);

            final WearableManager wearableManager = WearableManager
                    .getInstance(getApplicationContext());
            final DataManager dataManager = wearableManager.getDataManager();
            try {
                // Blocks the worker thread until the store answers; both exception types become
                // false so the caller can log the failure.
                dataManager.putDataItemBlocking(itemRequest.asPutDataRequest());
                return true;
            } catch (WearableException e) {
                Logger.logWarningWithThrowable("AppSync", "exception error", e);
                return false;
            } catch (RemoteException e) {
                Logger.logWarningWithThrowable("AppSync", "exception error", e);
                return false;
            }
        }

        // Nothing stored yet, so there is nothing to compare against and the fresh data is written
        // as is, with no force timestamp set here.
        if (existingCompanionData == null) {
            // No existing assets; request install.
        	Logger.logDebug("AppSync", "existingCompanionData == null");
            final PutDataMapRequest itemRequest = PutDataMapRequest
                    .create(PackageKeys.toKey(packageName));
            final DataMap map = itemRequest.getDataMap();

            companionInfo.toBundle(map);

            final WearableManager wearableManager = WearableManager
                    .getInstance(getApplicationContext());
            final DataManager dataManager = wearableManager.getDataManager();
            try {
                dataManager.putDataItemBlocking(itemRequest.asPutDataRequest());
                return true;
            } catch (WearableException e) {
                Logger.logWarningWithThrowable("AppSync", "exception error", e);
                return false;
            } catch (RemoteException e) {
                Logger.logWarningWithThrowable("AppSync", "exception error", e);
                return false;
            }
        }

        // From here on both the fresh and the stored data exist; the stored force timestamp is
        // carried over so an unforced update keeps the last forced value.
        Logger.logDebug("AppSync", "else");

        // This is an existing app being updated. Compare fingerprint and
        // checksums

         // Copy the timestamp from the existing data.
         companionInfo.setForceInstallTimestamp(existingCompanionData
         .getForceInstallTimestamp());

        // Compare the fingerprint first, before the checksums.
        if (companionInfo.matchesFingerprint(existingCompanionData.getFingerprint())) {
            // The fingerprint is "versionCode>-<lastUpdateTime", so a match means the same build
            // was seen before and checksum work is skipped; for versionCode 12 and lastUpdateTime
            // 1000 it is "12>-<1000".
            Logger.logInfo("AppSync", "Fingerprint matches, not requesting " + "installs for "
                    + packageName);
            saveFingerprint(packageName, companionInfo.getFingerprint());
            return true;
        }

        // Load the checksums as we may need them later.
        companionInfo.loadChecksums();
        // Don't bother with old checksums on our own package.
        final boolean loadOldCheckSums = !isAndroidWear;
        // loadOldCheckSums is passed as the second argument to matches; it is false only for this
        // app's own package, whose stored checksums are loaded explicitly on the next line
        // instead.
        if (isAndroidWear) {
            existingCompanionData.loadChecksums();
        }
        // A mismatch in the wearable data rewrites the whole item with the fresh bundle, including
        // the copied force timestamp.
        if (!companionInfo.matches(existingCompanionData, loadOldCheckSums)) {
            // Issue installation request.
            final PutDataMapRequest itemRequest = PutDataMapRequest
                    .create(PackageKeys.toKey(packageName));
            final DataMap map = itemRequest.getDataMap();
            companionInfo.toBundle(map);
            Logger.logDebug("AppSync", "3Setting DataItem to install wearable apps " + "for "
                    + packageName + ", existing data: " + existingCompanionData + ", new data: "
                    + companionInfo);

            final WearableManager wearableManager = WearableManager
                    .getInstance(getApplicationContext());
            final DataManager dataManager = wearableManager.getDataManager();
            try {
                dataManager.putDataItemBlocking(itemRequest.asPutDataRequest());
                return true;
            } catch (WearableException e) {
                Logger.logWarningWithThrowable("AppSync", "exception error", e);
                return false;
            } catch (RemoteException e) {
                Logger.logWarningWithThrowable("AppSync", "exception error", e);
                return false;
            }
        }

        // The data matches, so nothing is written; only the log line runs before returning true.
        Logger.logInfo("AppSync", "4Setting DataItem to install wearable apps " + "for "
                + packageName);

        return true;
    }

    /**
     * commit writes synchronously on the worker thread; the stored value is the fingerprint built
     * by buildVersionFingerprint.
     */
    private void saveFingerprint(String packageName, String fingerPrint) {
        final SharedPreferences prefs = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(packageName + "-fingerprint", fingerPrint).commit();
    }

    /**
     * Returns null if the package is missing or anything throws; returns an empty
     * CompanionPackageData when there is no meta-data or neither wearable key is set; otherwise
     * fills in permissions, wearables and fingerprint.
     */
    public CompanionPackageData loadCompanionData(final String packageName) {
        final PackageManager pm = getPackageManager();

        final CompanionPackageData companionInfo;
        try {
            // GET_META_DATA fills applicationInfo.metaData and GET_PERMISSIONS fills
            // requestedPermissions, both of which are read below.
            final PackageInfo packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA);

            // These resources belong to the other package; loadWearablesMetadata and both APK
            // sources read its XML, assets and raw files through them.
            final Resources appResources = pm.getResourcesForApplication(packageInfo.applicationInfo);
            companionInfo = new CompanionPackageData(packageName);

            // Load the info about wearables scheduled for installation.
            if (packageInfo.applicationInfo == null
                    || packageInfo.applicationInfo.metaData == null) {
                return companionInfo;
            }
            // Bundle.getInt returns 0 for a missing key, and 0 is never a valid resource id, so 0
            // here means "no description".
            int wearableMetadataResId = packageInfo.applicationInfo.metaData
                    .getInt(WEARABLE_APP_KEY);
            if (wearableMetadataResId != 0) {
                Logger.logDebug("AppSync", "This package "+packageName+" has Android wear apk");
            }
            // 当Android Wear APP不存在时，读取DuWear
            if (wearableMetadataResId == 0) {
                // The second key is read only when the first gave 0, so a package declaring both
                // uses the first.
                wearableMetadataResId = packageInfo.applicationInfo.metaData
                        .getInt(WEARABLE_APP_KEY_DUWEAR);
                if (wearableMetadataResId != 0) {
                    Logger.logDebug("AppSync", "This package "+packageName+" has DuWear app");
                }
                else{
                    Logger.logDebug("AppSync", "This package "+packageName+"'s manifest file's wear meta data is wrong");
                }
            }
            // Permissions, wearables and fingerprint are all skipped when neither key gave an id,
            // so the caller sees hasWearables false and removes any stored item.
            if (wearableMetadataResId != 0) {
                loadPermissions(companionInfo, packageInfo);
                loadWearablesMetadata(companionInfo, appResources, packageName, wearableMetadataResId);
                // Set the update time so we detect package upgrades.
                companionInfo.setFingerprint(buildVersionFingerprint(packageInfo));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError("AppSync",
                    "Could not find package " + packageName + ": " + e);
            return null;
        } catch (Exception e) {
            Logger.logWarningWithThrowable("AppSync", "exception error", e);
            return null;
        }

        return companionInfo;
    }

    private void loadPermissions(CompanionPackageData companionData, PackageInfo packageInfo) {
        // requestedPermissionsFlags is indexed in step with requestedPermissions; when no
        // permissions are requested, neither list is set on companionData.
        if (packageInfo.requestedPermissions != null) {
            List<String> grantedPermissions = new ArrayList<String>();
            List<String> ungrantedPermissions = new ArrayList<String>();
            for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {
                String permission = packageInfo.requestedPermissions[i];
                // A permission counts as granted when its GRANTED flag bit is set or when
                // isSdkRestrictedPermission reports it.
                if (((packageInfo.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) ||
                        isSdkRestrictedPermission(permission)) {
                    grantedPermissions.add(permission);
                } else {
                    ungrantedPermissions.add(permission);
                }
            }
            companionData.setGrantedPermissions(grantedPermissions);
            companionData.setUngrantedPermissions(ungrantedPermissions);
        }
    }

    /**
     * Returns true only when the permission is listed under an API level above
     * Build.VERSION.SDK_INT; with an entry at level 23 and SDK 22 it returns true, on SDK 23
     * false, and an empty table always gives false.
     */
    private boolean isSdkRestrictedPermission(String permission) {
        int size = sdkPermissions.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                int apiLevel = sdkPermissions.keyAt(i);
                List<String> permissions = sdkPermissions.get(apiLevel);
                if (apiLevel > Build.VERSION.SDK_INT && permissions.contains(permission)) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Parses the wearable app description XML and adds the wearables it
     * declares to companionData.
     */
    private void loadWearablesMetadata(CompanionPackageData companionData,
            Resources appResources,
            String packageName,
            int wearableMetadataResId) {
        // The loop works as a small state machine: a start tag records the current element name,
        // text events fill the matching local, and the closing wearableApp tag turns the collected
        // values into one WearableData.
        Logger.logDebug("AppSync", "loadWearablesMetadata packageName:"+packageName+", wearableMetadataResId:"+wearableMetadataResId+", companionInfo:"+companionData+", appResources:"+appResources);

        // Resources.getXml throws NotFoundException for an unknown id rather than returning null;
        // that exception propagates to loadCompanionData's catch.
        XmlResourceParser parser = appResources.getXml(wearableMetadataResId);

        if (parser == null) {
            Logger.logError("AppSync",
                    "Could not initialize parser for " + WEARABLE_APP_KEY);
            return;
        }

        // These locals are not reset when a wearableApp element closes, so a later element in the
        // same file keeps any value its own text does not set.
        String currentLabel = null;
        String currentAppPath = null;
        String currentAssetPath = null;
        String currentOriginalPackageName = null;
        String currentWearablePackage = null;
        try {
            // next advances the parser and getEventType then reports that same event; the loop
            // ends at END_DOCUMENT.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                final int eventType = parser.getEventType();
                if (eventType == XmlPullParser.START_TAG) {
                    currentLabel = parser.getName();
                    // The root element must carry a package attribute equal to the scanned
                    // package; only this app's own package may name a different one.
                    if (TAG_ROOT.equals(currentLabel)) {
                        int count = parser.getAttributeCount();
                        for (int i = 0; count > i; i++) {
                            if (ATTR_PACKAGE.equals(parser.getAttributeName(i))) {
                                currentWearablePackage = parser.getAttributeValue(i);
                                Logger.logDebug("AppSync", "set currentWearablePackage:"+currentWearablePackage);
                            }
                        }

                        // Throwing here ends the parse; the catch below only logs, so wearables
                        // added before the error stay in companionData and later ones are dropped.
                        if (currentWearablePackage == null) {
                            throw new XmlPullParserException("Could not find the \"package\" tag in " +
                                     "\"wearableApp\"");
                        }

                        if (!getPackageName().equals(packageName)
                                && !currentWearablePackage.equals(packageName)) {
                            throw new XmlPullParserException(
                                    "\"package\" tag has to be the same as the app's package.");
                        }
                    }
                } else if (eventType == XmlPullParser.TEXT && currentLabel != null) {
                    if (TAG_APP_PATH.equals(currentLabel)) {
                        currentAppPath = parser.getText();
                    } else if (TAG_ASSET_DIR_PATH.equals(currentLabel)) {
                        currentAssetPath = parser.getText();
                    } else if (TAG_ORIGINAL_PACKAGE.equals(currentLabel)) {
                        currentOriginalPackageName = parser.getText();
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    currentLabel = null;
                    if (TAG_ROOT.equals(parser.getName())) {
                        CompanionPackageData.WearableData wearable;
                        wearable = new CompanionPackageData.WearableData(currentWearablePackage);
                        // A non-empty path means the APK is read from the package's assets;
                        // otherwise a raw-resource name is required or parsing stops with an
                        // exception.
                        if (!TextUtils.isEmpty(currentAppPath)) {
                            wearable.setLoader(new ResourceAssetSource(appResources, currentAppPath));
                            companionData.addWearable(wearable);
                        }
                        else{
                            Logger.logDebug("AppSync", "currentAppPath is Empty");
                            if (TextUtils.isEmpty(currentAssetPath)) {
                                throw new XmlPullParserException(
                                        "Could not find a \"rawResPathId\" or \"path\" tag in " +
                                                "\"wearableApp\"");
                            }

                            // The raw resource is looked up by name at read time, under
                            // originalPackageName when given, else under the scanned package.
                            wearable.setLoader(new RawResourceSource(
                                    appResources, packageName, currentOriginalPackageName,
                                    currentAssetPath));
                            companionData.addWearable(wearable);
                        }

                    }
                }
            }
        } catch (XmlPullParserException e) {
            Logger.logWarningWithThrowable("AppSync", "Could not parse XML", e);
        } catch (IOException e) {
            Logger.logWarningWithThrowable("AppSync", "Could not parse XML", e);
        }
    }

    /**
     * Rebuilds stored data from the package's data item, or returns null when none was found or
     * the lookup failed; wearables without an Asset keep whatever loader fromBundle gave them.
     */
    private CompanionPackageData loadExistingCompanionData(String packageName) {
        final CompanionPackageData existingCompanionData;

        final DataMapItem existingDataItem = getExistingDataItem(packageName);

        Logger.logDebug("AppSync", "getExistingDataItem, packageName:"+packageName+", dataItem:"+existingDataItem);

        if (existingDataItem != null) {
            existingCompanionData = CompanionPackageData.fromBundle(packageName,
                    existingDataItem.getDataMap());
            // Wearables with an apk asset read it through the asset loader.
            for (CompanionPackageData.WearableData wearable : existingCompanionData
                    .getWearables().values()) {
                final Asset asset = wearable.getApk();
                if (asset != null) {
                    // Stored APK bytes are only reachable through the Asset, so this loader lets
                    // checksum comparison read the previously synced APK.
                    wearable.setLoader(new AssetDataSource(asset));
                }
            }
        } else {
            existingCompanionData = null;
        }

        return existingCompanionData;
    }

    /**
     * Provide the APK contained as an asset in a package.
     */
    private class ResourceAssetSource implements CompanionPackageData.ApkSource {

        private final Resources resources;

        private final String assetPath;

        /**
         * Holds only the resources and path; every read opens a fresh stream, so readChecksum and
         * openDescriptor can each be called independently.
         */
        public ResourceAssetSource(Resources resources, String assetPath) {
            this.resources = resources;
            this.assetPath = assetPath;
        }

        private InputStream openStream() throws IOException {
            AssetManager assetManager = resources.getAssets();
            // AssetManager.open throws an IOException when the path does not exist, which reaches
            // the readChecksum or openDescriptor caller.
            return assetManager.open(assetPath);
        }

        @Override
        public String readChecksum() throws IOException {
            // computeChecksum closes the stream after a successful read.
            return computeChecksum(openStream());
        }

        @Override
        public ParcelFileDescriptor openDescriptor() throws IOException {
            // The stream is handed to FdStreamWrapper, which exposes it as the read end of a pipe
            // descriptor.
            return new FdStreamWrapper(openStream()).openReadPipe();
        }

    }

    /**
     * Grab the APK from raw resources in another package.
     */
    private class RawResourceSource implements CompanionPackageData.ApkSource {

        private final Resources resources;

        private final String resourceName;

        private final String packageName;

        private final String originalPackage;

        public RawResourceSource(Resources resources, String packageName, String originalPackage,
                String resourceName) {
            this.resources = resources;
            this.packageName = packageName;
            this.originalPackage = originalPackage;
            this.resourceName = resourceName;
        }

        private InputStream openRawStream() throws IOException {
            // For packageName "com.example.app", no original package and resourceName "wear_apk",
            // this resolves com.example.app:raw/wear_apk.
            String actualPackage = originalPackage == null ? packageName : originalPackage;
            int resId = resources.getIdentifier(resourceName, "raw", actualPackage);

            // getIdentifier returns 0 when no such resource exists; that case becomes an
            // IOException naming both the resource and the package searched.
            if (resId == 0) {
                throw new IOException("Failed to locate raw resource " + resourceName
                        + " for wearable apk in package " + actualPackage);
            }

            return resources.openRawResource(resId);
        }

        @Override
        public String readChecksum() throws IOException {
            return computeChecksum(openRawStream());
        }

        @Override
        public ParcelFileDescriptor openDescriptor() throws IOException {
            return new FdStreamWrapper(openRawStream()).openReadPipe();
        }

    }

    /**
     * Provide the APK from an Asset on the remote.
     */
    private class AssetDataSource implements CompanionPackageData.ApkSource {

        private final Asset asset;

        public AssetDataSource(Asset asset) {
            this.asset = asset;
        }

        /**
         * Returns null when the asset loader throws RemoteException; computeChecksum then returns
         * null for the missing stream.
         */
        private InputStream openAssetStream() {
            final WearableManager wearableManager = WearableManager
                    .getInstance(getApplicationContext());
            final AssetLoader assetLoader = wearableManager.getCache();
            InputStream inputStream = null;
            try {
                inputStream = assetLoader.getInputStreamForAsset(asset);
            } catch (RemoteException e) {
                Logger.logWarningWithThrowable("AppSync", "exception error", e);
            }

            return inputStream;
        }

        @Override
        public String readChecksum() throws IOException {
            return computeChecksum(openAssetStream());
        }

        @Override
        public ParcelFileDescriptor openDescriptor() throws IOException {
            return new FdStreamWrapper(openAssetStream()).openReadPipe();
        }

    }

    public static void syncAllAppsOnFirstStart(Context context) {
        Logger.logInfo("AppSync", "Syncing all apps on first start.");
        // The explicit class makes the intent target this service regardless of the action string.
        context.startService(new Intent(ACTION_FIRST_START).setClass(context,
                PackageUpdateService.class));
    }

    public static void syncAllAppsOnForceInstall(Context context) {
        Logger.logInfo("AppSync", "Syncing all apps from force install.");
        context.startService(new Intent(ACTION_FORCE_INSTALL).setClass(context,
                PackageUpdateService.class));
    }

    // Schedules a daily alarm that installs our own package when it has no data item yet.
    private void scheduleGCoreInstallAlarm() {
        // The check runs when scheduling, so a package item written later does not cancel an alarm
        // already set.
        final DataMapItem existingDataItem = getExistingDataItem(getPackageName());
        if (existingDataItem == null) {
            // no existing Android Wear install info, scheduling the install.
            AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // Request code 0 with no extras gives the same PendingIntent identity on every call,
            // so setRepeating replaces an earlier alarm instead of stacking another.
            PendingIntent pendingGCoreInstall = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_ADD_ANDROIDWEAR), 0);
            Calendar calendar = Calendar.getInstance();
            // HOUR 4 with AM_PM AM selects 04:00:00 on the current day, and the following add
            // moves it one day on; called at 15:30 or at 02:00, the first alarm is 04:00 the next
            // day. Milliseconds keep the current value.
            calendar.set(Calendar.HOUR, 4);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.AM_PM, Calendar.AM);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            // 24 * 60 * 60 * 1000 is 86,400,000, which fits in an int.
            final int REPEAT_INTERVAL = 24 * 60 * 60 * 1000; // Once a day.
            // RTC alarms do not wake the device; a due alarm is delivered when the device next
            // wakes.
            alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                    REPEAT_INTERVAL, pendingGCoreInstall);
            Logger.logDebug("AppSync",
                    "Adding a GCore installation alarm for " + DateFormat.format("dd-MM-yyyy hh:mm",
                            calendar).toString());
        }
    }

    /**
     * Returns the URL-safe Base64 SHA1 digest of the stream, or null on a null
     * stream or a read error. The stream is closed after a successful read.
     */
    private String computeChecksum(InputStream iStream) {
        // A null stream, as from a failed asset lookup, yields a null checksum without touching
        // the digest.
        if (iStream == null) {
            return null;
        }
        try {
            final MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            final byte[] buff = new byte[1024];
            int numRead;
            // Reads in 1024-byte chunks until read returns 0 or -1; the 20-byte SHA-1 digest
            // encodes to 27 URL-safe Base64 characters with no padding or line breaks.
            while ((numRead = iStream.read(buff)) > 0) {
                sha1.update(buff, 0, numRead);
            }
            String sha1Digest = Base64.encodeToString(sha1.digest(),
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            iStream.close();
            return sha1Digest;
        } catch (IOException e) {
            Logger.logWarningWithThrowable("AppSync", "Error generating checksum", e);
            return null;
        } catch (NoSuchAlgorithmException e) {
            // A missing SHA1 provider is turned into an unchecked exception instead of a null
            // checksum.
            throw new IllegalStateException("Proper crypto support not " + "installed ", e);
        }
    }

    /**
     * Returns null both for a missing item and for any lookup failure, so callers treat a failed
     * lookup as "nothing stored".
     */
    private DataMapItem getExistingDataItem(String packageName) {
        final WearableManager wearableManager = WearableManager
                .getInstance(getApplicationContext());
        final NodeManager nodeManager = wearableManager.getNodeManager();
        final Uri uri;
        try {
            final Node localNode = nodeManager.getLocalNode();
            final String path = PackageKeys.toKey(packageName);
            // The URI combines the local node id and the package key, but only its path is passed
            // to getDataItem below; the authority appears only in the log.
            uri = new Uri.Builder().scheme("wear").authority(localNode.getId()).path(path)
                    .build();
        } catch (RemoteException e) {
            Logger.logError("AppSync", "Error finding the local node: " + e);
            return null;
        } catch (WearableException e) {
            Logger.logError("AppSync", "Error finding the local node: " + e);
            return null;
        } catch (IllegalStateException e) {
            Logger.logError("AppSync", "Error finding the local node: " + e);
            return null;
        }
        Logger.logDebug("AppSync", "getExistingDataItem uri path:/"+uri.getAuthority()+uri.getPath());
        try {
            final DataManager dataManager = wearableManager.getDataManager();
            DataItem dataItem = dataManager.getDataItem(uri.getPath());
            if (dataItem != null) {
                return DataMapItem.fromDataItem(dataItem);
            } else {
                return null;
            }
        } catch (RemoteException e) {
            Logger.logError("AppSync", "Error getting existing data item: " + e);
        } catch (WearableException e) {
            Logger.logError("AppSync", "Error getting existing data item: " + e);
        }
        return null;
    }

    private String buildVersionFingerprint(PackageInfo packageInfo) {
        // versionCode is an int formatted with %s, so versionCode 7 with lastUpdateTime 5000 gives
        // "7>-<5000".
        return String.format("%s>-<%d", packageInfo.versionCode, packageInfo.lastUpdateTime);
    }

    /**
     * Verifies the integrity of all packages and adds/removes them as
     * necessary.
     *
     * @param forceInstall
     *            If true always request installation on data store, otherwise
     *            install only on version mismatch.
     */
    private void handleAllPackages(boolean forceInstall) {
        // Until settings sync completes the scan is skipped entirely; nothing here retries it
        // later.
        if (!WearSettingsSync.isSettingsSyncComplete(WearableManager.getInstance
                (getApplicationContext()))) {
            Logger.logDebug("AppSync", "handleAllPackages: exiting, since settings sync not yet "
                    + "complete ");
            return;
        }
        Logger.logDebug("AppSync", "handleAllPackages: settings sync complete, doing work");


        // Flags 0 are enough because addPackage fetches each package again with the flags it
        // needs.
        List<PackageInfo> installedPackages = getPackageManager()
                .getInstalledPackages(0);
        final Set<String> installedPackageNames = new HashSet<String>();

        int count = 0;
        Iterator<PackageInfo> itr = installedPackages.iterator();
        Logger.logDebug("AppSync", "handleAllPackages: package count:" + installedPackages.size());
        while (itr.hasNext()) {
            final PackageInfo packageInfo = itr.next();
            final String packageName = packageInfo.packageName;
            // Every scanned package goes into installedPackageNames whether or not addPackage
            // succeeded, so a failed add never leads to its removal below.
            if (addPackage(packageName, forceInstall)) {
                count++;
                Logger.logDebug("AppSync", "Adding successed for package "+packageInfo.packageName);
            } else {
                Logger.logError("AppSync", "Adding failed for package "+packageInfo.packageName);
            }
            installedPackageNames.add(packageName);
        }
        Logger.logDebug("AppSync", "Adding successed app count:" + count);


        // Remove the data items of packages that are no longer installed.
        final WearableManager wearableManager = WearableManager
                .getInstance(getApplicationContext());
        final DataManager dataManager = wearableManager.getDataManager();
        try {
            // getDataItems returns every item in the store; fromKey yields the package name for
            // package keys, and the null check skips items it gives no name for.
            final Iterable<DataItem> allDataItems = dataManager.getDataItems();
            Logger.logDebug("AppSync", "handleAllPackages allDataItems count:" + allDataItems.toString());

            for (DataItem dataItem : allDataItems) {
                final String packageName = PackageKeys.fromKey(dataItem.getUri().getPath());
                Logger.logDebug("AppSync", "packageName:"+packageName+", installedPackageNames.contains(packageName):"+installedPackageNames.contains(packageName)+", DataMapItem.fromDataItem(dataItem).getDataMap().getInt(status):"+DataMapItem.fromDataItem(dataItem).getDataMap().getInt("status"));
                // Only items with status 0 are candidates; removePackage writes status 1, so
                // already-removed packages are not written again on each scan.
                if (packageName != null && !installedPackageNames.contains(packageName)
                        && (DataMapItem.fromDataItem(dataItem).getDataMap()
                                .getInt("status") == 0)
                        ) {
                    // remove from watch
                    if (!removePackage(packageName)) {
                        Logger.logError("AppSync", "Removing failed for uninstalled package: "+packageName);
                    }
                }
            }
        } catch (RemoteException e) {
            Logger.logWarningWithThrowable("AppSync", "exception error", e);
        } catch (WearableException e) {
            Logger.logWarningWithThrowable("AppSync", "exception error", e);
        }
    }

    /**
     * @return true on success.
     */
    private boolean removePackage(String packageName) {
        Logger.logDebug("AppSync", "removePackage package name:" + packageName);
        final DataMapItem dataItem = getExistingDataItem(packageName);
        if (dataItem != null) {
            // createFromDataMapItem keeps every existing field, so only "status" changes in the
            // rewritten item.
            final PutDataMapRequest itemRequest = PutDataMapRequest.createFromDataMapItem(dataItem);
            final DataMap dataMap = itemRequest.getDataMap();
            int status = dataMap.getInt("status");
            if (status != 1) {
                // Only request removal if *not* already removed (by other
                // means) already.
                Logger.logInfo("AppSync", "Requesting uninstall of wearable packages for "
                        + packageName);
                dataMap.putInt("status", 1);
                final WearableManager wearableManager = WearableManager
                        .getInstance(getApplicationContext());
                final DataManager dataManager = wearableManager.getDataManager();
                final PutDataRequest putDataRequest = itemRequest.asPutDataRequest();
                try {
                    dataManager.putDataItemBlocking(putDataRequest);
                } catch (RemoteException e) {
                    Logger.logWarningWithThrowable("AppSync", "exception error", e);
                    return false;
                } catch (WearableException e) {
                    Logger.logWarningWithThrowable("AppSync", "exception error", e);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.logDebug("AppSync", "onHandleIntent "+intent);
        // Actions are matched in a fixed order; anything not listed, such as package broadcasts,
        // falls through to handlePackageChanges.
        final String action = intent.getAction();
        if (ACTION_ADD_ANDROIDWEAR_ALARM.equals(action)) {
            scheduleGCoreInstallAlarm();
        } else if (ACTION_ADD_ANDROIDWEAR.equals(action)) {
        	Logger.logDebug("AppSync", "Alarm triggered, going to install " + "GCore.");
            // The GCore installation.
            addPackage(getPackageName(), true);
        } else if (ACTION_REMOVE_ANDROIDWEAR.equals(action)) {
        	Logger.logDebug("AppSync", "receive ACTION_REMOVE_ANDROIDWEAR");
        	deleteOwnDataItem();
        } else if (ACTION_FIRST_START.equals(action)) {
            // The scan runs unforced first; scheduleGCoreInstallAlarm then sets the alarm only if
            // this app's own package still has no item.
            handleAllPackages(false);
            // We just synced all of the apps, let's add a recurring alarm to
            // install the "Android Wear" companion.
            scheduleGCoreInstallAlarm();
        } else if (ACTION_FORCE_INSTALL.equals(action)) {
            handleAllPackages(true);
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            // A missing extra reads as 0, which matches no case, so only a transition to
            // BOND_BONDED starts a forced rescan.
            int toBoundState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, 0);
            switch (toBoundState) {
                case BluetoothDevice.BOND_BONDED:
                    // 说明已经配对
                    handleAllPackages(true);
                    break;
                default:
                    break;
            }
        }
        else{
        	// Only this branch calls completeWakefulIntent, through handlePackageChanges' finally
        	// block.
        	handlePackageChanges(intent);
        }

    }

    /**
     * Handles package addition, removal and replacement.
     */
    private void handlePackageChanges(Intent intent) {
        // This check returns before the try block, so its finally block is not reached on this
        // path.
        if (!WearSettingsSync.isSettingsSyncComplete(WearableManager.getInstance
                (getApplicationContext()))) {
            Logger.logDebug("AppSync",
                    "handlePackageChanges: exiting, since settings sync not yet complete ");
            return;
        }
        Logger.logDebug("AppSync", "handlePackageChanges: settings sync complete, doing work");

        try {
            final String action = intent.getAction();
            final Uri data = intent.getData();
            if (data == null) {
                Logger.logError("AppSync",
                        "Expecting a URI in " + intent);
                return;
            }
            // For a package URI such as "package:com.example.app", the scheme-specific part is
            // "com.example.app".
            final String packageName = data.getSchemeSpecificPart();
            if (packageName == null) {
                Logger.logError("AppSync",
                        "Expecting a package name.");
                return;
            }
            // A changed package is handled like a new one: unforced, so the fingerprint and
            // checksum comparison decides whether to write.
            if (Intent.ACTION_PACKAGE_ADDED.equals(action) ||
                    (Intent.ACTION_PACKAGE_CHANGED.equals(action))) {
                if (addPackage(packageName, false))	{
                	Logger.logDebug("AppSync", "Successed to add " + packageName);
                } else {
                    Logger.logError("AppSync",
                            "Failed to add " + packageName);
                }
                return;
            }
            // When a package is upgraded, its removal broadcast carries EXTRA_REPLACING and the
            // add broadcast that follows updates the item, so the removal is skipped.
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                // Don't uninstall when replaced.
                return;
            }
            // Every other action, such as a package removal, reaches removePackage.
            if (removePackage(packageName)) {
            	return;
            }
            Logger.logError("AppSync",
                    "Failed to remove: " + packageName);
        } finally {
        	PackageUpdateReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Deletion is asynchronous and the callback only logs, so this method returns before the item
     * is gone and its outcome is not checked.
     */
    private void deleteOwnDataItem() {
        final WearableManager wearableManager = WearableManager.getInstance(getApplicationContext());
        final NodeManager nodeManager = wearableManager.getNodeManager();
        final Node node;
        try {
            node = nodeManager.getLocalNode();
        } catch (RemoteException ex) {
            Logger.logWarning("AppSync",
                    "Could not look up current node: " + ex.getMessage());
            return;
        } catch (WearableException ex) {
            Logger.logWarning("AppSync",
                    "Could not look up current node: " + ex.getMessage());
            return;
        } catch (IllegalStateException e) {
            Logger.logError("AppSync",
                    "Error finding the local node: " + e);
            return;
        }
        final String dataItemKey = PackageKeys.toKey(getPackageName());
        // The key is placed directly after the node id, giving "/" + nodeId + key as the path
        // passed to deleteDataItemAsync.
        final String uri = "/" + node.getId() + dataItemKey;
        final DataManager dataManager = wearableManager.getDataManager();
        dataManager.deleteDataItemAsync(uri, new DataResultCallback<DataItem>() {
            @Override
            public void onResult(ResultSupplier<DataItem> result) {
                Logger.logDebug("AppSync", "delete finish");
            }
        });
    }

}
