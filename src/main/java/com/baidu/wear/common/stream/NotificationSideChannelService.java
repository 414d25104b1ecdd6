/*
 * Receives the notify, cancel and cancelAll calls that apps make over the support-library
 * notification side channel and forwards them to StreamManager. Before forwarding, each call
 * checks that the calling UID owns the package it names, and a failed check is logged and the call
 * dropped. Binding is accepted only with the side-channel action, and recorder is set in onCreate
 * before any call arrives.
 */
package com.baidu.wear.common.stream;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompatSideChannelService;

public class NotificationSideChannelService extends NotificationCompatSideChannelService {
    private StreamManager recorder;

    /**
     * Returns normally only if pkg is among the packages the system lists for callerUid; since a
     * UID can be shared by several packages, any of them matches, and otherwise it throws
     * SecurityException.
     */
    private void enforceCallingPackage(int callerUid, String pkg) {
        PackageManager packagemanager = getPackageManager();
        String pkgArr[] = packagemanager.getPackagesForUid(callerUid);
        for (int i = 0; i < pkgArr.length; i++) {
            if (pkgArr[i].equals(pkg)) {
                return;
            }
        }
        throw new SecurityException("NotificationSideChannelService: Uid " + callerUid
                + " is not authorized for package " + pkg);
    }

    @Override
    public void cancel(String pkg, int id, String tag) {
        // getCallingUid identifies the remote caller only while this incoming binder call is being
        // handled, so it is read first.
        int callerUid = Binder.getCallingUid();
        try {
            enforceCallingPackage(callerUid, pkg);
        } catch (Exception e) {
            StreamLog.logError("NotifSideChannelService", "No Permission");
            return;
        }
        StreamLog.logInfo("NotifSideChannelService", String.format("cancel for %s %d %s", pkg, Integer.valueOf(id), tag));
        recorder.onNotificationCancel(pkg, tag, id);
    }

    @Override
    public void cancelAll(String pkg) {
        int callerUid = Binder.getCallingUid();
        try {
            enforceCallingPackage(callerUid, pkg);
        } catch (Exception e) {
            StreamLog.logError("NotifSideChannelService", "No Permission");
            return;
        }
        StreamLog.logInfo("NotifSideChannelService", "cancel all for " + pkg);
        recorder.onNotificationCancelAll(pkg);
    }

    @Override
    public void notify(String pkg, int id, String tag, Notification notification) {
        int callerUid = Binder.getCallingUid();
        try {
            enforceCallingPackage(callerUid, pkg);
        } catch (Exception e) {
            StreamLog.logError("NotifSideChannelService", "No Permission");
            return;
        }
        StreamLog.logInfo("NotifSideChannelService", String.format("notify for %s %d %s", pkg, Integer.valueOf(id), tag));
        recorder.onNotificationPostedDirect(pkg, tag, id, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Other actions get null, so only side-channel binds reach the parent's binder.
        return "android.support.app.notification.BIND_SIDE_CHANNEL".equals(intent.getAction()) ? super.onBind(intent) : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        recorder = StreamManager.getInstance();
    }
}
