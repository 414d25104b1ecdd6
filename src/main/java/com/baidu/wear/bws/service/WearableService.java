/*
 * A sticky service that delivers listener events per package on two handler threads. Each event is
 * queued on the package's PackageListenerTask and handled on the "ListenerEventHandler" thread. If
 * a WearService for the package is still alive in this process, the event is also queued on it and
 * handled on the "LocalListenerEventHandler" thread. onCreate registers the package and node
 * listeners and starts both threads; onDestroy unregisters the service, stops the threads,
 * releases the tasks and detaches the listeners. Binding returns a ServiceBroker binder.
 */
package com.baidu.wear.bws.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.baidu.wear.bws.internal.ServiceBroker;
import com.baidu.wear.bws.node.ListenerPackage;
import com.baidu.wear.bws.node.ListenerPackageResolver;
import com.baidu.wear.bws.node.NodeChangeListener;
import com.baidu.wear.bws.node.NodeListener;
import com.baidu.wear.bws.node.NodeManager;
import com.baidu.wear.bws.node.NodeMonitor;
import com.baidu.wear.bws.node.PackageChangeListener;
import com.baidu.wear.bws.node.PackageMonitor;
import com.baidu.wear.bws.util.WearLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class WearableService extends Service {
    private final String tag = "WearableService";

    /**
     * Weak references let a WearService be garbage-collected once nothing else holds it. A cleared
     * entry stays in the map until getWearService replaces it, and getAllListeningPackages and
     * dispatchEvent skip it.
     */
    private final HashMap<ListenerPackage, WeakReference<WearService>> wearServices = new HashMap<ListenerPackage, WeakReference<WearService>>();
    // executor shared by WearService instances
    private final WearExecutor executor = new WearExecutor(Runtime.getRuntime().availableProcessors(), Math.max(Runtime.getRuntime().availableProcessors(), 10), TimeUnit.SECONDS);

    private NodeChangeListener nodeListener;
    private PackageChangeListener packageListener;

    // get wearService by package
    public WearService getWearService(ListenerPackage pkg) {
        WeakReference<WearService> ref = wearServices.get(pkg);

        // A new WearService is built, sharing the one executor and the node connector, when the
        // package has no entry or its referent was collected. Otherwise the live instance is
        // reused.
        if (ref == null || ref.get() == null) {
            WearService wearService = new WearService(getPackageManager(), pkg, executor,
                    ServiceHelper.getNodeConnector());
            wearServices.put(pkg, new WeakReference<WearService>(wearService));

            return wearService;
        } else {
            return ref.get();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        WearLog.info(tag, "onCreate()");

        // Registration only happens when ServiceHelper reports the service is available; otherwise
        // the three listener fields stay null.
        registerListeners();

        // Each handler gets its own looper thread, so task events and local WearService events are
        // processed on separate queues and do not wait on each other.
        HandlerThread wearThread = new HandlerThread("ListenerEventHandler");
        wearThread.start();
        listenerHandler = new ListenerHandler(this, wearThread.getLooper());

        HandlerThread localServiceThread = new HandlerThread("LocalListenerEventHandler");
        localServiceThread.start();
        localListenerHandler = new LocalListenerHandler(this, localServiceThread.getLooper());
    }

    private void registerListeners() {
        if (ServiceHelper.isAvailable(getApplicationContext())) {
            packageListener = new PackageEventListener(this);
            PackageMonitor.getInstance().setListener(packageListener);

            nodeListener = new NodeEventListener(this);
            NodeMonitor.getInstance().setListener(nodeListener);

            localNodeListener = new LocalNodeListener(this);
            NodeManager.getInstance().addListener(localNodeListener);
        }
    }

    private final Map<ListenerPackage, PackageListenerTask> listenerTasks = new ConcurrentHashMap<ListenerPackage, PackageListenerTask>();

    // 根据package获取对应的Task
    private PackageListenerTask getListenerTask(ListenerPackage pkg) {
        // Holding the map's lock makes the lookup and insert one step, so concurrent dispatches
        // for the same package share a single task instead of each creating one.
        synchronized (listenerTasks) {
            PackageListenerTask task = listenerTasks.get(pkg);
            if (task == null) {
                // Tasks are bound to listenerHandler, so this must not run before onCreate has
                // created it.
                task = new PackageListenerTask(listenerHandler, pkg);
                listenerTasks.put(pkg, task);
            }
            return task;
        }
    }

    /**
     *
     * queryIntentServices查出的service 和 wearServices取得的service取并集，包括正在listening的(在wearServices的都是正在listening的)
     *
     */
    public Set<ListenerPackage> getAllListeningPackages() {
        // Every package declaring a service for the BIND_LISTENER action is resolved. A package
        // that fails to resolve is logged and skipped rather than aborting the whole query.
        PackageManager pm = getPackageManager();
        List<ResolveInfo> info = pm.queryIntentServices(new Intent("com.baidu.wear.bws.BIND_LISTENER"),
                PackageManager.GET_SERVICES);

        // A set is used so a package found both by the query and among live WearServices is
        // counted once, going by ListenerPackage equality.
        Set<ListenerPackage> packages = new HashSet<ListenerPackage>();
        for (ResolveInfo r : info) {
            ServiceInfo si = r.serviceInfo;
            try {
                packages.add(ListenerPackageResolver.resolve(this, si.packageName));
            } catch (NameNotFoundException e) {
                WearLog.warn(tag, "service pacakge name not found!");
            }
        }

        for (Entry<ListenerPackage, WeakReference<WearService>> e : wearServices.entrySet()) { // 只加入仍然存活的service
            if (e.getValue().get() != null) {
                packages.add(e.getKey());
            }
        }

        WearLog.info(tag, "getAllListeningPackages: count = " + packages.size());
        return packages;
    }

    /**
     * Dispatches a listener event to the package listener task for that
     * package.
     *
     * @param pkg The package for which to deliver the event.
     * @param event The event to deliver.
     */
    public void dispatchEvent(ListenerPackage pkg, WearEvent event) {
        // The event is added to the task before the message (what = 1, obj = task) is sent, so the
        // event is already queued when the handler receives the message.
        PackageListenerTask task = getListenerTask(pkg);
        task.addEvent(event);

        Message newMsg = listenerHandler.obtainMessage(1);
        newMsg.obj = task;
        newMsg.sendToTarget();

        //分发到本地的WearService
        WeakReference<WearService> serviceRef = wearServices.get(pkg);
        if (serviceRef != null) {
            WearService wearService = serviceRef.get();
            if (wearService != null) {
                wearService.addEvent(event);

                Message newMsg2 = localListenerHandler.obtainMessage(1);
                newMsg2.obj = wearService;
                newMsg2.sendToTarget();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        WearLog.info(tag, "onStartCommand() intent = " + intent);
        // START_STICKY asks the system to recreate the service after it is killed, without
        // redelivering the intent.
        return START_STICKY;
    }

    private NodeListener localNodeListener;

    @Override
    public void onDestroy() {
        super.onDestroy();
        WearLog.info(tag, "onDestroy()");

        // Unregistering from the service registry comes first, before the handler threads are
        // stopped.
        ServiceHelper.getServiceRegistry().unregister(this);

        listenerHandler.quit();
        localListenerHandler.getLooper().quit();

        // Each task created during the service's life is released with this service, including
        // tasks for packages whose events are finished.
        for (PackageListenerTask task : listenerTasks.values()) {
            task.release(this);
        }

        nodeListener = null;
        NodeMonitor.getInstance().setListener(null);

        packageListener = null;
        PackageMonitor.getInstance().setListener(null);

        // remove listeners.
        synchronized (NodeManager.getInstance().lock) {
            // The local node listener is removed and cleared while NodeManager's lock is held.
            NodeManager.getInstance().removeListener(localNodeListener);
            localNodeListener = null;
        }
    }

    private ListenerHandler listenerHandler;
    private LocalListenerHandler localListenerHandler;

    @Override
    public IBinder onBind(Intent intent) {
        WearLog.info(tag, "onBind()");
        // Binding is refused, with null returned, below API 18 or for any action other than
        // ACTION_BIND_SERVICE.
        if (Build.VERSION.SDK_INT < 18 || !"com.baidu.wear.bws.ACTION_BIND_SERVICE".equals(intent.getAction())) {
            WearLog.verbose(tag, "bind fail. API level = " + Build.VERSION.SDK_INT + ", action = "
                    + intent.getAction());
            return null;
        }

        // Every accepted bind builds a new ServiceBroker around this service and returns its
        // binder.
        return new ServiceBroker(this, this).asBinder();
    }
}
