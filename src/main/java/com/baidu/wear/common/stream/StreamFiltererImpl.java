/*
 * Decides whether a posted notification should be kept out of the stream and returns a numeric
 * result code: 0 lets it through, and each nonzero code names the first check that matched. The
 * checks run in a fixed order: empty content, muted key, foreground service, and a content intent
 * that resolves to no activity. The muted set comes from MutedAppsList; it is loaded on first use
 * and reloaded when the list reports a change, and then the registered callback is told under the
 * lock. The content-intent check uses reflection to recover the Intent behind a PendingIntent and
 * then asks the PackageManager for matching activities.
 */
package com.baidu.wear.common.stream;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

/**
 * Basic implementation of a StreamFilterer. The MutedApps list determines whether a message is
 * blocked.
 */
public class StreamFiltererImpl implements MutedAppsList.MutedAppsListener, NotificationSink {

    private static final String TAG = "StreamFiltererImpl";

    /**
     * The single callback told about muted-list changes; it is written and read only inside
     * synchronized(lock).
     */
    private NotificationSink.Callback listener;
    private MutedAppsList source;
    /**
     * Cached result of source.getMutedApps(), stays null until the first lookup or the first
     * change event.
     */
    private Set<String> ignoredKeys;
    private final Object lock = new Object();
    private Context context;

    public StreamFiltererImpl(Context context, MutedAppsList source) {
        this.source = source;
        // Registering here means onMutedAppsChanged runs on later list changes and replaces the
        // cached set.
        this.source.addListener(this);
        this.context = context;
    }

    /**
     * A notification counts as empty only if all four are missing: a zero icon, no title extra, no
     * content text and no custom content view, so one with just an icon is kept.
     */
    private boolean isEmptyNotification(Notification notification) {
        Bundle extras = NotificationCompat.getExtras(notification);
        return (notification.icon == 0) && (extras.getCharSequence(Notification.EXTRA_TITLE) == null)
                && (NotificationUtils.getContentText(notification) == null)
                && (notification.contentView == null);
    }

    /**
     * Only the FLAG_FOREGROUND_SERVICE bit decides the result; packageName does not change it.
     */
    private boolean hasFlagMask(String packageName, Notification notification) {
        boolean isForegroundService = (notification.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0;

        return isForegroundService;
    }

    /**
     * The key passed to postNotification is looked up in the set returned by getMutedApps, fetched
     * lazily on the first call.
     */
    private boolean isInIgnoredKeys(String key) {
        if (ignoredKeys == null) {
            ignoredKeys = source.getMutedApps();
        }
        return ignoredKeys.contains(key);
    }

    /**
     * Returns true only when an activity Intent was recovered and the PackageManager lists no
     * activity for it; a null contentIntent, a sender that is not for an activity, or a failed
     * extraction all give false.
     */
    private boolean hasUnlaunchableIntent(Notification notification) {
        PendingIntent launchIntent = notification.contentIntent;

        boolean shouldFilter = false;
        if (launchIntent != null) {
            Intent intent = extractIntent(launchIntent);
            if (intent != null) {
                List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(
                        intent, 0);
                if (resInfos == null || resInfos.isEmpty()) {
                    shouldFilter = true;
                }
            }
        }

        return shouldFilter;
    }

    @Override
    public int postNotification(String pkg, String opPkg, Notification notification, String key) {
        // The first matching check sets the code, so an empty foreground-service notification
        // returns 1, not 4; code 3 is never returned here.
        if (isEmptyNotification(notification)) {
            // empty notification
            return 1;
        }
        if (isInIgnoredKeys(key)) {
            // muted
            return 2;
        }

        if (hasFlagMask(pkg, notification)) {
            // foreground service
            return 4;
        }

        if (hasUnlaunchableIntent(notification)) {
            // content intent resolves to no activity
            return 5;
        }

        return 0;
    }

    @Override
    public void onMutedAppsChanged() {
        // The cache is replaced before the callback runs, so any postNotification called from
        // onUpdate already sees the new set.
        ignoredKeys = source.getMutedApps();
        synchronized (lock) {
            if (listener != null) {
                listener.onUpdate();
            }
        }
    }

    /**
     * Intent utilities hidden in the SDK
     * WARNING: May not work on all platform versions/configurations.
     */
    private Intent extractIntent(PendingIntent pendingIntent) {
        Intent intent;
        // getDefault gives the activity manager proxy and getTarget gives the IIntentSender, and
        // both feed the two hidden manager calls below.
        try {
            Class<?> ActivityManagerNative = Class
                    .forName("android.app.ActivityManagerNative");
            Method getDefaultMethod = ActivityManagerNative.getMethod("getDefault");
            Class<?> iActivityMgr = Class.forName("android.app.IActivityManager");
            Object mgrProxy = getDefaultMethod.invoke(null);
            Class<?> iIntentSender = Class.forName("android.content.IIntentSender");
            Method getTargetMethod = PendingIntent.class.getMethod("getTarget");
            Object intentSender = getTargetMethod.invoke(pendingIntent);
            Method isIntentSenderActivityMethod = iActivityMgr.getMethod(
                    "isIntentSenderAnActivity",
                    iIntentSender);
            boolean intentSenderIsActivity = (Boolean) isIntentSenderActivityMethod.invoke(
                    mgrProxy,
                    intentSender);
            // The Intent is only fetched once the manager confirms that the sender starts an
            // activity; otherwise null is returned.
            if (intentSenderIsActivity) {
                Method getIntentForIntentSenderMethod = iActivityMgr.getMethod(
                        "getIntentForIntentSender",
                        iIntentSender);
                intent = (Intent) getIntentForIntentSenderMethod.invoke(mgrProxy, intentSender);
            } else {
                StreamLog.logDebug(TAG, "IntentSender is not for an activity");
                intent = null;
            }
        } catch (NoSuchMethodException e) {
            StreamLog.logException(TAG, "Could not extract intent from pending intent", e);
            intent = null;
        } catch (IllegalAccessException e) {
            StreamLog.logException(TAG, "Could not extract intent from pending intent", e);
            intent = null;
        } catch (InvocationTargetException e) {
            StreamLog.logException(TAG, "Could not extract intent from pending intent", e);
            intent = null;
        } catch (ClassNotFoundException e) {
            StreamLog.logException(TAG, "Could not extract intent from pending intent", e);
            intent = null;
        }
        return intent;
    }

    @Override
    public void registerCallback(Callback callback) {
        synchronized (lock) {
            // A null callback throws; a non-null one replaces any earlier listener.
            if (callback == null) {
                throw new RuntimeException("Changed listener already registered");
            }
            listener = callback;
        }
    }
}
