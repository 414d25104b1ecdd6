/*
 * Lets the user find a Bluetooth wrist watch, pair with it and hand it to the wearable connection
 * layer. On resume it starts discovery and merges bonded watches into foundDevices and
 * foundAddresses. The BroadcastReceiver adds discovered watches and reacts to bond and adapter
 * state changes. The main-thread handler runs the delayed steps: list refresh, pairing start, a
 * reopen-Bluetooth dialog after 8 s of stalled pairing, and a failure dialog 15 s after a bond or
 * enable. A row's connect button calls selectDevice, and a peer reported by the NodeApi listener
 * opens StatusActivity and finishes this screen.
 */
package com.baidu.wear.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.wear.app.update.OwsUpdatePopup;
import com.baidu.wear.common.util.Logger;
import com.baidu.wear.util.DeviceSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.norreria.wear.ows.common.ConnectionResult;
import org.norreria.wear.ows.common.ResultCallback;
import org.norreria.wear.ows.connection.ConnectionApi.GetConfigurationsResult;
import org.norreria.wear.ows.internal.ConnectionConfiguration;
import org.norreria.wear.ows.Node;
import org.norreria.wear.ows.NodeApi;
import org.norreria.wear.ows.ApiClient;
import org.norreria.wear.ows.Wearable;

public class BlueToothManagementActivity extends Activity {

    private final static String TAG = "BTManagementAct";

    /**
     * Built and connected in onCreate and disconnected in onDestroy; every ConnectionApi and
     * NodeApi call in this class goes through it.
     */
    private ApiClient connectionClient = null;

    /**
     * Posted 8 s after pairing starts or a bond enters BONDING; a pairing request or any bond
     * result removes it, otherwise it offers to restart Bluetooth.
     */
    private static final int MSG_BLUETOOTH_PAIR_ENABLE = 0;

    /**
     * Posted 15 s after a bond completes or a connection is enabled; opening the status screen or
     * resetting discovery removes it before it can show the failure dialog.
     */
    private static final int MSG_BLUETOOTH_CONNECT_FAILED_ENABLE = 1;

    /**
     * Carries the device to pair in msg.obj and is sent 1 s after selectDevice decides to pair
     * again.
     */
    private static final int MSG_BLUETOOTH_PAIR_START = 2;

    /**
     * Sent 1 s after a peer connects; removed if that same peer disconnects first, or on destroy.
     */
    private static final int MSG_PEER_CONNECTED_OPEN_STATUSACT = 3;

    /**
     * Copies foundDevices into the adapter's own list and redraws, so the list changes only on
     * this message.
     */
    private static final int MSG_NOTIFY_DATASET_CHANGED = 4;

    private static final String KEY_SELECTED_DEVICE_NAME = "selected_device_name";

    private static final String KEY_SELECTED_DEVICE_ADDRESS = "selected_device_address";

    /**
     * Rows in the order devices were found; foundAddresses below guards it, so a watch that is
     * both bonded and discovered appears once. resetDiscovery clears both together.
     */
    List<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();

    Set<String> foundAddresses = new HashSet<String>();

    DeviceListAdapter deviceAdapter;

    /**
     * Keyed by configuration name and filled asynchronously by loadConfigurations; entries with a
     * null name are skipped, and a later entry with the same name replaces an earlier one.
     */
    private Map<String, ConnectionConfiguration> configurations = new HashMap<String, ConnectionConfiguration>();

    /**
     * True from selectDevice until back is pressed or the status screen opens; while true, back
     * restores the list instead of finishing.
     */
    private boolean isSelecting;

    private BluetoothAdapter bluetoothAdapter;

    private SharedPreferences devicePrefs;

    private String selectedDeviceName;

    private String selectedDeviceAddress;

    /**
     * Required by openStatusActivity; set by the peer listener or when selectDevice finds the
     * configuration already connected.
     */
    private boolean isPeerConnected;

    /**
     * Only a disconnect of this peer id cancels the pending status-screen open.
     */
    private String peerId;

    ListView deviceListView;

    private View contentView;

    /**
     * After onConnectPressed it holds just the pressed button, whose label reads cancel; the label
     * is reset on failure, on reopening Bluetooth or on the next press.
     */
    private List<View> connectButtons = new ArrayList<View>();

    ImageView bluetoothIcon;

    TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bluetooth_activity_layout);

        bluetoothIcon = (ImageView) findViewById(R.id.blue_iv);
        statusText = (TextView) findViewById(R.id.choose_tv);
        // Only turns Bluetooth on; the STATE_ON broadcast that follows starts scanning.
        bluetoothIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bluetoothAdapter != null) {
                    if (!bluetoothAdapter.isEnabled()) {
                        bluetoothAdapter.enable();
                    }
                }

            }
        });

        // Restores the last selected watch from private prefs; either value is null when nothing
        // was saved.
        devicePrefs = getSharedPreferences("device", Context.MODE_PRIVATE);

        selectedDeviceName = devicePrefs.getString(KEY_SELECTED_DEVICE_NAME,
                null);

        selectedDeviceAddress = devicePrefs.getString(
                KEY_SELECTED_DEVICE_ADDRESS, null);

        deviceListView = (ListView) findViewById(R.id.device_listview);
        contentView = findViewById(R.id.list_content);

        deviceAdapter = new DeviceListAdapter();
        deviceListView.setAdapter(deviceAdapter);

        // The callbacks only log, and nothing here waits for onConnected before using the client.
        connectionClient = new ApiClient.Builder(this).addConnectionCallbacks(
                new ApiClient.ConnectionCallbacks() {

                    @Override
                    public void onConnected(Bundle connectHint) {
                        Logger.logVerbose(TAG, "onConnected: " + connectHint);
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        Logger.logWarning(TAG, "onConnectionSuspended: " + cause);
                    }
                }).addOnConnectionFailedListener(
                new ApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(
                            ConnectionResult result) {
                        Logger.logError(TAG, "onConnectionFailed: " + result);
                    }
                }).addApi(Wearable.API).build();
        connectionClient.connect();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered here and unregistered in onStop, so bond and adapter broadcasts sent while
        // the screen is stopped are not seen.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Removed again in onPause, so peer events are handled only while the screen is in front.
        Wearable.NodeApi.addListener(connectionClient, peerListener);

        boolean isSupport = DeviceSupport.isSupported(getApplicationContext());
        // On an unsupported device the saved selection is erased before the screen closes.
        if (!isSupport) {
            devicePrefs.edit().clear().commit();
            finish();
        }

        // Refreshes the configuration map so that selectDevice can tell an already known watch
        // from a new one.
        loadConfigurations();

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            statusText.setText(R.string.str_bluetooth_not_available);
            contentView.setVisibility(View.GONE);
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                statusText.setText(R.string.str_bluetooth_open);
                contentView.setVisibility(View.GONE);
            } else {
                // A running discovery is cancelled so a fresh one can start.
                if (bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                }

                // The runnable runs later on the main thread, after loadBondedDevices below may
                // have shown the list; it hides the list again until ACTION_FOUND or a bond change
                // reveals it.
                statusText.post(new Runnable() {

                    @Override
                    public void run() {
                        startScanAnimation();
                        bluetoothAdapter.startDiscovery();
                        statusText.setText(R.string.str_bluetooth_scanning);
                        contentView.setVisibility(View.GONE);
                    }
                });

                loadBondedDevices();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Drops the found lists and pending pairing messages; the next onResume rebuilds them.
        resetDiscovery();

        Wearable.NodeApi.removeListener(connectionClient, peerListener);
    }

    @Override
    protected void onStop() {
        super.onStop();

        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The other timers were already removed by resetDiscovery in onPause.
        handler.removeMessages(MSG_PEER_CONNECTED_OPEN_STATUSACT);
        connectionClient.disconnect();

        OwsUpdatePopup.getInstanceWithActivity(this)
                .dismissPopup();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            OwsUpdatePopup.getInstanceWithActivity(this)
                    .checkInstalled();
        }
    }

    private BluetoothReceiver receiver = new BluetoothReceiver();

    private class BluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Any found device, even a non-watch, reveals the list; only watches with a non-null
            // name and an unseen address are added.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                statusText.setText("");
                contentView.setVisibility(View.VISIBLE);

                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) {
                    Logger.logDebug(TAG, "Bluetooth found an invalid device (null)");
                } else if (isWearableDevice(device)) {
                    if (device.getName() == null) {
                        Logger.logDebug(TAG,
                                "Bluetooth found an invalid device with null name");
                    } else if (!foundAddresses.contains(device.getAddress())) {
                        foundDevices.add(device);
                        foundAddresses.add(device.getAddress());
                        handler.sendEmptyMessage(MSG_NOTIFY_DATASET_CHANGED);
                    }
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // The default 0 matches none of the bond states, so a missing extra falls to
                // default and is ignored.
                int newstate = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, 0);
                switch (newstate) {
                    case BluetoothDevice.BOND_BONDING:
                        // Restarts the 8 s stall timer, so it counts from the latest BONDING
                        // broadcast.
                        handler.removeMessages(MSG_BLUETOOTH_PAIR_ENABLE);

                        handler.sendEmptyMessageDelayed(MSG_BLUETOOTH_PAIR_ENABLE, 8000);
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        // Paired successfully
                        handler.removeMessages(MSG_BLUETOOTH_PAIR_ENABLE);
                        // Swaps the pairing timer for the 15 s connection timer; storing a
                        // configuration for the watch lets the connection layer reach it, and the
                        // peer callback then opens the status screen.
                        scheduleBondTimeout();
                        statusText.setText(R.string.str_bluetooth_pair_succeeded);
                        contentView.setVisibility(View.GONE);

                        BluetoothDevice device = intent
                                .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (isWearableDevice(device)) {
                            ConnectionConfiguration config = createConnectionConfiguration(device);
                            Wearable.ConnectionApi.putConfiguration(connectionClient, config);
                        }
                        break;
                    case BluetoothDevice.BOND_NONE:
                        // Pairing failed or the bond was removed (removeBond in selectDevice also
                        // causes this); the list comes back.
                        handler.removeMessages(MSG_BLUETOOTH_PAIR_ENABLE);
                        statusText.setText("");
                        contentView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                // A pairing request means pairing is moving, so the stall dialog is not needed.
                handler.removeMessages(MSG_BLUETOOTH_PAIR_ENABLE);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                    // Clears all found devices. If the adapter was turned off from the reopen
                    // dialog, it is turned on again, which brings STATE_ON and a new scan.
                    case BluetoothAdapter.STATE_OFF:
                        stopScanAnimation();
                        statusText.setText(R.string.str_bluetooth_open);
                        contentView.setVisibility(View.GONE);
                        resetDiscovery();
                        handler.sendEmptyMessage(MSG_NOTIFY_DATASET_CHANGED);
                        if (reopenPending) {
                            reopenPending = false;
                            if (bluetoothAdapter != null) {
                                bluetoothAdapter.enable();
                            }
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        statusText.setText(R.string.str_bluetooth_closing);
                        contentView.setVisibility(View.GONE);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        // Bluetooth came on: scan again and reload configurations and bonded
                        // watches.
                        startScanAnimation();
                        statusText.setText(R.string.str_bluetooth_scanning);
                        contentView.setVisibility(View.GONE);
                        bluetoothAdapter.startDiscovery();
                        loadConfigurations();
                        loadBondedDevices();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        statusText.setText(R.string.str_bluetooth_opening);
                        contentView.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * True only when the device class is WEARABLE_WRIST_WATCH; a null device or null class gives
     * false, so a headset or phone is never listed.
     */
    private boolean isWearableDevice(BluetoothDevice d) {
        boolean ret = false;

        if (d != null) {
            BluetoothClass bc = d.getBluetoothClass();
            if (bc != null) {
                int dclass = bc.getDeviceClass();
                if (dclass == BluetoothClass.Device.WEARABLE_WRIST_WATCH) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * Keeps its own copy of the rows so that the data only changes in refresh, directly before
     * notifyDataSetChanged.
     */
    private class DeviceListAdapter extends BaseAdapter {
        private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

        public void refresh() {
            devices.clear();
            devices.addAll(foundDevices);
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused. Each bind tags the connect button with the row's device,
            // which onConnectPressed reads back.
            if (convertView == null) {
                convertView = LayoutInflater.from(BlueToothManagementActivity.this)
                        .inflate(R.layout.device_list_item, parent, false);
            }

            ((TextView) convertView.findViewById(R.id.device_name)).setText(devices
                    .get(position).getName());
            Button btConnect = (Button) convertView.findViewById(R.id.btn_connect);
            btConnect.setTag(devices.get(position));

            return convertView;
        }

    }

    @Override
    public void onBackPressed() {
        // While a selection is in progress, back shows the list again and ends the selection
        // instead of closing.
        if (!isSelecting) {
            finish();
        } else {
            statusText.setText("");
            contentView.setVisibility(View.VISIBLE);
            isSelecting = false;
        }
    }

    /**
     * Both bond helpers call the device method by name; any exception is only logged. If pairing
     * never starts, the 8 s timer in startPairing still leads to the reopen dialog.
     */
    private void createBond(BluetoothDevice device) {
        try {
            device.getClass().getMethod("createBond", (Class[]) null).invoke(device, (Object[]) null);
        } catch (Exception e) {
            Logger.logWarningWithThrowable(TAG, "exception error", e);
        }
    }

    private void removeBond(BluetoothDevice device) {
        try {
            device.getClass().getMethod("removeBond", (Class[]) null).invoke(device, (Object[]) null);
        } catch (Exception e) {
            Logger.logWarningWithThrowable(TAG, "exception error", e);

        }
    }

    /**
     * The result arrives later through the callback, so a selectDevice call before then sees the
     * old map. The map is replaced only on success; on failure it keeps its earlier contents.
     */
    private void loadConfigurations() {
        Wearable.ConnectionApi.getConfigurations(connectionClient).setResultCallback(
                new ResultCallback<GetConfigurationsResult>() {
                    @Override
                    public void onResult(GetConfigurationsResult configs) {
                        if (configs.getStatus().isSuccess()) {
                            if (configurations.size() != 0) {
                                configurations.clear();
                            }
                            ConnectionConfiguration[] cf = configs.getConfigurations();
                            if (cf.length > 0) {
                                for (ConnectionConfiguration config : cf) {

                                    Logger.logDebug(TAG, "config=" + config.toString());

                                    if (config.getName() != null) {
                                        configurations.put(
                                                config.getName(), config);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * For a watch that is bonded and has a configuration of the same name, it enables that
     * connection or, if already connected, opens the status screen. Otherwise any existing bond is
     * removed and pairing starts 1 s later. Example: a watch that is bonded but has no
     * configuration under its name is unbonded and paired again.
     */
    protected void selectDevice(BluetoothDevice device) {
        if (device != null) {
            // Discovery stops here and is not restarted in this method.
            bluetoothAdapter.cancelDiscovery();
            isSelecting = true;
            isPeerConnected = false;

            if (isWearableDevice(device)) {
                // 保存选中设备的名称和地址
                rememberDevice(device);

                int bondState = device.getBondState();
                if (bondState == BluetoothDevice.BOND_BONDED
                        && (configurations.containsKey(device.getName()))) {
                    Logger.logDebug(TAG, "selectDevice device Bonded");
                    ConnectionConfiguration config = configurations.get(device
                            .getName());

                    if (!config.isConnected()) {
                        // Not connected yet: enable the connection and wait
                        // for the peer.
                        scheduleBondTimeout();
                        // The list stays visible while waiting for the peer; the 15 s timer ends
                        // the wait with the failure dialog.
                        statusText.setText("");
                        contentView.setVisibility(View.VISIBLE);
                        Wearable.ConnectionApi.enableConnection(connectionClient, device.getName());
                    } else {
                        // Already connected.
                        isPeerConnected = true;
                        openStatusActivity();
                    }
                } else {
                    Logger.logDebug(TAG, "selectDevice device not Bonded");
                    // An old or half-finished bond is dropped so the pairing below starts from
                    // BOND_NONE.
                    if (bondState == BluetoothDevice.BOND_BONDED
                            || bondState == BluetoothDevice.BOND_BONDING) {
                        // Unpaired
                        removeBond(device);
                    }

                    // The device rides in msg.obj to startPairing via the handler.
                    Message msg = new Message();
                    msg.what = MSG_BLUETOOTH_PAIR_START;
                    msg.obj = device;
                    handler.sendMessageDelayed(msg, 1000);
                }
            } else {
                Logger.logError(TAG,
                        "Bluetooth found an invalid device:" + device.getName());
            }
        } else {
            Logger.logError(TAG, "select device should not be null");
        }
    }

    /**
     * Starts bonding and the 8 s stall timer; earlier stall messages are removed so only one is
     * pending.
     */
    private void startPairing(BluetoothDevice device) {
        if (device != null) {
            createBond(device);

            statusText.setText("");
            contentView.setVisibility(View.VISIBLE);

            // We have to remove all MSG_BLUETOOTH_PAIR_ENABLE before send it
            // again
            handler.removeMessages(MSG_BLUETOOTH_PAIR_ENABLE);

            handler.sendEmptyMessageDelayed(MSG_BLUETOOTH_PAIR_ENABLE,
                    8000);
        }
    }

    /**
     * Keeps the choice in fields only, stops the connection service and disables every other
     * enabled configuration whose name or address differs. Example: with A enabled, selecting
     * watch B disables A and records that no connection is desired.
     */
    private void rememberDevice(BluetoothDevice device) {
        selectedDeviceName = device.getName();
        selectedDeviceAddress = device.getAddress();

        stopService(new Intent(this, ConnectionStateService.class));

        // disconnect other device is connected except for this bd address
        Iterator<Map.Entry<String, ConnectionConfiguration>> it = configurations.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ConnectionConfiguration> entry = (Map.Entry<String, ConnectionConfiguration>) it
                    .next();
            String name = entry.getKey();
            String address = entry.getValue().getAddress();

            // A configuration counts as this device only if both its name and its address match.
            if (!objectsEqual(name, device.getName()) ||
                    !objectsEqual(address, device.getAddress())) {
                ConnectionConfiguration config = entry.getValue();
                if (config.isEnabled()) {
                    Wearable.ConnectionApi.disableConnection(connectionClient, config.getName());
                    StatusActivity.saveDesiredConnect(false);
                }
            }
        }

        // Reloads so the map reflects the disabled connections.
        loadConfigurations();
    }

    /**
     * Builds a configuration from the watch's name and address, with the remaining arguments
     * fixed.
     */
    public static ConnectionConfiguration createConnectionConfiguration(
            BluetoothDevice device) {
        ConnectionConfiguration ret = new ConnectionConfiguration(
                device.getName(), device.getAddress(), 1,
                1,
                true);
        return ret;
    }

    /**
     * Does nothing when no devices are bonded, not even a list refresh. The list is revealed only
     * when at least one device is known.
     */
    private void loadBondedDevices() {
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices != null && pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if (isWearableDevice(device)
                        && !foundAddresses.contains(device.getAddress())) {
                    foundAddresses.add(device.getAddress());
                    foundDevices.add(device);
                }
            }

            // The list appears only when there is at least one watch; the refresh below is sent
            // either way once bonded devices exist.
            if (foundDevices.size() > 0) {
                statusText.setText("");
                contentView.setVisibility(View.VISIBLE);
            }

            handler.sendEmptyMessage(MSG_NOTIFY_DATASET_CHANGED);
        }
    }

    /** Returns true if the objects are the same, false otherwise, even if they are null. */
    private boolean objectsEqual(Object s1, Object s2) {
        // Example: (null, null) gives true; (null, "a") gives false without a null dereference.
        return s1 == s2 || (s1 != null && s1.equals(s2));
    }

    /**
     * Confirming turns the adapter off and sets reopenPending; the STATE_OFF broadcast then turns
     * it back on and a new scan follows. Cancel only closes the dialog.
     */
    private void showReopenBluetoothDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.str_bluetooth_dialog_reopenbt_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (bluetoothAdapter != null) {
                            bluetoothAdapter.disable();
                            reopenPending = true;

                            if (connectButtons != null) {
                                for (View v : connectButtons) {
                                    ((Button) v)
                                            .setText(R.string.str_home_btn_connect);
                                }
                            }
                        }
                    }
                });
        builder.setNegativeButton(R.string.str_bluetooth_dialog_reopenbt_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setMessage(R.string.str_bluetooth_dialog_reopenbt);
        AlertDialog ad = builder.create();
        ad.show();
    }

    /**
     * The list is not redrawn here; callers send MSG_NOTIFY_DATASET_CHANGED when they need it. The
     * pending status-screen message is left in place.
     */
    private void resetDiscovery() {
        foundAddresses.clear();
        foundDevices.clear();
        configurations.clear();

        handler.removeMessages(MSG_BLUETOOTH_PAIR_ENABLE);
        handler.removeMessages(MSG_BLUETOOTH_CONNECT_FAILED_ENABLE);
        handler.removeMessages(MSG_BLUETOOTH_PAIR_START);
    }

    public void onNaviBarAction(View v) {
        onBackPressed();
    }

    /**
     * Does nothing while Bluetooth is off. Otherwise it resets the previously pressed button,
     * marks this one as cancel and selects the device held in its tag.
     */
    public void onConnectPressed(View v) {
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            for (View v1 : connectButtons) {
                ((Button) v1).setText(R.string.str_home_btn_connect);
            }
            connectButtons.clear();
            connectButtons.add(v);
            ((Button) v).setText(R.string.str_home_btn_cancelconnect);

            selectDevice((BluetoothDevice) v.getTag());
        }
    }

    /**
     * The scan drawable is cast to AnimationDrawable and started; stopScanAnimation switches back
     * to the static icon.
     */
    private void startScanAnimation() {
        if (bluetoothIcon != null) {
            bluetoothIcon.setImageResource(R.drawable.scan_anim);
            AnimationDrawable ad = (AnimationDrawable) bluetoothIcon.getDrawable();
            ad.start();
        }
    }

    private void stopScanAnimation() {
        if (bluetoothIcon != null) {
            bluetoothIcon.setImageResource(R.drawable.bluetooth);
        }
    }

    private NodeApi.NodeListener peerListener = new NodeApi.NodeListener() {

        // Opening waits 1 s, which leaves room for a matching disconnect to cancel it.
        @Override
        public void onPeerConnected(Node peer) {
            Logger.logDebug(TAG, "onPeerConnected");

            isPeerConnected = true;
            peerId = peer.getId();
            handler.sendEmptyMessageDelayed(MSG_PEER_CONNECTED_OPEN_STATUSACT, 1000);
        }

        @Override
        public void onPeerDisconnected(Node peer) {
            Logger.logDebug(TAG, "onPeerDisconnected");
            if (peerId != null && peerId.equals(peer.getId())) {
                isPeerConnected = false;
                handler.removeMessages(MSG_PEER_CONNECTED_OPEN_STATUSACT);
            }
        }

    };

    /**
     * Always cancels the connection timer first. Only with a selected name, address and connected
     * peer does it save the selection, mark the connection wanted and connected, start the
     * connection service and open StatusActivity above a cleared stack before finishing.
     */
    private void openStatusActivity() {
        handler.removeMessages(MSG_BLUETOOTH_CONNECT_FAILED_ENABLE);
        Logger.logDebug(TAG, "onPeerConnected mCurrentDeviceName:"
                + selectedDeviceName);
        if (selectedDeviceName != null && selectedDeviceAddress != null
                && isPeerConnected) {
            StatusActivity.saveSelectedDevice(selectedDeviceName,
                    selectedDeviceAddress);
            StatusActivity.saveDesiredConnect(true);
            StatusActivity.saveConnectedState(true);

            startService(new Intent(BlueToothManagementActivity.this,
                    ConnectionStateService.class));
            Logger.logDebug(TAG, "started by OtherActivity");

            try {
                startActivity(new Intent(BlueToothManagementActivity.this,
                        StatusActivity.class).setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } catch (Exception e) {
                Logger.logWarningWithThrowable(TAG, "exception error", e);
            }

            isSelecting = false;
            finish();
        }
    }

    /**
     * Restarts the 15 s timer, so at most one failure dialog is pending.
     */
    private void scheduleBondTimeout() {
        handler.removeMessages(MSG_BLUETOOTH_CONNECT_FAILED_ENABLE);
        Message msg = new Message();
        msg.what = MSG_BLUETOOTH_CONNECT_FAILED_ENABLE;
        handler.sendMessageDelayed(msg, 15 * 1000);
    }

    /**
     * The dialog is shown before its content is set; one view closes it and the tip view opens
     * ConnFailureActivity.
     */
    private void showConnectFailureDialog() {
        final Dialog dialog = new Dialog(BlueToothManagementActivity.this,
                R.style.ConnDialog);
        dialog.show();
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        dialog.setContentView(R.layout.dialog_bluetooth_conn_fail);
        dialog.setCanceledOnTouchOutside(false);

        View contentView = dialog
                .findViewById(R.id.dialog_bluetooth_conn_failure_btn);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        View ufoView = dialog
                .findViewById(R.id.dialog_bluetooth_conn_failure_tip_four);
        ufoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BlueToothManagementActivity.this,
                        ConnFailureActivity.class));
            }
        });
    }

    /**
     * Set by the reopen dialog and used once by the STATE_OFF case to turn Bluetooth back on.
     */
    private boolean reopenPending;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BLUETOOTH_PAIR_ENABLE:
                    showReopenBluetoothDialog();
                    break;
                case MSG_BLUETOOTH_PAIR_START:
                    startPairing((BluetoothDevice) msg.obj);
                    break;
                case MSG_PEER_CONNECTED_OPEN_STATUSACT:
                    openStatusActivity();
                    break;
                case MSG_NOTIFY_DATASET_CHANGED:
                    deviceAdapter.refresh();
                    deviceAdapter.notifyDataSetChanged();
                    break;
                case MSG_BLUETOOTH_CONNECT_FAILED_ENABLE:
                    // The failure dialog also puts every pressed connect button back to its
                    // connect label.
                    showConnectFailureDialog();

                    Iterator<View> it = connectButtons.iterator();
                    while (it.hasNext()) {
                        ((Button) it.next())
                                .setText(R.string.str_home_btn_connect);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
