/*
 * Background service that routes the phone's headset audio to a chosen bonded Bluetooth device.
 * onCreate asks the adapter for the headset profile proxy, which arrives asynchronously in
 * serviceListener; the listener stores it and attempts a connection. Start intents either store a
 * device address and connect, or disconnect the stored address. Connecting needs both proxy and
 * address and is tried when each arrives, so whichever comes last triggers the attempt. Hidden
 * headset methods are called by reflection, and each reflection failure is logged and mapped to
 * null or false.
 */
package com.baidu.wear.app.incomingcall;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.wear.common.util.Logger;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BTHeadsetService extends Service {
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothHeadset headset;
    /**
     * Address taken from the last CONNECT intent; it stays set and is reused by onServiceConnected
     * and by DISCONNECT.
     */
    private String connectedDeviceAddress;

    public BTHeadsetService() {
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.headset = null;
        this.connectedDeviceAddress = null;
        this.serviceListener = new BluetoothProfile.ServiceListener() {
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                Logger.logDebug("Incoming", "ServiceListener onServiceConnected profile=" + profile);
                // Profile 1 is BluetoothProfile.HEADSET, the profile requested in onCreate; the
                // proxy is stored first because connectPairedDevice returns early while headset is
                // null.
                if (1 == profile) {
                    headset = (BluetoothHeadset) proxy;
                    connectPairedDevice();
                }

            }

            public void onServiceDisconnected(int profile) {
                Logger.logDebug("Incoming", "ServiceListener onServiceDisconnected");
            }
        };
    }

    private final BluetoothProfile.ServiceListener serviceListener;

    /**
     * Started only, never bound: returning null refuses binding.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        this.handleIntent(intent);
        Logger.logDebug("Incoming", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Null intents are ignored. A CONNECT intent stores the address even before the proxy exists,
     * so the later onServiceConnected callback can connect to it.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            Logger.logDebug("Incoming", "handleIntent" + action);
            if ("com.baidu.wear.app.incomingcall.CONNECT_BTHEADSET".equals(action)) {
                connectedDeviceAddress = intent.getStringExtra("connectedDeviceAddress");
                this.connectPairedDevice();
            } else if ("com.baidu.wear.app.incomingcall.DISCONNECT_BTHEADSET".equals(action)) {
                this.disconnectPairedDevice();
            }

        }
    }

    /**
     * Calls getConnectedDevices on the proxy through reflection, so its class must expose a public
     * no-argument method of that name; any exception is logged and yields null.
     */
    private static List<BluetoothDevice> getConnectedDevices(BluetoothHeadset btHeadset) {
        Class baseClass = btHeadset.getClass();

        List ret;
        try {
            Method method = baseClass.getMethod("getConnectedDevices", new Class[0]);
            ret = (List) method.invoke(btHeadset, new Object[0]);
        } catch (Exception e) {
            Logger.logDebugWithThrowable("Incoming", "getConnectedDevices", e);
            ret = null;
        }

        return ret;
    }

    /**
     * Reflectively calls connect(BluetoothDevice) and unboxes its Boolean result; a missing method
     * or a thrown exception yields false.
     */
    private static boolean connectDevice(BluetoothHeadset btHeadset, BluetoothDevice device) {
        Class baseClass = btHeadset.getClass();

        boolean ret;
        try {
            Method method = baseClass.getMethod("connect", new Class[]{BluetoothDevice.class});
            ret = ((Boolean) method.invoke(btHeadset, new Object[]{device})).booleanValue();
        } catch (Exception e) {
            Logger.logDebugWithThrowable("Incoming", "connect", e);
            ret = false;
        }

        return ret;
    }

    /**
     * Same reflective pattern as connectDevice, calling disconnect(BluetoothDevice); failures
     * yield false.
     */
    private static boolean disconnectDevice(BluetoothHeadset btHeadset, BluetoothDevice device) {
        Class baseClass = btHeadset.getClass();

        boolean ret;
        try {
            Method method = baseClass.getMethod("disconnect", new Class[]{BluetoothDevice.class});
            ret = ((Boolean) method.invoke(btHeadset, new Object[]{device})).booleanValue();
        } catch (Exception e) {
            Logger.logDebugWithThrowable("Incoming", "disconnect", e);
            ret = false;
        }

        return ret;
    }

    /**
     * Reflectively calls setPriority(BluetoothDevice, int); Integer.TYPE makes getMethod match the
     * primitive int parameter rather than Integer. Returns false on any failure.
     */
    private static boolean setDevicePriority(BluetoothHeadset btHeadset, BluetoothDevice device, int priority) {
        Class baseClass = btHeadset.getClass();
        boolean ret = false;

        try {
            Method method = baseClass.getMethod("setPriority", new Class[]{BluetoothDevice.class, Integer.TYPE});
            ret = ((Boolean) method.invoke(btHeadset, new Object[]{device, Integer.valueOf(priority)})).booleanValue();
            Logger.logDebug("Incoming", "setPriority ret=" + ret);
        } catch (Exception e) {
            Logger.logDebugWithThrowable("Incoming", "setPriority", e);
        }

        return ret;
    }

    private void disconnectPairedDevice() {
        Logger.logDebug("Incoming", "disconnectPairedDevice DeviceAddress = " + connectedDeviceAddress);
        if (headset == null) {
            Logger.logError("Incoming", "disconnectPairedDevice mHeadset is null!");
        } else if (connectedDeviceAddress == null) {
            Logger.logError("Incoming", "disconnectPairedDevice connectedDeviceAddress is null!");
        } else {
            // Searches bonded devices for the stored address and disconnects the first match only;
            // with no match nothing beyond logging happens.
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            Iterator<BluetoothDevice> iterator = pairedDevices.iterator();

            while (iterator.hasNext()) {
                BluetoothDevice device = iterator.next();
                String address = device.getAddress();
                Logger.logDebug("Incoming", "disconnectPairedDevice address= " + address);
                if (connectedDeviceAddress.equals(address)) {
                    boolean ret = disconnectDevice(headset, device);
                    Logger.logDebug("Incoming", "disconnectPairedDevice ret=" + ret);
                    break;
                }
            }
        }

    }

    private void connectPairedDevice() {
        Logger.logDebug("Incoming", "connectPairedDevice DeviceAddress = " + connectedDeviceAddress);
        if (headset == null) {
            Logger.logError("Incoming", "connectPairedDevice mHeadset is null!");
        } else if (connectedDeviceAddress == null) {
            Logger.logError("Incoming", "connectPairedDevice connectedDeviceAddress is null!");
        } else {
            // Connects only when the headset profile reports no connected device, so a connected
            // headset is never replaced.
            List deviceList = getConnectedDevices(headset);
            if (deviceList.size() <= 0) {
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                Iterator<BluetoothDevice> iterator = pairedDevices.iterator();

                while (iterator.hasNext()) {
                    BluetoothDevice device = iterator.next();
                    String address = device.getAddress();
                    Logger.logDebug("Incoming", "connectPairedDevice address= " + address);
                    if (connectedDeviceAddress.equals(address)) {
                        // Priority 100 is set before connecting; its result is logged but does not
                        // stop the connection attempt.
                        setDevicePriority(headset, device, 100);
                        boolean ret = connectDevice(headset, device);
                        Logger.logDebug("Incoming", "connectPairedDevice ret=" + ret);
                        break;
                    }
                }
            } else {
                Logger.logDebug("Incoming", "phone already have bt headset, don\'t switch to another device.");
            }
        }

    }

    public void onCreate() {
        super.onCreate();
        Logger.logDebug("Incoming", "BTHeadsetService onCreate");
        // Requests the headset proxy (profile 1); the result comes back later through
        // serviceListener, not from this call.
        bluetoothAdapter.getProfileProxy(this.getApplicationContext(), this.serviceListener, 1);
    }

    public void onDestroy() {
        Logger.logDebug("Incoming", "BTHeadsetService onDestroy");
        // Releases the headset proxy obtained in onCreate.
        bluetoothAdapter.closeProfileProxy(1, this.headset);
    }
}
