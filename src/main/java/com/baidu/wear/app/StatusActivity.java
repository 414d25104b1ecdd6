/*
 * Runs the phone-side screen for a paired watch. It connects a wearable API client and shows a
 * welcome fragment or a home fragment depending on whether a device name is saved. It also keeps a
 * three-level connection state in step with the home fragment. Connection facts arrive from three
 * places: stored preferences read in onResume, the configuration query in checkConnectionState,
 * and the node listener's peer callbacks. All three feed desiredConnect and connected, which
 * refreshConnectionState persists and updateToggleMenuItem turns into connectionState. Enabling
 * the connection posts a handler message that acts as a 15-second timeout and shows a failure
 * dialog unless a peer connects first. The static helpers share one preferences file assigned in
 * onCreate, so before that they write nothing and isConnected reports false.
 */
package com.baidu.wear.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.baidu.wear.app.appstore.AppStoreHelper;
import com.baidu.wear.app.ui.home.HomeFragment;
import com.baidu.wear.app.ui.home.WelcomeFragment;
import com.baidu.wear.app.ui.voiceaction.DevicePrefs;
import com.baidu.wear.app.ui.voiceaction.DevicePrefsManager;
import com.baidu.wear.app.update.OwsUpdatePopup;
import com.baidu.wear.app.watchface.WatchFacePreviewFragment;
import com.baidu.wear.app.mute.MuteAppManager;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.common.statusbar.SyncStatusBar;
import com.baidu.wear.common.util.Logger;
import com.baidu.wear.ows.UpdateDownloader;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.norreria.wear.ows.ApiClient;
import org.norreria.wear.ows.Node;
import org.norreria.wear.ows.NodeApi;
import org.norreria.wear.ows.Wearable;
import org.norreria.wear.ows.common.ConnectionResult;
import org.norreria.wear.ows.common.ResultCallback;
import org.norreria.wear.ows.common.Status;
import org.norreria.wear.ows.connection.ConnectionApi;
import org.norreria.wear.ows.internal.ConnectionConfiguration;

public class StatusActivity extends Activity implements DevicePrefsManager.DevicePrefsListener {

    /**
     * Built in onCreate and disconnected in onDestroy; every wearable API call in this class is
     * made through it.
     */
    private ApiClient apiClient = null;

    private MenuItem connectMenuItem;

    /**
     * 0 when the user has switched the connection off, 1 when a connection is wanted but absent,
     * and 2 when connected; recomputed in updateToggleMenuItem and handed to the home fragment.
     */
    private int connectionState = 0;
    /**
     * The user's on/off choice, flipped by toggleConnection and stored under "desired_connect".
     */
    private boolean desiredConnect = false;
    /**
     * Last known link state, written both on the UI thread and from API callbacks; stored under
     * "is_connected".
     */
    private boolean connected = false;

    /**
     * Read from preferences on each resume; null means no watch has been chosen, which selects the
     * welcome fragment.
     */
    private String selectedDeviceName;

    private DevicePrefs devicePrefs;

    /**
     * Set by onPeerConnected or by the background lookup in fetchConnectedPeer, and cleared on
     * disconnect while holding the activity's monitor.
     */
    private Node peer;

    /**
     * Counts peer disconnects, so a node lookup started before a disconnect does not set the peer.
     */
    private int peerDisconnects;

    /**
     * Static so the static save and query helpers can reach the "device" file; stays null until
     * the first onCreate.
     */
    private static SharedPreferences prefs;

    private DevicePrefsManager voiceActionManager;

    /**
     * Non-null only while the guide is on screen; it is reset to null on dismissal so that
     * showConnGuide can build a fresh one.
     */
    private PopupWindow connGuidePopup;

    /**
     * Guards writes of the stored connected state.
     */
    public static Object stateLock = new Object();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);

        prefs = getSharedPreferences("device", MODE_PRIVATE);

        // Build and connect the wearable API client.
        apiClient = new ApiClient.Builder(this)
                .addConnectionCallbacks(new ApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        Logger.logVerbose("StatusActivity", "onConnected: " + bundle);
                        // The peer listener is registered only once the client has connected, and
                        // onDestroy removes it again.
                        Wearable.NodeApi.addListener(apiClient, peerListener);
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        Logger.logWarning("StatusActivity", "onConnectionSuspended: " + cause);
                    }
                })
                .addOnConnectionFailedListener(new ApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        Logger.logError("StatusActivity", "onConnectionFailed: " + result);
                    }
                })
                .addApi(Wearable.API)
                .build();
        apiClient.connect();
        // The action bar is hidden only on a fresh creation, not when the activity is restored
        // from saved state.
        if (savedInstanceState == null && getActionBar() != null) {
            getActionBar().hide();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.logDebug("StatusActivity", "onStart()");
        // When the update component is not ready, every stored device key is wiped. Because
        // onStart runs before onResume, onResume then finds no device name and shows the welcome
        // fragment, and desired_connect falls back to its default of true.
        if (!UpdateDownloader.isReady(getApplicationContext())) {
            prefs.edit().clear().commit();
        }
        loadDevicePrefs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (apiClient != null && !apiClient.isConnected() && !apiClient.isConnecting()) {
            apiClient.connect();
        }

        // State is reread from storage on every resume, so changes made through the static helpers
        // while the activity was in the background take effect here.
        selectedDeviceName = prefs.getString("selected_device_name", null);
        desiredConnect = prefs.getBoolean("desired_connect", true);
        connected = prefs.getBoolean("is_connected", false);
        Logger.logDebug("StatusActivity", "onResume mCurrentDevice:" + selectedDeviceName);
        if (selectedDeviceName == null) {
            showFragment(new WelcomeFragment(), false, "StatusActivity.welcome");
        } else if (getCurrentFragment() == null
                || getCurrentFragment() instanceof WelcomeFragment) {
            showFragment(new HomeFragment(), false, "StatusActivity.homelist");
        }

        StatService.onResume(this);

        // Registered here and removed in onPause, so onDevicePrefsChanged is delivered only while
        // the activity is in the foreground.
        voiceActionManager = DevicePrefsManager.getInstance(this);
        voiceActionManager.addListener(this);

        // Runs after the saved device name is loaded, because the configuration query compares
        // against it.
        checkConnectionState();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.logDebug("StatusActivity", "hasFocus:" + hasFocus);
        if (hasFocus) {
            OwsUpdatePopup.getInstanceWithActivity(this).checkInstalled();
            // The guide appears only while the home fragment is current and this flag still holds
            // its default of true. The guide's button stores false, so after one tap the guide is
            // never shown again. Repeated focus changes do not stack popups, because showConnGuide
            // builds one only when none exists.
            boolean connGuideFirst = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext())
                    .getBoolean("home_bluetooth_conn", true);
            Logger.logDebug("StatusActivity", "connGuideFirst:" + connGuideFirst);
            if (getCurrentFragment() instanceof HomeFragment) {
                if (connGuideFirst) {
                    showConnGuide();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        OwsUpdatePopup.getInstanceWithActivity(this).dismissPopup();
    }

    @Override
    protected void onPause() {
        voiceActionManager = DevicePrefsManager.getInstance(this);
        voiceActionManager.removeListener(this);
        super.onPause();
        StatService.onPause(this);

        // Dismissed on every pause. Unless its button was tapped, the flag is still true, so the
        // guide comes back the next time the window gains focus on the home fragment.
        if (connGuidePopup != null) {
            connGuidePopup.dismiss();
            connGuidePopup = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Wearable.NodeApi.removeListener(apiClient, peerListener);

        // Dropping a pending timeout message keeps the failure dialog from being shown for an
        // activity that is being destroyed.
        handler.removeMessages(0);

        apiClient.disconnect();
        OwsUpdatePopup.getInstanceWithActivity(this).dismissPopup();
    }

    private Fragment getCurrentFragment() {
        return getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Prefers the manager's cached preferences. If none are cached, it asks the manager to
     * refresh, and devicePrefs stays null until onDevicePrefsChanged or a later call fills it.
     */
    private void loadDevicePrefs() {
        voiceActionManager = DevicePrefsManager.getInstance(this);
        DevicePrefs prefs = voiceActionManager.getDevicePrefs();
        if (prefs != null) {
            devicePrefs = prefs;
        } else {
            voiceActionManager.refreshDevicePrefs();
        }
    }


    /**
     * Lets API callbacks, which may run off the UI thread, refresh the UI safely. It also retries
     * loading device preferences if they are still missing.
     */
    private void updateConnectionUiAsync() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateConnectionUi(false);
                if (devicePrefs == null) {
                    loadDevicePrefs();
                }
            }
        });
    }

    /**
     * Compares fragment classes, not tags, so asking for a HomeFragment while a HomeFragment is
     * shown does nothing. With forward set, the replacement goes on the back stack, so the back
     * key returns to the previous screen.
     */
    public void showFragment(Fragment f, boolean forward, String tag) {
        Fragment cur = getCurrentFragment();
        if (cur != null && cur.getClass().equals(f.getClass())) {
            // same, do nothing
        } else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, f, tag);
            if (forward) {
                ft.addToBackStack(null);
            }
            ft.commit();
        }
    }

    private void updateToggleMenuItem(boolean init) {
        // Example: desiredConnect true with connected false gives state 1; desiredConnect false
        // gives 0 whatever connected is.
        if (!desiredConnect) {
            connectionState = 0;
        } else if (!connected) {
            connectionState = 1;
        } else {
            connectionState = 2;
        }
        // The application-wide ready flag is true only in state 2.
        WearApplication.getInstance().setReady(connectionState == 2);
        if (connectMenuItem != null) {
            MenuItem item = connectMenuItem;
            if (!connected) {
                item.setTitle(R.string.device_connect);
            } else {
                item.setTitle(R.string.device_disconnect);
            }
        }

        Fragment cur = getCurrentFragment();
        // The cast relies on the "StatusActivity.homelist" tag being used only for HomeFragment,
        // as in onResume.
        if (cur != null && "StatusActivity.homelist".equals(cur.getTag())) {
            Logger.logDebug("StatusActivity", "updateToggleConnectionMenuItem updateConnectCheckbox");
            ((HomeFragment) cur).updateConnectState(connectionState, init);
        }
    }

    /**
     * Null until a peer has been learned from the listener or from the node lookup.
     */
    public String getPeerId() {
        return peer != null ? peer.getId() : null;
    }

    public void openSettings() {
        // Starts a mute-app sync to the watch before the settings screen opens.
        syncMuteApps();
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
        StatService.onEvent(this, "010108", "设置");
    }

    public void openMuteApp(String group) {
        Intent muteAppIntent = new Intent(this, MuteAppActivity.class);
        muteAppIntent.putExtra("group", group);
        startActivity(muteAppIntent);
        StatService.onEvent(this, "010101", "管理来自手机的应用通知");
    }

    public void showWatchFacePreview() {
        // The preview needs a peer id; without one, only a toast is shown. The preview goes on the
        // back stack, so back returns to the home screen.
        String peerId = getPeerId();
        if (peerId != null) {
            Logger.logError("battery", "mPeerId:" + peerId);
            WatchFacePreviewFragment f = WatchFacePreviewFragment.newInstance(peerId);
            showFragment(f, true, "watchfacepreviewfragment");
        } else {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.str_home_toast_disconnected),
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Connectivity operations.
     */
    public void toggleConnection() {
        Logger.logDebug("StatusActivity", "toggleConnected");
        StatService.onEvent(this, "010109", "断开/连接按钮");
        // Does nothing unless a device has been selected.
        if (!TextUtils.isEmpty(selectedDeviceName)) {
            // The new choice is stored before the API call, so a later onResume restores it even
            // if the call never reports back.
            desiredConnect = !desiredConnect;
            saveDesiredConnect(desiredConnect);
            if (!desiredConnect) {
                // Turning the connection off cancels any pending timeout, so no failure dialog
                // follows.
                Wearable.ConnectionApi.disableConnection(apiClient, selectedDeviceName);
                handler.removeMessages(0);
            } else {
                String deviceName = selectedDeviceName;
                // Only a failed enable changes state here. A successful one leaves connected
                // alone, and it becomes true only through onPeerConnected.
                Wearable.ConnectionApi.enableConnection(apiClient, deviceName).setResultCallback(
                        new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (!status.isSuccess()) {
                            connected = false;
                        }
                    }
                });
                // Any earlier timeout is removed first, so at most one is pending. arg1 of 0 marks
                // failure, so handleMessage shows the dialog after 15 s unless onPeerConnected
                // removes the message first.
                handler.removeMessages(0);
                Message msg = new Message();
                msg.what = 0;
                msg.arg1 = 0;
                handler.sendMessageDelayed(msg, 15000);// 15sec timeout
            }

            Logger.logDebug("status", "setEnable" + !connected);
            // The UI reflects the new desiredConnect at once; connected may catch up later through
            // the callbacks.
            updateConnectionUiAsync();
        } else {
            Logger.logDebug("status", "no device");
        }
    }

    public void updateConnectionUi(boolean init) {
        Logger.logDebug("StatusActivity", "updateConnectionUi init:" + init);
        updateToggleMenuItem(init);
        Fragment cur = getCurrentFragment();
        if (cur != null && "StatusActivity.homelist".equals(cur.getTag())) {

        }
    }

    // check if already connected
    private void checkConnectionState() {
        // A client that is not yet connected is recorded as disconnected and stored right away.
        // The configuration query below is still issued.
        if (apiClient != null && !apiClient.isConnected()) {
            connected = false;
            refreshConnectionState();
        }

        Wearable.ConnectionApi.getConfigurations(apiClient).setResultCallback(
                new ResultCallback<ConnectionApi.GetConfigurationsResult>() {
                    @Override
                    public void onResult(ConnectionApi.GetConfigurationsResult params) {

                        if (params.getStatus().isSuccess()) {
                            ConnectionConfiguration[] configs = params.getConfigurations();
                            if (configs != null) {
                                if (configs.length > 0) {
                                    // Adopts the connected flag of the first configuration whose
                                    // name matches the saved device and whose flag differs from
                                    // the field. A matching configuration that already agrees
                                    // causes no write.
                                    for (ConnectionConfiguration config : configs) {
                                        if (config.getName() != null
                                                && config.getName().equals(selectedDeviceName)
                                                && connected != config.isConnected()) {
                                            connected = config.isConnected();
                                            refreshConnectionState();
                                            break;
                                        }
                                    }

                                    // The peer lookup runs whenever any configuration exists,
                                    // whether or not the state changed.
                                    fetchConnectedPeer();
                                } else {
                                    // An empty configuration list means the service no longer
                                    // knows any watch. The choice is turned off and the saved name
                                    // and address are cleared, so the next onResume shows the
                                    // welcome fragment. A null list changes nothing.
                                    desiredConnect = false;
                                    connected = false;
                                    saveSelectedDevice(null, null);
                                    refreshConnectionState();
                                }
                            }
                        } else {
                            connected = false;
                            refreshConnectionState();
                        }
                    }
                }
        );
    }

    /**
     * Runs only while no peer is known. The disconnect count is snapshotted first, and the lookup
     * then blocks a background thread for up to 30 s. If a disconnect happens in between, the
     * result is dropped: a snapshot of 3 against a count raised to 4 leaves peer untouched.
     */
    private void fetchConnectedPeer() {
        if (peer == null) {
            final int disconnectsAtStart;
            synchronized (StatusActivity.this) {
                disconnectsAtStart = peerDisconnects;
            }
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // search connected devices
                    NodeApi.ConnectedNodesResult devices =
                            Wearable.NodeApi.getConnectedNodes(apiClient)
                                    .await(30, TimeUnit.SECONDS);
                    List<Node> nodes = null;
                    // On a failed lookup nodes stays null and peer is not changed; otherwise the
                    // first connected node is taken.
                    if (devices.getStatus().isSuccess()) {
                        nodes = devices.getNodes();
                    }
                    synchronized (StatusActivity.this) {
                        if (nodes != null && nodes.size() > 0
                                && disconnectsAtStart == peerDisconnects) {
                            peer = nodes.get(0);
                        }
                    }
                }
            });
        }
    }

    /**
     * Created while the activity is constructed, so messages are handled on the UI thread. Only
     * message 0 is acted on; a nonzero arg1 means success and shows nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            boolean success = msg.arg1 != 0;
            switch (msg.what) {
                case 0: // setEnable
                    if (!success) {
                        showConnFailureDialog();
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the failure dialog, which cannot be closed by touching outside it. Its button cancels
     * it, and the tip view opens ConnFailureActivity while leaving the dialog open underneath.
     */
    private void showConnFailureDialog() {
        final Dialog dialog = new Dialog(StatusActivity.this, R.style.ConnDialog);
        dialog.show();

        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        dialog.setContentView(R.layout.dialog_bluetooth_conn_fail);
        dialog.setCanceledOnTouchOutside(false);

        View btn = dialog.findViewById(R.id.dialog_bluetooth_conn_failure_btn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }

        });
        View tv = dialog.findViewById(R.id.dialog_bluetooth_conn_failure_tip_four);
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(StatusActivity.this, ConnFailureActivity.class));
            }

        });
    }


    /**
     * Behaves exactly like the back key, which also dismisses the update popup.
     */
    public void onNaviBarAction(View v) {
        onBackPressed();
    }

    private NodeApi.NodeListener peerListener = new NodeApi.NodeListener() {
        @Override
        public void onPeerConnected(Node connectedPeer) {
            Logger.logDebug("StatusActivity", "onPeerConnected");
            peer = connectedPeer;
            connected = true;
            updateConnectionUiAsync();
            // Removing the pending timeout and then sending a success message with arg1 1 means
            // handleMessage shows no dialog.
            handler.removeMessages(0);
            Message msg = new Message();
            msg.what = 0;
            msg.arg1 = 1;
            handler.sendMessage(msg);

            // The phone's OS version is pushed to the watch on every peer connection.
            SyncStatusBar.INS.pushPhoneOSVersionToWearable(getBaseContext());
        }

        @Override
        public void onPeerDisconnected(Node dissconnectedPeer) {
            Logger.logDebug("StatusActivity", "onPeerDisconnected");
            synchronized (StatusActivity.this) {
                // Raised under the activity's monitor so that a node lookup still in flight
                // discards its result.
                peerDisconnects++;
                peer = null;
            }
            // Only the field changes here; the stored is_connected is written the next time
            // refreshConnectionState runs.
            connected = false;
            updateConnectionUiAsync();
        }
    };

    /**
     * Returns the value computed by the most recent updateToggleMenuItem call.
     */
    public int getConnectionState() {
        return connectionState;
    }

    @Override
    public void onDevicePrefsChanged(DevicePrefs prefs) {
        // Stored here so that updateConnectionUiAsync stops reloading preferences once they have
        // arrived.
        devicePrefs = prefs;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public void openAppStore() {
        AppStoreHelper.openTab(getApplicationContext());
        StatService.onEvent(this, "010107", "手表应用商店");
    }


    private void syncMuteApps() {
        new Thread(new Runnable() {
            // The node id is read when the runnable is constructed, on the calling thread. Only
            // the send with an empty payload runs on the new thread.
            String nodeId = WearableManager.getInstance(
                    StatusActivity.this.getApplicationContext()).getNodeManager().getNodeId();
            String path = "/watch_app_sync/app_sync";
            byte[] payload = new byte[] {};

            @Override
            public void run() {
                MuteAppManager.getInstance(StatusActivity.this
                        .getApplicationContext()).sendData(nodeId, path, payload);
            }
        }).start();
    }

    /**
     * Persists both connection fields and then updates the UI on the UI thread, so API callbacks
     * on any thread can call it.
     */
    private void refreshConnectionState() {
        saveDesiredConnect(desiredConnect);
        saveConnectedState(connected);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateConnectionUi(false);
            }
        });
    }

    /**
     * Passing null values removes the keys, which is how checkConnectionState forgets the watch.
     */
    public static void saveSelectedDevice(String deviceName, String address) {
        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            e.putString("selected_device_name", deviceName);
            e.putString("selected_device_address", address);
            e.commit();
        }
    }

    /**
     * Writes only when the value differs from the stored one, holding stateLock while it does.
     */
    public static void saveConnectedState(boolean isConnected) {
        synchronized (stateLock) {
            if (prefs == null) {
                return;
            }
            if (isConnected != prefs.getBoolean("is_connected", false)) {
                SharedPreferences.Editor e = prefs.edit();
                e.putBoolean("is_connected", isConnected);
                e.commit();
            }
        }
    }

    public static void saveDesiredConnect(boolean desiredConnect) {
        if (prefs == null) {
            return;
        }
        // Writes only when the value differs from the stored one. An absent key is compared as
        // true here, matching the default onResume reads it with.
        if (desiredConnect != prefs.getBoolean("desired_connect", true)) {
            SharedPreferences.Editor e = prefs.edit();
            e.putBoolean("desired_connect", desiredConnect);
            e.commit();
        }
    }

    /**
     * Reads the stored value, which can lag the connected field, because onPeerDisconnected does
     * not write it.
     */
    public static boolean isConnected() {
        if (prefs == null) {
            return false;
        } else {
            return prefs.getBoolean("is_connected", false);
        }
    }


    /**
     * Builds a full-screen popup over the activity's root layout. Its button stores the flag as
     * false, so the guide is not offered again.
     */
    private void showConnGuide() {
        if (connGuidePopup == null) {
            View connectionTroubleShootingView = getLayoutInflater().inflate(
                    R.layout.home_conn_guide, null);
            connGuidePopup = new PopupWindow(connectionTroubleShootingView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            connGuidePopup.setOutsideTouchable(true);

            connGuidePopup.showAtLocation((View) findViewById(R.id.activity_status_layout),
                    Gravity.CENTER_HORIZONTAL, 0, 0);

            Button btn = (Button) connectionTroubleShootingView
                    .findViewById(R.id.home_conn_guide_btn);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .edit()
                            .putBoolean("home_bluetooth_conn", false).commit();
                    connGuidePopup.dismiss();
                    connGuidePopup = null;
                }

            });
        }
    }

    /**
     * Removes every key in the "device" file, including the selected device, so the next onResume
     * shows the welcome fragment.
     */
    public static void clearPrefs() {
        if (null != prefs) {
            prefs.edit().clear().commit();
        }
    }

    /** The wearable service keeps no connection configuration any more: the saved watch is forgotten. */
    public static void onNoConnectionConfig() {
        clearPrefs();
    }
}
