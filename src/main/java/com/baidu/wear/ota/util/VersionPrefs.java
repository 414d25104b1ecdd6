/*
 * Persists the pending download id, the last device request and the last offered update in one
 * private SharedPreferences file, so they outlive the process. Each save writes all fields through
 * one editor and commits; each load builds a fresh object and fills every field from its key,
 * falling back to an empty string or zero. Device fields use keys starting with wear_ and update
 * fields use keys starting with new_, so the two groups never overwrite each other even though
 * their field names match.
 */
package com.baidu.wear.ota.util;

import android.content.Context;
import android.content.SharedPreferences;

public class VersionPrefs {

    // save download request id
    public static void saveDownloadReqId(Context context, long downloadId) {
        // Every method opens the same file name; changing it in one place only would make that
        // method read or write a separate file.
        SharedPreferences sp = context.getSharedPreferences("keyguard_ad_setting",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putLong("download_req_id", downloadId);
        // commit writes synchronously on the calling thread, and its boolean success result is
        // ignored here.
        ed.commit();
    }

    // get download request id
    public static long getDownloadReqId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("keyguard_ad_setting",
                Context.MODE_PRIVATE);
        // Returns 0 when no id was ever saved, so a caller cannot tell that case from a stored id
        // of 0.
        long downloadId = sp.getLong("download_req_id", 0);
        return downloadId;
    }

    // save wear information
    public static void saveWearInfo(Context context, WearRequestInfo wearInfo) {
        SharedPreferences sp = context.getSharedPreferences("keyguard_ad_setting",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // A null field is passed to putString, which removes the key, so that field loads back as
        // the empty string rather than null.
        ed.putString("wear_hardware", wearInfo.getHw());
        ed.putString("wear_hardware_version", wearInfo.getHwVersion());
        ed.putString("wear_model", wearInfo.getModel());
        ed.putString("wear_software_version", wearInfo.getSoftVersion());
        ed.putString("wear_guid", wearInfo.getGuid());
        // Types must match the readers below: full goes in as an int and reqTime as a long, and
        // reading either key with another type throws ClassCastException.
        ed.putInt("wear_is_full", wearInfo.getFull());
        ed.putLong("wear_request_time", wearInfo.getReqTime());
        ed.putString("wear_version_type", wearInfo.getVersionType());
        ed.putString("wear_manager_version", wearInfo.getManagerVersion());
        ed.putString("wear_ext1", wearInfo.getExt1());
        ed.commit();
    }

    // load wear information
    public static WearRequestInfo loadWearInfo(Context context) {
        // Uses the no-argument constructor, so reqTime comes from the stored value rather than the
        // current time, and nothing is parsed as JSON.
        WearRequestInfo wearInfo = new WearRequestInfo();

        SharedPreferences sp = context.getSharedPreferences("keyguard_ad_setting",
                Context.MODE_PRIVATE);
        wearInfo.setHw(sp.getString("wear_hardware", ""));
        wearInfo.setHwVersion(sp.getString("wear_hardware_version", ""));
        wearInfo.setModel(sp.getString("wear_model", ""));
        wearInfo.setSoftVersion(sp.getString("wear_software_version", ""));
        wearInfo.setGuid(sp.getString("wear_guid", ""));
        wearInfo.setFull(sp.getInt("wear_is_full", 0));
        wearInfo.setReqTime(sp.getLong("wear_request_time", 0));
        wearInfo.setVersionType(sp.getString("wear_version_type", ""));
        wearInfo.setManagerVersion(sp.getString("wear_manager_version", ""));
        wearInfo.setExt1(sp.getString("wear_ext1", ""));

        return wearInfo;
    }

    // save new version information
    public static void saveNewVersionInfo(Context context, NewVersionInfo version) {
        SharedPreferences sp = context.getSharedPreferences("keyguard_ad_setting",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("new_hardware", version.getHw());
        ed.putString("new_hardware_version", version.getHwVersion());
        ed.putString("new_model", version.getModel());
        ed.putString("new_software_version", version.getSoftVersion());
        ed.putString("new_guid", version.getGuid());
        ed.putInt("new_is_full", version.getFull());
        ed.putLong("new_request_time", version.getReqTime());
        ed.putString("new_version_type", version.getVersionType());
        ed.putString("new_manager_version", version.getManagerVersion());
        ed.putString("new_ext1", version.getExt1());
        // Only the update record has these five package keys; loadNewVersionInfo reads them back
        // under the same names.
        ed.putString("new_rom_url", version.getPackageUrl());
        ed.putString("new_rom_size", version.getPackageSize());
        ed.putString("new_rom_md5", version.getPackageMd5());
        ed.putString("new_rom_change_log", version.getChangeLog());
        ed.putString("new_rom_version", version.getPackageVersion());
        ed.commit();
    }

    // load new version information
    public static NewVersionInfo loadNewVersionInfo(Context context) {
        NewVersionInfo version = new NewVersionInfo();

        SharedPreferences sp = context.getSharedPreferences("keyguard_ad_setting",
                Context.MODE_PRIVATE);
        version.setHw(sp.getString("new_hardware", ""));
        version.setHwVersion(sp.getString("new_hardware_version", ""));
        version.setModel(sp.getString("new_model", ""));
        version.setSoftVersion(sp.getString("new_software_version", ""));
        version.setGuid(sp.getString("new_guid", ""));
        version.setFull(sp.getInt("new_is_full", 0));
        version.setReqTime(sp.getLong("new_request_time", 0));
        version.setVersionType(sp.getString("new_version_type", ""));
        version.setManagerVersion(sp.getString("new_manager_version", ""));
        version.setExt1(sp.getString("new_ext1", ""));
        version.setPackageUrl(sp.getString("new_rom_url", ""));
        version.setPackageSize(sp.getString("new_rom_size", ""));
        version.setPackageMd5(sp.getString("new_rom_md5", ""));
        version.setChangeLog(sp.getString("new_rom_change_log", ""));
        version.setPackageVersion(sp.getString("new_rom_version", ""));

        return version;
    }

}
