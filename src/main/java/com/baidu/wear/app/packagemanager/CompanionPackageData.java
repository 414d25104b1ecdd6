/*
 * Holds the sync state of one companion phone app and the wearable packages it carries, and
 * converts it to and from a DataMap. WearableData entries live in a map keyed by package name.
 * Entries rebuilt by fromBundle have no loader; locally built entries get an ApkSource through
 * setLoader, so their checksum and APK asset can be read lazily. loadChecksums fills in missing
 * checksums, which matters for matches because a wearable whose checksum is still null matches any
 * other wearable, and toBundle writes no checksum for it.
 */
package com.baidu.wear.app.packagemanager;

import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.baidu.wear.common.util.Logger;
import org.norreria.wear.ows.Asset;
import org.norreria.wear.ows.DataMap;

/**
 * The package data for a companion Android app and its Android Wear packages
 */
public class CompanionPackageData {
    /**
     * Supplies the checksum and the APK file for one wearable package; loadChecksum and toBundle
     * catch and log the IOException either read may throw.
     */
    public static interface ApkSource {
        public String readChecksum() throws IOException;
        public ParcelFileDescriptor openDescriptor() throws IOException;
    }

    /**
     * Package data about an Android Wear package
     */
    public static class WearableData {
        private final String packageName;
        private String checksum;
        /**
         * Either read from a bundle, or created once from the loader's descriptor in toBundle and
         * then kept.
         */
        private Asset apk;
        /**
         * Stays null for instances built by fromBundle, so those can neither load a checksum nor
         * build an asset.
         */
        private ApkSource loader;

        public WearableData(final String packageName) {
            this.packageName = packageName;
        }

        /**
         * The package name comes from the key the parent map stored this sub-map under; the loader
         * is left unset.
         */
        public static WearableData fromBundle(final String name, final DataMap values) {
            WearableData wearable = new WearableData(name);
            wearable.checksum = values.getString("checksum");
            wearable.apk = values.getAsset("apk");
            return wearable;
        }

        /**
         * Only fields that are present are written, so a missing checksum or asset leaves its key
         * out of the bundle.
         */
        public DataMap toBundle() {
            DataMap bundle = new DataMap();
            if (checksum != null) {
                bundle.putString("checksum", checksum);
            }

            // The asset is built only when none is held yet and a loader exists. Later calls
            // reuse the held asset and put it in the bundle as well.
            if (apk == null && loader != null) {
                try {
                    apk = Asset.createFromFd(loader.openDescriptor());
                    if (apk != null) {
                        bundle.putAsset("apk", apk);
                    }
                } catch (IOException e) {
                    // The apk stays null after a failure, so the next toBundle call tries the
                    // loader again.
                    Logger.logError("WearablePkgInstaller", "Failed to load data for wearable package in " + packageName);
                }
            } else if (apk != null) {
                bundle.putAsset("apk", apk);
            }

            return bundle;
        }

        /**
         * There is no setter for the checksum, so once loaded or read from a bundle it is not read
         * from the loader again.
         */
        public void loadChecksum() {
            // lazy load
            if (checksum != null) {
                // no loading required
                return;
            }
            try {
                if (loader == null) {
                    Logger.logError("AppSync", "Failed to load checksum for wearable package " + packageName + " : " +
                    		"no loader for checksum available");
                    return;
                }

                // If the loader returns null, the checksum stays unset and a later call asks the
                // loader again.
                checksum = loader.readChecksum();
                Logger.logDebug("WearablePkgInstaller", "Loaded the checksum " + checksum + " for wearable package " + packageName);
            } catch (IOException e) {
                Logger.logWarningWithThrowable("AppSync", "exception error", e);
                Logger.logError("AppSync", "Failed to load checksum for wearable package in " + packageName);
            }
        }

        public Asset getApk() {
            return apk;
        }

        public String getPackageName() {
            return packageName;
        }

        /**
         * This comparison is asymmetric: if this side has no package name or no checksum, it
         * matches anything. Otherwise both the name and the checksum must be equal. For example,
         * checksum "x" against a null checksum gives false, but the reverse gives true.
         */
        public boolean matches(WearableData other) {
            return packageName == null || checksum == null || packageName.equals(other.packageName) && checksum.equals(other.checksum);
        }

        public void setLoader(ApkSource loader) {
            this.loader = loader;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();

            builder.append("WearableData[");
            builder.append("Package name: " + packageName + ", ");
            builder.append("Checksum: " + checksum + "]");

            return builder.toString();
        }
    }

    private final String packageName;
    /**
     * Only fromBundle sets this; it is carried through the bundle and compared in matches.
     */
    private int status = 0;
    private String fingerprint;
    private long forceInstallTimestamp;
    private Set<String> grantedPermissions = new TreeSet<String>();
    private Set<String> ungrantedPermissions = new TreeSet<String>();
    /**
     * Keyed by each wearable's package name; toBundle writes them under the same keys.
     */
    private Map<String, WearableData> wearables = new HashMap<String, WearableData>();

    public CompanionPackageData(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Scalar fields are read unconditionally. Permission lists and wearables are read only when
     * their keys exist, so absent lists leave the sets empty.
     */
    public static CompanionPackageData fromBundle(final String name, final DataMap bundle) {
        CompanionPackageData data = new CompanionPackageData(name);
        data.status = bundle.getInt("status");
        data.fingerprint = bundle.getString("fingerprint");
        data.forceInstallTimestamp = bundle.getLong("last_force_install_timestamp");

        if (bundle.containsKey("host_granted_permissions")) {
            data.setGrantedPermissions(bundle.getStringArrayList("host_granted_permissions"));
        }

        if (bundle.containsKey("host_ungranted_permissions")) {
            data.setUngrantedPermissions(bundle.getStringArrayList("host_ungranted_permissions"));
        }

        if (bundle.containsKey("wearables")) {
            DataMap wearablesBundle = bundle.getDataMap("wearables");
            for (String key : wearablesBundle.keySet()) {
                data.addWearable(WearableData.fromBundle(key, wearablesBundle.getDataMap(key)));
            }
        }

        return data;
    }

    /**
     * Adding a wearable with a name already present replaces the old entry, so the map holds at
     * most one entry per package name.
     */
    public void addWearable(WearableData wearable) {
        String packageName = wearable.getPackageName();
        wearables.put(packageName, wearable);
    }

    public void loadChecksums() {
        for (WearableData wearable : wearables.values()) {
            wearable.loadChecksum();
        }
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public long getForceInstallTimestamp() {
        return forceInstallTimestamp;
    }

    /**
     * The live map is returned, so changes made by the caller change this object.
     */
    public Map<String, WearableData> getWearables() {
        return wearables;
    }

    public boolean hasWearables() {
        return !wearables.isEmpty();
    }

    /**
     * Compares the package name, optionally both permission sets, the force-install timestamp, the
     * status and the wearables. The fingerprint is not compared here; matchesFingerprint does
     * that.
     */
    public boolean matches(CompanionPackageData other, boolean matchPermissions) {
        if (!packageName.equals(other.packageName)) {
            return false;
        }

        if (matchPermissions) {
            // Set equality depends only on membership, so the order of the lists read in
            // fromBundle does not affect the result.
            if (!grantedPermissions.equals(other.grantedPermissions)) {
                return false;
            }

            if (!ungrantedPermissions.equals(other.ungrantedPermissions)) {
                return false;
            }
        }

        if (forceInstallTimestamp != other.forceInstallTimestamp) {
            return false;
        }
        if (status != other.status) {
            return false;
        }

        // Each wearable here must have a counterpart in the other map, and the counterpart must
        // pass this side's asymmetric WearableData.matches.
        for (Map.Entry<String, WearableData> iter : wearables.entrySet()) {
            WearableData otherWearable = other.wearables.get(iter.getKey());
            if (otherWearable == null) {
                return false;
            }

            WearableData wearable = iter.getValue();
            if (!wearable.matches(otherWearable)) {
                return false;
            }
        }

        // Together with the loop above, this requires identical key sets. For example, this {a}
        // against other {a, b} passes the first loop, but here b is missing and the method returns
        // false.
        for (String key : other.wearables.keySet()) {
            if (wearables.containsKey(key)) {
                continue;
            }

            return false;
        }

        return true;
    }

    public boolean matchesFingerprint(String otherFingerprint) {
        return fingerprint.equals(otherFingerprint);
    }

    /**
     * Writes into a map supplied by the caller. Both permission lists and the wearables map are
     * always written, even when empty, so fromBundle's containsKey checks find them. The lists
     * come out sorted because TreeSet iterates in order.
     */
    public void toBundle(DataMap bundle) {
        bundle.putInt("status", status);
        bundle.putString("fingerprint", fingerprint);
        bundle.putLong("last_force_install_timestamp", forceInstallTimestamp);

        bundle.putStringArrayList("host_granted_permissions", new ArrayList<String>(grantedPermissions));
        bundle.putStringArrayList("host_ungranted_permissions", new ArrayList<String>(ungrantedPermissions));
        DataMap wearablesBundle = new DataMap();
        // The first call for a wearable with a loader opens its APK descriptor to build the asset.
        for (WearableData wearable : wearables.values()) {
            wearablesBundle.putDataMap(wearable.getPackageName(), wearable.toBundle());
        }
        bundle.putDataMap("wearables", wearablesBundle);
    }

    public void setFingerprint(final String fingerprint) {
        this.fingerprint = fingerprint;
    }

    /**
     * The new permissions replace the old ones rather than merging with them; the TreeSet sorts
     * the names and drops duplicates. setUngrantedPermissions works the same way.
     */
    public void setGrantedPermissions(final Collection<String> grantedPermissions) {
        this.grantedPermissions.clear();
        this.grantedPermissions.addAll(grantedPermissions);
    }

    public void setForceInstallTimestamp(long forceInstallTimestamp) {
        this.forceInstallTimestamp = forceInstallTimestamp;
    }

    public void setUngrantedPermissions(final Collection<String> ungrantedPermissions) {
        this.ungrantedPermissions.clear();
        this.ungrantedPermissions.addAll(ungrantedPermissions);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("CompanionPackageData[");
        builder.append("Status: " + status + ", ");
        builder.append("Fingerprint: " + fingerprint + ", ");
        builder.append("ForceInstallTs: " + forceInstallTimestamp + ", ");
        builder.append("Granted perms: " + grantedPermissions + ", ");
        builder.append("Ungranted perms: " + ungrantedPermissions + ", ");
        builder.append("Wearables: ");
        for (WearableData wearable : wearables.values()) {
            builder.append("{" + wearable + "}");
        }
        builder.append("]");
        return builder.toString();
    }
}
