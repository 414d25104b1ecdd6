/*
 * Base for a client that binds to a remote broker through the shared ConnectionSupervisor and then
 * asks that broker for the real service interface. connect sets state 2, which binds;
 * BindingConnection stores the broker and posts a task that reports success to the progress
 * listener. getRemoteService then calls the broker with an InitCallback, and its reply is posted
 * as a ConnectTask that checks the binder's descriptor, builds the interface through
 * createServiceInterface and moves the state from 2 to 3. Every event reaches ClientHandler on the
 * given looper tagged with connectionCounter, and messages whose tag no longer matches are treated
 * as stale.
 */
package org.norreria.wear.ows.common.binding;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.norreria.wear.ows.ApiClient;
import org.norreria.wear.ows.common.ConnectionResult;
import org.norreria.wear.ows.common.Scope;
import org.norreria.wear.ows.common.api.Client;
import org.norreria.wear.ows.entity.OwsLogger;
import org.norreria.wear.ows.entity.Preconditions;
import org.norreria.wear.ows.internal.OwsCallbacks;
import org.norreria.wear.ows.internal.OwsServiceBroker;

public abstract class ServiceClient<T extends IInterface> implements Client, ClientEvents.Callbacks {
  private final Context context;
  final Handler handler;
  private final Looper looper;
  /**
   * Passed to the broker by getRemoteService with each service request.
   */
  private final int minApkVersion;
  private final ConnectionSupervisor supervisor;
  private final ClientSettings clientSettings;
  private OwsServiceBroker remoteService;
  private final ApiClient.ConnectionCallbacks connectionCallbacks;
  private final ApiClient.OnConnectionFailedListener connectionFailedListener;
  private T service;
  // 1 = disconnected, 2 = connecting, 3 = connected, 4 = suspended
  private int state = 1;
  private final Object stateLock = new Object();
  private ApiClient.ConnectionProgressListener connectedListener;
  private ServiceClient<T>.BindingConnection serviceConnection;
  /**
   * Generation number: disconnect, and a connect that finds an old binding, each increment it, and
   * every posted message carries the value current when it was sent in arg1, so ClientHandler can
   * recognise replies from an earlier attempt.
   */
  protected AtomicInteger connectionCounter = new AtomicInteger(0);
  /**
   * Holders still waiting for delivery; disconnect clears their listeners and empties the list,
   * and finish removes a single holder.
   */
  private final List<ListenerHolder<?>> listenerTasks = new ArrayList();

  protected ServiceClient(Context context, Looper looper, ConnectionSupervisor supervisor,
                          int apkVersion, ApiClient.ConnectionCallbacks connectionCallbacks,
                          ApiClient.OnConnectionFailedListener connectionFailedListener, ClientSettings clientSettings) {
    this.context = Preconditions.checkNotNull(context, "Context must not be null");
    this.looper = Preconditions.checkNotNull(looper, "Looper must not be null");
    this.supervisor = Preconditions.checkNotNull(supervisor, "Supervisor must not be null");
    this.handler = new ClientHandler(looper);
    this.minApkVersion = 5077000;
    this.clientSettings = Preconditions.checkNotNull(clientSettings);
    this.connectionCallbacks = connectionCallbacks;
    this.connectionFailedListener = connectionFailedListener;
  }

  protected ServiceClient(Context context, Looper looper, ApiClient.ConnectionCallbacks connectionCallbacks,
                          ApiClient.OnConnectionFailedListener connectionFailedListener, ClientSettings clientSettings) {
    // Uses the process-wide supervisor, so clients with the same start action share one binding.
    this(context, looper,
            ConnectionSupervisor.getInstance(context), 14, connectionCallbacks,
            connectionFailedListener, clientSettings);
  }

  /**
   * The check and the change both happen under stateLock, so no other thread can change the state
   * in between; ConnectTask uses 2 to 3 so that a client disconnected meanwhile is not marked
   * connected.
   */
  private boolean compareAndSetState(int expectedState, int newState, T service) {
    synchronized(this.stateLock) {
      boolean changed;
      if(this.state != expectedState) {
        changed = false;
      } else {
        this.setState(newState, service);
        changed = true;
      }

      return changed;
    }
  }

  private void setState(int state, T service) {
    // Ties the two arguments together: state 3 needs a non-null service and any other state needs
    // null, so setState(3, null) or setState(1, svc) fails the check.
    Preconditions.checkState(state == 3 == (service != null));
    synchronized(this.stateLock) {
      this.state = state;
      this.service = service;
      this.onConnectedLocked(state, service);
      // These side effects run while stateLock is held: 1 unbinds, 2 binds, 3 runs the
      // onAfterConnected hook, and 4 only records the state.
      switch(state) {
        case 1:
          this.stopConnect();
          break;
        case 2:
          this.startConnect();
          break;
        case 3:
          this.onAfterConnected();
      }

    }
  }

  private void startConnect() {
    // A binding left over from an earlier connect is unbound first and the counter is incremented,
    // so messages still queued for it turn stale.
    if(this.serviceConnection != null) {
      OwsLogger.error("OwsClient", "Calling connect() while still connected, missing disconnect().");
      this.supervisor.unbindService(this.getStartServiceAction(), this.serviceConnection, this.getCallingPackage());
      this.connectionCounter.incrementAndGet();
    }

    this.serviceConnection = new ServiceClient.BindingConnection(this.connectionCounter.get());
    if(!this.supervisor.bindService(this.getStartServiceAction(), this.serviceConnection, this.getCallingPackage())) {
      OwsLogger.error("OwsClient", "unable to connect to service: " + this.getStartServiceAction());
      // On a failed bind, message 3 carries the current counter and error code 9, which the
      // handler turns into a ConnectionResult for the progress listener and onConnectionFailed.
      this.handler.sendMessage(this.handler.obtainMessage(3, this.connectionCounter.get(), 9));
    }

  }

  private void stopConnect() {
    if(this.serviceConnection != null) {
      this.supervisor.unbindService(this.getStartServiceAction(), this.serviceConnection, this.getCallingPackage());
      // Clearing the field lets the next startConnect bind without taking the leftover-connection
      // path.
      this.serviceConnection = null;
    }

  }

  protected abstract T createServiceInterface(IBinder binder);

  @Override
  public void disconnect() {
    // Incremented before anything else, so messages already queued for this connection fail their
    // tasks instead of acting on a closed client.
    this.connectionCounter.incrementAndGet();
    int size;
    synchronized(this.listenerTasks) {
      size = this.listenerTasks.size();

      int i;
      for(i = 0; i < size; ++i) {
        ((ServiceClient.ListenerHolder)this.listenerTasks.get(i)).clearListener();
      }

      this.listenerTasks.clear();
    }

    // State 1 unbinds through stopConnect.
    this.setState(1, null);
  }

  public void onSuspended(int cause) {
    // Posted rather than handled inline, so setState(4) runs on the handler's looper; arg1 ties
    // the suspension to the current generation.
    this.handler.sendMessage(this.handler.obtainMessage(4, this.connectionCounter.get(), cause));
  }

  protected void onPostInitHandler(int resultCode, IBinder binder, Bundle bundle, int callId) {
    // callId is the generation recorded when the request was made, so a reply to a request from
    // before a disconnect or reconnect arrives stale and only fails its task.
    this.handler.sendMessage(this.handler.obtainMessage(1, callId, -1, new ServiceClient.ConnectTask(resultCode, binder, bundle)));
  }

  protected void onConnectedLocked(int state, T service) {
  }

  @Override
  public void getRemoteService(Set<Scope> scopes) {
    try {
      // The InitCallback records the current generation; a DeadObjectException becomes a
      // suspension with cause 1, and other remote errors are only logged.
      this.remoteService.requestService(new ServiceClient.InitCallback(this, this.connectionCounter.get()), this.minApkVersion, this.context.getPackageName());
    } catch (DeadObjectException e) {
      OwsLogger.warn("OwsClient", "service died");
      this.onSuspended(1);
    } catch (RemoteException e) {
      OwsLogger.warnWithThrowable("OwsClient", "Remote exception occurred", e);
    }

  }

  protected void onConnectionFailed(ConnectionResult result) {
  }

  @Override
  public void connect(ApiClient.ConnectionProgressListener listener) {
    // Set before setState(2) starts the bind, so message 3 and FailureNotifier, which call it
    // without a null check, always find a listener.
    this.connectedListener = Preconditions.checkNotNull(listener);
    this.setState(2, (T) null);
  }

  @Override
  public Bundle getConnectionHint() {
    return null;
  }

  protected void sendConnectFailure(int errorCode) {
    // The argument goes into arg1, the field ClientHandler compares with connectionCounter, so the
    // value passed here must be a generation number; BindingConnection passes its connectionId.
    this.handler.sendMessage(this.handler.obtainMessage(6, errorCode, -1, new ServiceClient.FailureNotifier()));
  }

  @Override
  public boolean isConnected() {
    synchronized(this.stateLock) {
      return this.state == 3;
    }
  }

  protected String getCallingPackage() {
    return this.clientSettings.getCallingPackage();
  }

  protected void onSuspendedReason(int reason) {
  }

  public boolean isConnecting() {
    synchronized(this.stateLock) {
      return this.state == 2;
    }
  }

  public final Context getContext() {
    return this.context;
  }

  protected final void checkConnected() {
    if(!this.isConnected()) {
      throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
    }
  }

  /**
   * A suspended client (state 4) throws DeadObjectException, so callers can treat it like a dead
   * remote; any other state except connected throws IllegalStateException through checkConnected.
   */
  public final T getServiceInterface() throws DeadObjectException {
    synchronized(this.stateLock) {
      if(this.state == 4) {
        throw new DeadObjectException();
      } else {
        this.checkConnected();
        Preconditions.checkState(this.service != null, "Client is connected but service is null");
        return this.service;
      }
    }
  }

  protected abstract String getStartServiceAction();

  protected abstract String getServiceDescriptor();

  protected void onAfterConnected() {
  }

  final class ClientHandler extends Handler {
    public ClientHandler(Looper looper) {
      super(looper);
    }

    private void failTask(Message message) {
      ServiceClient.ListenerHolder holder = (ServiceClient.ListenerHolder)message.obj;
      holder.onFailure();
      holder.finish();
    }

    /**
     * Messages 1, 2 and 6 carry a ListenerHolder in obj, while 3 and 4 carry none, so only these
     * codes can be failed or delivered.
     */
    private boolean isTaskMessage(Message message) {
      return message.what == 2 || message.what == 1 || message.what == 6;
    }

    @Override
    public void handleMessage(Message message) {
      // messages from an outdated connection attempt only fail their task
      if(ServiceClient.this.connectionCounter.get() != message.arg1) {
        if(this.isTaskMessage(message)) {
          this.failTask(message);
        }

      } else {
        // For a current message the task is delivered first and the per-code check runs after it;
        // for example a ConnectTask (code 1) moves the state to 3, the check then sees the client
        // is no longer connecting and fails the task, which for a ConnectionTask only clears its
        // listener and removes it from listenerTasks.
        if(this.isTaskMessage(message)) {
          ((ServiceClient.ListenerHolder)message.obj).deliver();
        }

        switch(message.what) {
          case 1:
            OwsLogger.verbose("OwsClient", "MSG_SERVICE_CONNECTING received");
            if(!ServiceClient.this.isConnecting()) {
              this.failTask(message);
            }
            break;
          case 2:
            OwsLogger.verbose("OwsClient", "MSG_SERVICE_CONNECT_COMPLETED received");
            if(!ServiceClient.this.isConnected()) {
              this.failTask(message);
            }
            break;
          case 3:
            // arg2 holds the error code that startConnect put in the message.
            ConnectionResult connectionResult = new ConnectionResult(message.arg2, (PendingIntent)null);
            OwsLogger.verbose("OwsClient", "MSG_SERVICE_BINDING received");
            ServiceClient.this.connectedListener.onConnectionResult(connectionResult);
            ServiceClient.this.onConnectionFailed(connectionResult);
            break;
          case 4:
            OwsLogger.verbose("OwsClient", "MSG_SERVICE_SUSPENDED received");
            // State 4 is set with no side effect, callbacks and the hook get the cause, and then
            // the compare-and-set from 4 to 1 disconnects and unbinds, unless a callback changed
            // the state in the meantime.
            ServiceClient.this.setState(4, (T) null);
            if(ServiceClient.this.connectionCallbacks != null) {
              ServiceClient.this.connectionCallbacks.onConnectionSuspended(message.arg2);
            }

            ServiceClient.this.onSuspendedReason(message.arg2);
            ServiceClient.this.compareAndSetState(4, 1, (T) null);
            break;
          case 6:
            OwsLogger.verbose("OwsClient", "MSG_SERVICE_CONNECT_SUCESS received");
            if(!ServiceClient.this.isConnecting()) {
              this.failTask(message);
            }
        }

      }
    }
  }

  protected abstract class ListenerHolder<TListener> {
    private TListener listener;
    private boolean notified;

    public ListenerHolder(TListener listener) {
      this.listener = listener;
      this.notified = false;
    }

    protected abstract void onFailure();

    protected abstract void notifyListener(TListener listener);

    /**
     * Calls notifyListener once with the held listener, or onFailure if the listener was cleared;
     * a RuntimeException from the listener calls onFailure and is rethrown without finish. After a
     * normal delivery the holder is marked notified and finished, so a second deliver logs a
     * warning and takes the onFailure path.
     */
    public void deliver() {
      synchronized(this) {
        if(this.notified) {
          OwsLogger.warn("OwsClient", "Callback proxy " + this + " being reused. This is not safe.");
        }
      }

      if(this.listener != null) {
        try {
          this.notifyListener(this.listener);
        } catch (RuntimeException e) {
          this.onFailure();
          throw e;
        }
      } else {
        this.onFailure();
      }

      synchronized(this) {
        this.notified = true;
      }

      this.finish();
    }

    /**
     * Clears the listener and removes this holder from listenerTasks under that list's lock.
     */
    public void finish() {
      this.clearListener();
      synchronized(ServiceClient.this.listenerTasks) {
        ServiceClient.this.listenerTasks.remove(this);
      }
    }

    public void clearListener() {
      synchronized(this) {
        this.listener = null;
      }
    }
  }

  /**
   * Posted with result code 0 once the supervisor's binding connects, so its tryConnect is the
   * branch taken and tells the progress listener RESULT_SUCCESS.
   */
  protected final class FailureNotifier extends ConnectionTask {
    public FailureNotifier() {
      super(0, null);
    }

    @Override
    protected void onResult(ConnectionResult result) {
      ServiceClient.this.connectedListener.onConnectionResult(result);
      ServiceClient.this.onConnectionFailed(result);
    }

    @Override
    protected boolean tryConnect() {
      ServiceClient.this.connectedListener.onConnectionResult(ConnectionResult.RESULT_SUCCESS);
      return true;
    }
  }

  /**
   * Carries the broker's reply code, binder and extras from InitCallback to the handler thread.
   */
  protected final class ConnectTask extends ConnectionTask {
    public final IBinder binder;

    public ConnectTask(int resultCode, IBinder binder, Bundle extras) {
      super(resultCode, extras);
      this.binder = binder;
    }

    @Override
    protected void onResult(ConnectionResult result) {
      if(ServiceClient.this.connectionFailedListener != null) {
        ServiceClient.this.connectionFailedListener.onConnectionFailed(result);
      }

      ServiceClient.this.onConnectionFailed(result);
    }

    @Override
    protected boolean tryConnect() {
      try {
        String descriptor = this.binder.getInterfaceDescriptor();
        // A binder whose descriptor differs from getServiceDescriptor is rejected, which
        // notifyListener turns into state 1 and error 8.
        if(!ServiceClient.this.getServiceDescriptor().equals(descriptor)) {
          OwsLogger.error("OwsClient", "service descriptor mismathch");
          return false;
        } else {
          T service = ServiceClient.this.createServiceInterface(this.binder);
          if(service != null) {
            // Fails if the state left 2 while the reply was queued, for example after disconnect;
            // onConnected is then not called.
            if(!ServiceClient.this.compareAndSetState(2, 3, service)) {
              return false;
            } else {
              if(ServiceClient.this.connectionCallbacks != null) {
                ServiceClient.this.connectionCallbacks.onConnected(ServiceClient.this.getConnectionHint());
              }

              return true;
            }
          } else {
            return false;
          }
        }
      } catch (RemoteException e) {
        OwsLogger.warn("OwsClient", "service probably died");
        return false;
      }
    }
  }

  /**
   * The listener is always Boolean true, so a delivered task takes the resultCode branch: code 0
   * tries to connect, 10 disconnects and throws, and any other code disconnects and reports that
   * code with an optional PendingIntent.
   */
  private abstract class ConnectionTask extends ListenerHolder<Boolean> {
    public final int resultCode;
    public final Bundle extras;

    public ConnectionTask(int resultCode, Bundle extras) {
      super(Boolean.valueOf(true));
      this.resultCode = resultCode;
      this.extras = extras;
    }

    @Override
    protected void onFailure() {
    }

    @Override
    protected void notifyListener(Boolean success) {
      PendingIntent pendingIntent = null;
      if(success == null) {
        ServiceClient.this.setState(1, (T) null);
      } else {
        switch(this.resultCode) {
          case 0:
            if(!this.tryConnect()) {
              ServiceClient.this.setState(1, (T) null);
              // A failed tryConnect resets to state 1 and reports ConnectionResult 8.
              this.onResult(new ConnectionResult(8, (PendingIntent)null));
            }
            break;
          case 10:
            ServiceClient.this.setState(1, (T) null);
            throw new IllegalStateException("A fatal developer error has occurred. Check the logs for further information.");
          default:
            ServiceClient.this.setState(1, (T) null);
            if(this.extras != null) {
              // The broker may attach a PendingIntent under the key "pendingIntent"; without
              // extras it stays null.
              pendingIntent = (PendingIntent)this.extras.getParcelable("pendingIntent");
            }

            this.onResult(new ConnectionResult(this.resultCode, pendingIntent));
        }
      }

    }

    protected abstract void onResult(ConnectionResult result);

    protected abstract boolean tryConnect();
  }

  /**
   * One-shot reply channel: the client is cleared after the first callback, so a second call finds
   * it null and fails the not-null check.
   */
  public static final class InitCallback extends OwsCallbacks.Stub {
    private ServiceClient client;
    private final int callId;

    public InitCallback(ServiceClient serviceClient, int id) {
      this.client = serviceClient;
      this.callId = id;
    }

    @Override
    public void onCallbackReceived(int code, IBinder binder, Bundle bundle) throws RemoteException {
      Preconditions.checkNotNull(this.client, "onPostInitComplete can be called only once per call to getServiceFromBroker");
      this.client.onPostInitHandler(code, binder, bundle, this.callId);
      this.client = null;
    }
  }

  /**
   * Tagged with the generation current when it was created, so every event it posts carries that
   * value in arg1.
   */
  final class BindingConnection implements ServiceConnection {
    private final int connectionId;

    public BindingConnection(int GenerationId) {
      this.connectionId = GenerationId;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
      Preconditions.checkNotNull(binder, "Need a valid IBinder");
      // Keeps the broker proxy for getRemoteService, then posts message 6 tagged with this
      // connection's generation.
      ServiceClient.this.remoteService = OwsServiceBroker.Stub.asInterface(binder);
      ServiceClient.this.sendConnectFailure(this.connectionId);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // Posts a suspension (4) with cause 1; if this binding is from an older generation, the
      // handler ignores it.
      ServiceClient.this.handler.sendMessage(ServiceClient.this.handler.obtainMessage(4, this.connectionId, 1));
    }
  }
}
