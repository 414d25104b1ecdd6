/*
 * Receives status-bar notification events and passes them to StreamManager and to a static
 * listener list on a private HandlerThread. System callbacks for posted and removed notifications,
 * and start intents for cancel or notification effects, become messages for EventHandler. That
 * way, the recorder and the listeners see these events on that one thread. When the system binds
 * the service as a notification listener, it schedules a fetch of the already active
 * notifications, retried until the recorder's node is ready, and then sends
 * INITIAL_NOTIFICATIONS_FETCHED as a local broadcast. API 21 methods are reached by reflection,
 * and the starting interruption filter goes to SyncStatusBar from onCreate.
 */
package com.baidu.wear.common.stream;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.wear.common.statusbar.SyncStatusBar;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationCollectorService extends NotificationListenerService {

    public static final String REQUEST_INTERRUPTIONS_FILTER = "com.baidu.wear.notification.REQUEST_INTERRUPTIONS_FILTER";

    public static final String NOTIFICATION_INTERRUPTIONS_FILTER_KEY = "interruption_filter";

    /**
     * Message codes for EventHandler; each one selects one case of handleMessage.
     */
    private static final int HANDLE_NOTIFICATION_POSTED = 1;
    private static final int HANDLE_NOTIFICATION_REMOVED = 2;
    private static final int HANDLE_FETCH_INITIAL = 3;
    private static final int HANDLE_CANCEL_WITH_MANAGER = 4;
    private static final int HANDLE_NOTIFICATION_EFFECTS = 6;

    public static final String CANCEL_WITH_MANAGER = "com.baidu.wear.notification.CANCEL_WITH_MANAGER";

    /**
     * The cancel runs on the handler thread with these package, tag and id extras, because this
     * intent carries no key.
     */
    public static void requestCancel(Context context, String pkg, String tag, int id) {
        context.startService(new Intent(context, NotificationCollectorService.class)
                .setAction(NotificationCollectorService.CANCEL_WITH_MANAGER)
                .putExtra("package_name", pkg)
                .putExtra("tag", tag)
                .putExtra("id", id));
    }

    /**
     * handleCancelWithManager tries the key first through the key-based cancelNotification and, if
     * that call throws, falls back to the package, tag and id extras.
     */
    public static void requestCancelByKey(Context context, String key) {
        context.startService(new Intent(context, NotificationCollectorService.class)
                .setAction(NotificationCollectorService.CANCEL_WITH_MANAGER)
                .putExtra("key", key));
    }

    /**
     * Static, so it is shared across service instances; each posted or removed event reaches every
     * entry, after the recorder has seen it.
     */
    private static final List<NotificationListener> listeners = new ArrayList<NotificationListener>();
    private StreamManager recorder;
    private LocalBroadcastManager localBroadcastManager;

    private class EventHandler extends Handler {
        private EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case HANDLE_NOTIFICATION_POSTED:
                    StatusBarNotification sbn = (StatusBarNotification) message.obj;
                    StreamLog.logInfo("NotifCollectorService", "handler : onNotificationPosted => package: "
                            + sbn.getPackageName() + " id: " + sbn.getId());
                    recorder.onNotificationPosted(sbn);
                    for (NotificationListener notificationListener : listeners) {
                        notificationListener.onNotificationPosted(sbn);
                    }
                    break;
                case HANDLE_NOTIFICATION_REMOVED:
                    sbn = (StatusBarNotification) message.obj;
                    StreamLog.logInfo("NotifCollectorService", "handler : onNotificationRemoved => package: "
                            + sbn.getPackageName() + " id: " + sbn.getId());
                    recorder.onNotificationRemoved(sbn);
                    for (NotificationListener notificationListener : listeners) {
                        notificationListener.onNotificationRemoved(sbn);
                    }
                    break;
                case HANDLE_FETCH_INITIAL:
                    // Drops any other queued fetch, such as a pending retry, so this run is not
                    // followed by a duplicate; clearing fetchScheduled under the lock lets
                    // scheduleFetchInitial queue a new one.
                    handler.removeMessages(HANDLE_FETCH_INITIAL);
                    synchronized (lock) {
                        fetchScheduled = false;
                    }
                    // obj is null both when the fetch came from onBind and for retries from
                    // postFetchInitialDelayed, which carry no obj.
                    String[] nodes = (String[]) message.obj;
                    handleFetchInitial(nodes);
                    break;
                case HANDLE_CANCEL_WITH_MANAGER:
                    handleCancelWithManager(((Intent) message.obj).getExtras());
                    break;
                case HANDLE_NOTIFICATION_EFFECTS:
                    boolean enable = ((Intent) message.obj).getBooleanExtra("enable", false);
                    applyNotificationEffects(enable);
                    break;
                default:
                    break;
            }
        }
    }

    private Handler handler;
    private Looper looper;
    /**
     * True from scheduling until the handler starts the fetch; guarded by lock because
     * scheduleFetchInitial is called from onBind, off the handler thread.
     */
    private boolean fetchScheduled;
    private final Object lock = new Object();

    /**
     * Filter read in onCreate; 0 when it could not be read.
     */
    private int interruptionsFilter = 0;

    /**
     * Queues at most one fetch at a time: a second call before the handler runs the first is
     * ignored, and delayed adds a 1000 ms wait.
     */
    private void scheduleFetchInitial(boolean delayed, String[] nodes) {
        synchronized (lock) {
            if (!fetchScheduled) {
                fetchScheduled = true;
                Message message = handler.obtainMessage(HANDLE_FETCH_INITIAL, nodes);
                if (delayed)
                    handler.sendMessageDelayed(message, 1000L);
                else
                    handler.sendMessage(message);
            }
        }
    }

    @SuppressLint("NewApi")
    private void handleCancelWithManager(Bundle bundle) {
        String key = bundle.getString("key");

        if (null != key) {
            try {
                Method method = getClass().getMethod("cancelNotification", (Class[]) new Class[]{String.class});
                method.invoke(this, new Object[]{key});
                return;
            } catch (Exception e) {
                StreamLog.logWarning("NotifCollectorService", " handleCancelWithManager ", e);
            }
        }
        String pkg = bundle.getString("package_name");
        String tag = bundle.getString("tag");
        // getInt gives 0 when "id" is absent.
        int id = bundle.getInt("id");

        // Exceptions from the platform cancel are logged and swallowed so the handler thread keeps
        // processing messages.
        try {
            cancelNotification(pkg, tag, id);
        } catch (Exception e) {
            String errorMessage = "NotificationListenerService.cancelNotification threw an internal "
                    + "NullPointerException. packageName:"
                    + pkg + " tag:" + tag + " id:" + id;
            StreamLog.logWarning("NotifCollectorService", errorMessage, e);
        }

    }

    /**
     * When the recorder's node is ready, it feeds each active notification to the recorder as if
     * just posted, then broadcasts even if there were none. Otherwise it retries in 15 s, and a
     * SecurityException from getActiveNotifications retries in 1 s.
     */
    private void handleFetchInitial(String[] nodes) {
        try {
            if (recorder.isNodeReady()) {
                StatusBarNotification[] notifications = getActiveNotifications();
                StreamLog.logInfo("NotifCollectorService", "handleFetchInitial: injecting "
                        + (notifications == null ? 0 : notifications.length) + " notifications");

                if (notifications != null && notifications.length > 0) {
                    for (StatusBarNotification sbn : notifications) {
                        StreamLog.logInfo("NotifCollectorService", "handleFetchInitial :  "
                                + sbn.getPackageName() + " id: " + sbn.getId());
                        recorder.onNotificationPosted(sbn);
                    }
                }
                localBroadcastManager
                        .sendBroadcast(new Intent(
                                "com.baidu.wear.app.INITIAL_NOTIFICATIONS_FETCHED"));
            } else {
                postFetchInitialDelayed(15000L);
            }
        } catch (SecurityException exception) {
            // scan again in a little while
            StreamLog.logDebug(
                    "NotifCollectorService",

                    "SecurityException accessing existing notifications, scheduling retry");
            postFetchInitialDelayed(1000L);
        }
    }

    private void postFetchInitialDelayed(long delayMillis) {
        // Retries go straight to the handler and bypass fetchScheduled, so a retry can be pending
        // while fetchScheduled is false.
        handler.sendEmptyMessageDelayed(HANDLE_FETCH_INITIAL, delayMillis);
    }

    /**
     * Hands the posted notification over to the handler thread.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        handler.obtainMessage(HANDLE_NOTIFICATION_POSTED, sbn).sendToTarget();
    }

    /**
     * Hands the removed notification over to the handler thread.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        handler.obtainMessage(HANDLE_NOTIFICATION_REMOVED, sbn).sendToTarget();
    }

    @Override
    public IBinder onBind(Intent intent) {
        StreamLog.logInfo("NotifCollectorService", "onBind");
        // Only a bind carrying the notification-listener action triggers the initial fetch,
        // delayed by 1 s; other binds just return the parent's binder.
        if ("android.service.notification.NotificationListenerService".equals(intent.getAction())) {
            scheduleFetchInitial(true, null);
        }
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        StreamLog.logInfo("NotifCollectorService", "onCreate");
        recorder = StreamManager.getInstance();
        localBroadcastManager = LocalBroadcastManager
                .getInstance(this);
        // A dedicated thread keeps recorder and listener work off the main thread; onDestroy quits
        // its looper.
        HandlerThread handlerThread = new HandlerThread("NotificationCollectorService");
        handlerThread.start();
        looper = handlerThread.getLooper();
        handler = new EventHandler(looper);

        // A nonzero filter is passed to SyncStatusBar, which hands it to the callback stored by
        // registerInterruptionsStateListener if one exists.
        interruptionsFilter = queryInterruptionFilter();
        if (interruptionsFilter != 0) {
            SyncStatusBar.INS.sendCurrentInterruptionsFilter(interruptionsFilter);
        }
    }

    @Override
    public void onDestroy() {
        StreamLog.logInfo("NotifCollectorService", "onDestroy");
        // Quitting the looper ends the handler thread, and messages still queued, including fetch
        // retries, are not processed.
        looper.quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Three actions are recognised; a null intent or any other action does nothing, and
        // START_NOT_STICKY keeps the system from restarting the service just to redeliver them.
        if (intent != null && CANCEL_WITH_MANAGER.equals(intent.getAction())) {
            handler.obtainMessage(HANDLE_CANCEL_WITH_MANAGER, intent).sendToTarget();
        } else if (intent != null
                && REQUEST_INTERRUPTIONS_FILTER.equals(intent.getAction())) {
            // -1 marks a missing extra. Unlike the other actions, the filter is applied right here
            // on the calling thread, not through the handler, and only on API 21 and later.
            int filter = intent.getIntExtra(NOTIFICATION_INTERRUPTIONS_FILTER_KEY, -1);
            if (filter != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    Method method = getClass().getMethod("requestInterruptionFilter", new Class[]{int.class});
                    method.invoke(this, new Object[]{filter});
                } catch (NoSuchMethodException e) {
                    StreamLog.logWarning("NotifCollectorService", "onStartCommand ", e);
                } catch (InvocationTargetException e) {
                    StreamLog.logWarning("NotifCollectorService", "onStartCommand ", e);
                } catch (IllegalAccessException e) {
                    StreamLog.logWarning("NotifCollectorService", "onStartCommand ", e);
                }
            }
        } else if (intent != null
                && ACTION_ENABLE_NOTIFICATION_EFFECTS.equals(intent.getAction())) {
            handler.obtainMessage(HANDLE_NOTIFICATION_EFFECTS, intent).sendToTarget();
        }
        return START_NOT_STICKY;
    }

    /**
     * Returns the current filter through reflection on API 21 and later. It returns 0 below API
     * 21, when the method is missing or the call fails, or when the result is not an Integer.
     */
    private int queryInterruptionFilter() {
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                Method method = getClass().getMethod("getCurrentInterruptionFilter");
                Object result = method.invoke(this);
                if (result instanceof Integer) {
                    return (int) result;
                }
            } catch (NoSuchMethodException e) {
                // ignore
            } catch (InvocationTargetException e) {
                // ignore
            } catch (IllegalAccessException e) {
                // ignore
            }
        }
        return 0;
    }

    public static final String ACTION_ENABLE_NOTIFICATION_EFFECTS
            = "com.baidu.wear.common.stream.action.ENABLE_NOTIFICATION_EFFECTS";

    /**
     * Requests that notification effects (like sound and vibration) be enabled or disabled.
     *
     * @param enable {@code true} to enable effects, {@code false} to disable
     */
    public static void enableNotificationEffects(
            Context context,
            boolean enable) {
        context.startService(new Intent(context, NotificationCollectorService.class)
                .setAction(ACTION_ENABLE_NOTIFICATION_EFFECTS)
                .putExtra("enable", enable));
    }

    @SuppressLint("NewApi")
    private void applyNotificationEffects(boolean enable) {
        // enable gives hints 0, which clears the listener hints; disabling gives
        // HINT_HOST_DISABLE_EFFECTS on API 21 and later and 0 below.
        int hints = enable ? 0 : Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? HINT_HOST_DISABLE_EFFECTS : 0;
        // requestListenerHints is invoked only on API 21 and later, so below that the request has
        // no effect.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                Method method = getClass().getMethod("requestListenerHints", int.class);
                method.invoke(this, hints);
            } catch (Exception e) {
                StreamLog.logWarning("NotifCollectorService", " enableNotificationEffects ", e);
            }
        }
    }
}
