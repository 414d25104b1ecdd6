/*
 * Tests the launcher screen, StatusActivity, and the pairing screen it leads to, using the app,
 * test host and helpers that AppTest provides. The "device" shared preferences are the state
 * shared with the app: selected_device_name chooses between the welcome and home fragments, and
 * is_connected seeds the connection state. Each launch is built, set up and followed by
 * OwsHostRule.idle() before its screen is checked, and conditions that settle later are waited for
 * through await with a description.
 */
package com.baidu.wear.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.wear.app.ui.home.HomeFragment;
import com.baidu.wear.app.ui.home.WelcomeFragment;
import com.baidu.wear.testing.AppTest;

import java.time.Duration;

import org.junit.Test;
import org.norreria.wear.ows.OwsHostRule;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

public class LauncherTest extends AppTest {

    /**
     * Every launch idles the host rule before returning, so callers read the screen after that
     * step.
     */
    private StatusActivity launch() {
        StatusActivity activity = Robolectric.buildActivity(StatusActivity.class).setup().get();
        OwsHostRule.idle();
        return activity;
    }

    /**
     * The fragment in the container, or null when none has been added.
     */
    private static Fragment shown(StatusActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void welcomeWithoutASavedWatchAndHomeWithOne() {
        assertTrue(shown(launch()) instanceof WelcomeFragment);
        // commit() writes synchronously, so the next launch already reads the saved name and shows
        // the home fragment.
        app.getSharedPreferences("device", 0).edit().putString("selected_device_name", "watch").commit();
        assertTrue(shown(launch()) instanceof HomeFragment);
    }

    @Test
    public void notificationAccessHintSurvivesARotation() {
        pairWatch();
        ActivityController<StatusActivity> home = Robolectric.buildActivity(StatusActivity.class).setup();
        OwsHostRule.idle();
        assertTrue(home.get().getFragmentManager().findFragmentByTag("first_sight") instanceof DialogFragment);
        // recreate() rebuilds the activity as a rotation does, so the dialog is looked up again
        // from the new activity's fragment manager.
        home.recreate();
        OwsHostRule.idle();
        DialogFragment hint = (DialogFragment) home.get().getFragmentManager().findFragmentByTag("first_sight");
        hint.getDialog().findViewById(R.id.positive).performClick();
        // The hint's positive button must open the notification listener settings.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void pairingAWatchSavesItAndStartsTheConnectionService() throws Exception {
        StatusActivity welcome = launch();
        welcome.findViewById(R.id.iv_welcom_next).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // Bluetooth is switched on before the pairing screen is built.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BlueToothManagementActivity pairing = Robolectric.buildActivity(BlueToothManagementActivity.class, next).setup().get();
        OwsHostRule.idle();

        // the system finds the watch, then bonds it when asked
        BluetoothDevice watch = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(watch).setName("Watch");
        shadowOf(watch).setBluetoothClass(new BluetoothClass(BluetoothClass.Device.WEARABLE_WRIST_WATCH));
        pairing.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, watch));
        OwsHostRule.idle();
        ListView list = (ListView) pairing.findViewById(R.id.device_listview);
        // A ListView adds row views only during layout, so it is measured and laid out at
        // 1080x1920 before getChildAt(0) can return the found watch's row.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.btn_connect).performClick();
        // One second of host time passes after the connect tap before the bond is reported.
        OwsHostRule.idleFor(Duration.ofSeconds(1));
        shadowOf(watch).setBondState(BluetoothDevice.BOND_BONDED);
        pairing.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, watch)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        OwsHostRule.idle();
        // the watch connects over the new configuration
        host.setWatchConnected(true);
        // Pairing counts as done when the screen finishes, after both the bond broadcast and the
        // connection.
        await("the pairing done", () -> pairing.isFinishing());

        // The saved name is the device name set on the watch above.
        assertEquals("Watch", app.getSharedPreferences("device", 0).getString("selected_device_name", null));
        nextStartedService(ConnectionStateService.class.getName());
        assertEquals(StatusActivity.class.getName(), shadowOf(pairing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disconnectRecordedByTheServiceShowsOnTheHomeScreen() throws Exception {
        pairWatch();
        app.getSharedPreferences("device", 0).edit().putBoolean("is_connected", true).commit();
        // One home screen is set up and destroyed before the service is created, so no screen is
        // open while the service runs.
        Robolectric.buildActivity(StatusActivity.class).setup().destroy();
        Robolectric.buildService(ConnectionStateService.class).create();
        OwsHostRule.idle();
        // StatusActivity.isConnected() must read true before the disconnect.
        assertTrue(StatusActivity.isConnected());
        host.setWatchConnected(false);
        await("the disconnect recorded", () -> !StatusActivity.isConnected());
        // A screen opened after the disconnect must show the connecting text, compared by content
        // because getText returns a CharSequence.
        StatusActivity home = launch();
        // still wanted, so the home screen shows the watch being connected again
        await("the home screen's state", () -> app.getString(R.string.str_home_conn_state_connecting)
                .contentEquals(((TextView) home.findViewById(R.id.conn_state_text)).getText()));
    }
}
