/*
 * Shares one Android service binding among all the ServiceConnection callbacks that ask for the
 * same action. Each action maps to a ConnectionRecord holding its callbacks, the bind result and
 * the last binder. The record's ConnectionRelay is the one connection given to
 * Context.bindService, and it passes each event on to every callback. bindService adds a callback
 * and then binds, replays the cached binder or rebinds; unbindService removes one and, once none
 * remain, posts a delayed message whose handleMessage unbinds and drops the record if it is still
 * unused. The map and all record state are guarded by the connections map's monitor.
 */
package org.norreria.wear.ows.common.binding;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.norreria.wear.ows.entity.Preconditions;

public final class ConnectionSupervisorImpl extends ConnectionSupervisor implements Handler.Callback {
  private final Context context;
  /**
   * Keyed by ServiceAction, whose equals compares the action string and component, so two
   * ServiceAction objects built from the same string find the same record.
   */
  private final Map<ServiceAction, ConnectionRecord> connections = new HashMap();
  private final Handler handler;

  protected ConnectionSupervisorImpl(Context context) {
    this.context = context;
    // The handler runs handleMessage on the main looper, so delayed unbinds always happen on the
    // main thread.
    this.handler = new Handler(this.context.getMainLooper(), this);
  }

  private boolean bindInternal(ServiceAction serviceAction, ServiceConnection connection, String callingPackage) {
    Preconditions.checkNotNull(connection, "ServiceConnection must not be null");
    synchronized(this.connections) {
      ConnectionRecord record = (ConnectionRecord)this.connections.get(serviceAction);
      if(record == null) {
        record = new ConnectionRecord(serviceAction);
        record.addCallback(connection);
        Intent intent = serviceAction.toIntent();
        // The record is stored even if bindService returns false; a later bind of the same action
        // then joins it and gets the same false result back, unless the record is in state 2 and
        // is bound again.
        record.setBound(this.context.bindService(intent, record.getRelay(), 129));
        this.connections.put(serviceAction, record);
      } else {
        // cancel a pending delayed unbind, the record is in use again
        this.handler.removeMessages(0, record);
        // A ServiceConnection may be registered only once per action; binding the same object a
        // second time throws before it is added.
        if(record.hasCallback(connection)) {
          throw new IllegalStateException("Trying to bind a OwsServiceConnection that was already connected before.  startServiceAction=" + serviceAction);
        }

        record.addCallback(connection);
        // State 0 means the bind is still pending, so the new callback waits for the relay's
        // onServiceConnected; 1 means connected, so the cached name and binder are handed over at
        // once; 2 means the service disconnected, so the action is bound again through the same
        // relay.
        switch(record.getConnectionState()) {
          case 1:
            connection.onServiceConnected(record.getComponentName(), record.getBinder());
            break;
          case 2:
            Intent intent = serviceAction.toIntent();
            record.setBound(this.context.bindService(intent, record.getRelay(), 129));
            break;
        }
      }

      // For a record that already existed, this is the result of the most recent bindService call
      // made for it, not of a new bind.
      return record.isBound();
    }
  }

  private void unbindInternal(ServiceAction serviceAction, ServiceConnection connection, String callingPackage) {
    Preconditions.checkNotNull(connection, "ServiceConnection must not be null");
    synchronized(this.connections) {
      ConnectionRecord connectionRecord = (ConnectionRecord)this.connections.get(serviceAction);
      // Unbinding an unknown action, or a callback not registered for it, throws
      // IllegalStateException instead of being ignored.
      if(connectionRecord == null) {
        throw new IllegalStateException("Nonexistent connection status for service action: " + serviceAction);
      } else if(!connectionRecord.hasCallback(connection)) {
        throw new IllegalStateException("Trying to unbind a OwsServiceConnection  that was not bound before.  startServiceAction=" + serviceAction);
      } else {
        connectionRecord.removeCallback(connection);
        // Example: with two callbacks bound, the first unbind leaves one and schedules nothing;
        // the second empties the set and queues message 0 for 5000 ms, and a bind inside that
        // window removes the message and reuses the live binding.
        if(connectionRecord.hasNoCallbacks()) {
          // unbind later, so a quick rebind can reuse the connection
          Message message = this.handler.obtainMessage(0, connectionRecord);
          this.handler.sendMessageDelayed(message, 5000L);
        }

      }
    }
  }

  @Override
  public boolean bindService(String startServiceAction, ServiceConnection connection, String callingPackage) {
    return this.bindInternal(new ServiceAction(startServiceAction), connection, callingPackage);
  }

  @Override
  public void unbindService(String startAction, ServiceConnection connection, String callingPackage) {
    this.unbindInternal(new ServiceAction(startAction), connection, callingPackage);
  }

  @Override
  public boolean handleMessage(Message message) {
    boolean handled = false;
    switch(message.what) {
      case 0:
        ConnectionRecord connectionRecord = (ConnectionRecord)message.obj;
        synchronized(this.connections) {
          // Rechecked under the lock because a callback may have been added after the message was
          // queued; only a record that is still empty is unbound and removed from the map.
          if(connectionRecord.hasNoCallbacks()) {
            this.context.unbindService(connectionRecord.getRelay());
            this.connections.remove(connectionRecord.getServiceAction());
          }

          handled = true;
          // Only message 0 is reported as handled; every other code returns false.
          return handled;
        }
      default:
        return handled;
    }
  }

  /**
   * Binding state for one action: connectionState is 0 before the first connect, 1 while connected
   * and 2 after a disconnect. The supervisor and the relay read and write these fields only under
   * the connections monitor.
   */
  private final class ConnectionRecord {
    private boolean bound;
    private final ServiceAction serviceAction;
    private final ConnectionRelay relay;
    private final HashSet<ServiceConnection> callbacks;
    private int connectionState;
    private IBinder binder;
    private ComponentName componentName;

    public ConnectionRecord(ServiceAction serviceAction) {
      this.serviceAction = serviceAction;
      this.relay = new ConnectionRelay();
      this.callbacks = new HashSet();
      this.connectionState = 0;
    }

    public ConnectionRelay getRelay() {
      return this.relay;
    }

    public void addCallback(ServiceConnection connection) {
      this.callbacks.add(connection);
    }

    public void setBound(boolean bound) {
      this.bound = bound;
    }

    public ServiceAction getServiceAction() {
      return this.serviceAction;
    }

    public void removeCallback(ServiceConnection connection) {
      this.callbacks.remove(connection);
    }

    public boolean isBound() {
      return this.bound;
    }

    public boolean hasCallback(ServiceConnection connection) {
      return this.callbacks.contains(connection);
    }

    public int getConnectionState() {
      return this.connectionState;
    }

    /**
     * The single ServiceConnection bound for the record; the system's callbacks arrive here and
     * are copied to every registered callback.
     */
    public class ConnectionRelay implements ServiceConnection {
      @Override
      public void onServiceConnected(ComponentName name, IBinder binder) {
        synchronized(ConnectionSupervisorImpl.this.connections) {
          ConnectionRecord.this.binder = binder;
          ConnectionRecord.this.componentName = name;
          // Iterates over a copy, so a callback that binds or unbinds on this thread while being
          // notified changes the live set without breaking the loop.
          Iterator connectionCallback = new HashSet<ServiceConnection>(ConnectionRecord.this.callbacks).iterator();

          while(connectionCallback.hasNext()) {
            ServiceConnection conn = (ServiceConnection)connectionCallback.next();
            conn.onServiceConnected(name, binder);
          }

          // Set only after every callback has run; a bind waiting on the lock in another thread
          // then sees state 1 and gets the cached binder.
          ConnectionRecord.this.connectionState = 1;
        }
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
        synchronized(ConnectionSupervisorImpl.this.connections) {
          ConnectionRecord.this.binder = null;
          ConnectionRecord.this.componentName = name;
          Iterator connectionCallback = new HashSet<ServiceConnection>(ConnectionRecord.this.callbacks).iterator();

          while(connectionCallback.hasNext()) {
            ServiceConnection conn = (ServiceConnection)connectionCallback.next();
            conn.onServiceDisconnected(name);
          }

          // State 2 makes the next bindService for this action call Context.bindService again.
          ConnectionRecord.this.connectionState = 2;
        }
      }
    }

    public boolean hasNoCallbacks() {
      return this.callbacks.isEmpty();
    }

    public IBinder getBinder() {
      return this.binder;
    }

    public ComponentName getComponentName() {
      return this.componentName;
    }
  }

  /**
   * Map key for a binding; the constructor rejects an empty action through checkNotEmpty and
   * leaves component null.
   */
  private static final class ServiceAction {
    private final String action;
    private final ComponentName component;

    public ServiceAction(String action) {
      this.action = Preconditions.checkNotEmpty(action);
      this.component = null;
    }

    public Intent toIntent() {
      // component is always null from the only constructor, so the intent is always the action
      // restricted to package org.norreria.wear.ows.
      return this.action != null?(new Intent(this.action)).setPackage("org.norreria.wear.ows"):(new Intent()).setComponent(this.component);
    }

    @Override
    public boolean equals(Object o) {
      if(this == o) {
        return true;
      } else if(!(o instanceof ConnectionSupervisorImpl.ServiceAction)) {
        return false;
      } else {
        ConnectionSupervisorImpl.ServiceAction other = (ConnectionSupervisorImpl.ServiceAction)o;
        return Preconditions.equal(this.action, other.action) && Preconditions.equal(this.component, other.component);
      }
    }

    @Override
    public int hashCode() {
      // Hashes the same two fields that equals compares, so HashMap lookups agree with equals.
      return Arrays.hashCode(new Object[]{this.action, this.component});
    }

    @Override
    public String toString() {
      // With action always set by the constructor, this returns the action string, which the
      // exception messages above include.
      return this.action == null?this.component.flattenToString():this.action;
    }
  }
}
