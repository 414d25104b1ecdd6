/*
 * Keeps one process-wide supervisor that shares service bindings by action string. getInstance
 * builds the single ConnectionSupervisorImpl on its first call, under a lock, from the application
 * context rather than the caller's context. Later calls return that same instance.
 */
package org.norreria.wear.ows.common.binding;

import android.content.Context;
import android.content.ServiceConnection;

public abstract class ConnectionSupervisor {
  private static final Object instanceLock = new Object();
  private static ConnectionSupervisor instance;

  public static ConnectionSupervisor getInstance(Context context) {
    synchronized(instanceLock) {
      if(instance == null) {
        instance = new ConnectionSupervisorImpl(context.getApplicationContext());
      }
    }

    return instance;
  }

  public abstract boolean bindService(String startServiceAction, ServiceConnection connection, String callingPackage);

  public abstract void unbindService(String startAction, ServiceConnection connection, String callingPackage);
}
