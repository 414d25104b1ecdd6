/*
 * Abstract service base that receives data, message and peer events over a binder and hands them
 * to overridable no-op callbacks on its own handler thread. onCreate builds the binder stub and
 * the thread, and onBind returns the stub only for the listener action. Each binder call logs,
 * checks the calling uid, then, under a shared lock, either drops the event if the service is
 * destroyed or posts it to the handler. The lock and the destroyed flag link binder threads to the
 * service lifecycle.
 */
package com.baidu.wear.bws;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import com.baidu.wear.bws.common.data.DataHolder;
import com.baidu.wear.bws.internal.IWearableListener;
import com.baidu.wear.bws.internal.MessageEventParcelable;
import com.baidu.wear.bws.internal.NodeParcelable;
import com.baidu.wear.bws.util.Equality;
import com.baidu.wear.bws.util.WearLog;

public abstract class WearableListenerService extends Service implements DataApi.DataListener, MessageApi.MessageListener, NodeApi.NodeListener {

    private String packageName;

    private final Object lock = new Object();

    private IBinder binder;
    private Handler handler;
    /**
     * Starts true so calls arriving before onCreate are dropped.
     */
    private boolean destroyed = true;

    /**
     * Caches the last uid that passed verifyCaller; binder threads read and write it without the
     * lock, hence volatile.
     */
    private volatile int callerUid;

    @Override
    public void onCreate() {
        super.onCreate();
        WearLog.log("WearableListenerService", "onCreate: " + getPackageName());
        packageName = getPackageName();
        binder = new WearableListener();
        HandlerThread handlerThread = new HandlerThread("WearableListenerService");
        handlerThread.start();
        // A single looper thread runs the subclass callbacks one at a time, in the order they were
        // posted.
        this.handler = new Handler(handlerThread.getLooper());
        this.destroyed = false;
    }

    @Override
    public void onDestroy() {
        // Setting destroyed and quitting the looper under the same lock means no callback can post
        // to a quit looper after this point. Work already queued still runs, so its data is released.
        synchronized (lock) {
            this.destroyed = true;
            this.handler.getLooper().quitSafely();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Any other action gets null, so the bind yields no listener.
        if ("com.baidu.wear.bws.BIND_LISTENER".equals(intent.getAction())) {
            return binder;
        }
        return null;
    }

    /**
     * A uid matching the cache skips the package checks. Otherwise the uid must own the package
     * "com.baidu.wear.app" and Equality.isPackage must accept it, or SecurityException is thrown
     * before anything is posted.
     */
    private void verifyCaller() throws java.lang.SecurityException {
        int callingUid = Binder.getCallingUid();
        if (callingUid != callerUid) {
            if (!hasPackageForUid("com.baidu.wear.app", callingUid) || !isBaiduWearApp("com.baidu.wear.app")) {
                throw new SecurityException("Caller is not Baidu Wear Service");
            }
            callerUid = callingUid;
        }
    }

    /**
     * Several packages can share one uid, so every package for the uid is scanned for an exact
     * name match.
     */
    private boolean hasPackageForUid(String pkgName, int uid) {
        boolean contain = false;
        PackageManager pm = getPackageManager();
        String pkgNames[] = pm.getPackagesForUid(uid);
        for (String name : pkgNames) {
            if (name.equals(pkgName)) {
                contain = true;
                break;
            }
        }
        return contain;
    }

    private boolean isBaiduWearApp(String pkgName) {
        PackageManager packageManager = this.getPackageManager();
        return Equality.isPackage(packageManager, pkgName);
    }

    /**
     * The default callbacks do nothing; subclasses override only the events they care about. They
     * run on the handler thread, not on binder threads.
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
    }

    @Override
    public void onPeerConnected(ConnectedNode node) {
    }

    @Override
    public void onPeerDisconnected(ConnectedNode node) {
    }

    /**
     * Binder entry points; each runs on a binder thread and only validates and posts, leaving the
     * work to the handler.
     */
    private class WearableListener extends IWearableListener.Stub {
        @Override
        public void onDataChanged(final DataHolder dataHolderEvents) throws RemoteException {
            WearLog.log("WearableListenerService", "onDataChanged: " + packageName + ": " + dataHolderEvents);
            verifyCaller();
            synchronized (lock) {
                if (destroyed) {
                    // A dropped event must close its holder here, since no DataEventBuffer will be
                    // created to release it.
                    dataHolderEvents.close();
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The buffer takes over the holder; the finally releases it even if the
                        // subclass callback throws.
                        DataEventBuffer dataEventBuffer = new DataEventBuffer(dataHolderEvents);
                        try {
                            WearableListenerService.this.onDataChanged(dataEventBuffer);
                        } finally {
                            dataEventBuffer.release();
                        }
                    }
                });
            }
        }

        @Override
        public void onMessageReceived(final MessageEventParcelable messageEvent) throws RemoteException {
            WearLog.log("WearableListenerService", "onMessageReceived: " + packageName + ": " + messageEvent);
            verifyCaller();
            synchronized (lock) {
                if (destroyed) {
                    // After destroy, message and peer events are discarded without notice.
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WearableListenerService.this.onMessageReceived(messageEvent);
                    }
                });
            }
        }

        @Override
        public void onPeerConnected(final NodeParcelable node) throws RemoteException {
            WearLog.log("WearableListenerService", "onNodeConnected: " + packageName + ": " + node);
            verifyCaller();
            synchronized (lock) {
                if (destroyed) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WearableListenerService.this.onPeerConnected(node);
                    }
                });
            }
        }

        @Override
        public void onPeerDisconnected(final NodeParcelable node) throws RemoteException {
            WearLog.log("WearableListenerService", "onNodeDisconnected: " + packageName + ": " + node);
            verifyCaller();
            synchronized (lock) {
                if (destroyed) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WearableListenerService.this.onPeerDisconnected(node);
                    }
                });
            }
        }
    }

}
