/*
 * Keeps NotificationCollectorService connected. On creation, it looks for the collector's
 * component among the running services. If the collector is not found, it disables and re-enables
 * that component so the system binds it again. START_STICKY asks the system to recreate this
 * service after it is killed, which runs the check in onCreate again, and binding is refused by
 * returning null.
 */
package com.baidu.wear.common.stream;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import java.util.Iterator;
import java.util.List;

public class NotificationCollectorMonitorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        checkServiceRunning();
    }

    @Override
    public int onStartCommand(Intent intent, int i, int j) {
        return START_STICKY;
    }

    /**
     * Asks for up to Integer.MAX_VALUE entries so the list is not truncated before the collector
     * appears; the loop stops at the first ComponentName match.
     */
    private void checkServiceRunning() {
        ComponentName componentname = new ComponentName(this,
                NotificationCollectorService.class);

        ActivityManager activitymanager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        boolean running = false;
        List<ActivityManager.RunningServiceInfo> list = activitymanager
                .getRunningServices(2147483647);
        Iterator<ActivityManager.RunningServiceInfo> iterator = list.iterator();

        while (true) {
            if (!iterator.hasNext())
                break;

            ActivityManager.RunningServiceInfo runningserviceinfo = (ActivityManager.RunningServiceInfo) iterator
                    .next();
            if (!runningserviceinfo.service.equals(componentname))
                continue;
            running = true;
            break;
        }

        if (!running)
            toggleComponentEnabled();
    }

    // Disabling and re-enabling this component makes the system rebind the collector.
    private void toggleComponentEnabled() {
        // The collector is the component toggled, so that the system binds it again.
        ComponentName componentname = new ComponentName(this, NotificationCollectorService.class);
        PackageManager packagemanager = getPackageManager();
        // Both calls pass DONT_KILL_APP so the app process survives, and the disable-then-enable
        // order leaves the collector enabled afterwards.
        packagemanager.setComponentEnabledSetting(componentname,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        packagemanager.setComponentEnabledSetting(componentname,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
}
