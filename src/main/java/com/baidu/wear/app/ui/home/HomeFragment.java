/*
 * Runs the home screen that shows the phone-to-watch connection switch, Bluetooth and
 * notification-access prompts, an update badge and dialog, and an app store preview. Every
 * onResume refreshes these views, registers a Bluetooth state receiver and subscribes to watch
 * shape changes; onPause undoes both and cancels any update dialog. Connection changes arrive from
 * the host through updateConnectState, while mDragForOn remembers whether the switch's own loading
 * animation started the connection so that the following connecting state leaves the switch alone.
 * onResume casts the host to StatusActivity without checking, so the fragment works only inside
 * that activity.
 */
package com.baidu.wear.app.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.wear.app.DialogManager;
import com.baidu.wear.app.R;
import com.baidu.wear.app.StatusActivity;
import com.baidu.wear.app.appstore.AppStoreFragment;
import com.baidu.wear.app.ui.ButtonDialog;
import com.baidu.wear.app.ui.HomeConnSwitcher;
import com.baidu.wear.app.update.UpdateManager;
import com.baidu.wear.app.update.UpdateUtil;
import com.baidu.wear.app.utils.WearSettingsSync;
import com.baidu.wear.common.util.Logger;

public class HomeFragment extends Fragment implements View.OnClickListener, WearSettingsSync.ShapeListener {

    private HomeConnSwitcher connSwitcher; //开关按钮
    private TextView connStateText;     //设备的连接状态
    private ImageView watchfaceImage;
    private RelativeLayout bluetoothLayout;
    private RelativeLayout noticePermissionLayout;
    private RelativeLayout bottomLayout;
    private ImageView settingUpdateIcon;
    /**
     * Set to true only in the switch's onLoadingFinished callback; updateConnectState clears it on
     * connected and disconnected, and on connecting when init is true or the flag was already
     * false.
     */
    private boolean mDragForOn = false;/*点亮是否是拖拽来触发，如果非拖拽触发，我们不自动熄灭*/
    /**
     * Handles the buttons of FirstSightDialog. The positive button opens the system notification
     * listener settings as a new task. The negative button runs checkFirstSight again, which shows
     * nothing more because first_sight was already set to false before the dialog appeared.
     */
    private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // A device without this settings screen makes startActivity throw; the failure is
                // only logged and the dialog simply closes.
                try {
                    getActivity().startActivity(
                            new Intent(
                                    "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    Logger.logWarning("WarningMarshal", "Failed to start notification setting activity");
                }
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                checkFirstSight();
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The cast requires the root of home_fragment to be a ScrollView.
        ScrollView layout = (ScrollView) inflater.inflate(R.layout.home_fragment, container, false);

        layout.findViewById(R.id.setting_iv).setOnClickListener(this);
        settingUpdateIcon = (ImageView) layout.findViewById(R.id.setting_update);

        connSwitcher = (HomeConnSwitcher) layout.findViewById(R.id.check_box);
        // The switch reports here when its loading animation finishes. The flag is set before
        // toggleConnection, so the connecting state that follows sees mDragForOn true and does not
        // replace the running animation.
        connSwitcher.setOnLoadingListener(new HomeConnSwitcher.LoadingListener() {

            @Override
            public void onLoadingFinished(HomeConnSwitcher switcher) {
                Logger.logDebug("Home", "ConnCheckBox loading finish");
                mDragForOn = true;
                Logger.logDebug("Home", "mDragForOn = true;");
                Activity activity = getActivity();
                if (activity instanceof StatusActivity) {
                    ((StatusActivity) activity).toggleConnection();
                }
            }
        });

        connStateText = (TextView) layout.findViewById(R.id.conn_state_text);
        watchfaceImage = (ImageView) layout.findViewById(R.id.current_watchface);
        bluetoothLayout = (RelativeLayout) layout.findViewById(R.id.bluetooth_layout);
        bluetoothLayout.setOnClickListener(this);
        noticePermissionLayout = (RelativeLayout) layout.findViewById(R.id.notice_permission_layout);
        noticePermissionLayout.setOnClickListener(this);
        RelativeLayout logoLayout = (RelativeLayout) layout.findViewById(R.id.shop_layout);
        logoLayout.setOnClickListener(this);
        RelativeLayout noticeLayout = (RelativeLayout) layout.findViewById(R.id.notice_layout);
        noticeLayout.setOnClickListener(this);
        RelativeLayout watchFaceLayout = (RelativeLayout) layout.findViewById(R.id.watchface_layout);
        watchFaceLayout.setOnClickListener(this);
        // Container that showAppStorePreview fills with the app store child fragment.
        bottomLayout = (RelativeLayout) layout.findViewById(R.id.bottom_layout);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-reads Bluetooth, notification access and update state, since any of them
        // can change while the screen is hidden.
        registerBluetoothReceiver();
        enterStatusMode();
        refreshBluetoothLayout();
        refreshNoticePermission();
        checkFirstSight();
        // Paired with removeListener in onPause, so shape callbacks reach the fragment only while
        // it is resumed.
        WearSettingsSync.getInstance().addListener(this);

        refreshUpdateState();
        showAppStorePreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        WearSettingsSync.getInstance().removeListener(this);
        // Must follow a registerBluetoothReceiver from onResume; unregistering a receiver that is
        // not registered makes Android throw IllegalArgumentException.
        unregisterBluetoothReceiver();
        DialogManager.getInstance().cancelUpdateDialog();
    }

    /**
     * Shows the badge on the settings icon when isManagerNeedUpdate or isOwsNeedUpdate is true,
     * and may also raise the update dialog; when both are false the badge is hidden and no dialog
     * is considered.
     */
    private void refreshUpdateState() {
        boolean isManagerUpdate = UpdateManager.isManagerNeedUpdate(getActivity().getApplicationContext());
        boolean isOwsUpdate = UpdateManager.isOwsNeedUpdate(getActivity().getApplicationContext());
        Logger.logDebug("Home", "isManagerNeedUpdate:" + isManagerUpdate + ", isOwsNeedUpdate:" + isOwsUpdate);
        if (isManagerUpdate || isOwsUpdate) {
            settingUpdateIcon.setVisibility(View.VISIBLE);
            showUpdateNotification(getActivity(), isManagerUpdate, isOwsUpdate);
        } else {
            settingUpdateIcon.setVisibility(View.GONE);
        }
    }

    /**
     * handle update dialog logic
     */
    private void showUpdateNotification(Activity activity, boolean isManagerUpdate, boolean isOwsUpdate) {
        Logger.logDebug("Home", "handleUpdateDialog");
        Context context = activity.getApplicationContext();
        if (UpdateUtil.isUpdateDue(context)) {
            UpdateUtil.recordUpdateTime(context);
            String strDesc = "";
            if (isManagerUpdate && isOwsUpdate) {
                strDesc = context.getString(R.string.notification_update_ows_manager);
            } else if (isManagerUpdate) {
                strDesc = context.getString(R.string.notification_update_manager);
            } else if (isOwsUpdate) {
                strDesc = context.getString(R.string.notification_update_ows);
            }
            DialogManager.getInstance().showUpdateDialog(activity, strDesc);
        }
    }

    /**
     * Asks the host StatusActivity to refresh its connection UI; the cast throws if the fragment
     * sits in another activity.
     */
    private void enterStatusMode() {
        ((StatusActivity) getActivity()).updateConnectionUi(true);
    }

    /**
     * Shows the Bluetooth prompt when the device has no adapter or the adapter is off, and hides
     * it otherwise.
     */
    private void refreshBluetoothLayout() {
        if (getActivity() == null)
            return;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            bluetoothLayout.setVisibility(View.VISIBLE);
        } else {
            bluetoothLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The prompt stays visible until this app's package appears among the enabled notification
     * listener packages.
     */
    private void refreshNoticePermission() {
        Context context = getActivity().getApplicationContext();
        if (NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName())) {
            noticePermissionLayout.setVisibility(View.GONE);
        } else {
            noticePermissionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * first_sight defaults to true, so the dialog can appear on a fresh install, but only while
     * notification access is off. The flag is cleared before the dialog shows, so it appears at
     * most once. If access is already on at the first check, the flag stays true and the check
     * repeats on each resume.
     */
    private void checkFirstSight() {
        Activity activity = getActivity();
        if (activity == null)
            return;
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(activity);
        if (shared.getBoolean("first_sight", true)) {
            if (!isNotificationListenerEnabled()) {
                PreferenceManager
                        .getDefaultSharedPreferences(getActivity())
                        .edit()
                        .putBoolean("first_sight", false)
                        .commit();
                showFirstSightDialog();
            }
        }

    }

    /**
     * Same package-membership test as refreshNoticePermission, returned as a boolean.
     */
    public boolean isNotificationListenerEnabled() {
        Context context = getActivity().getApplicationContext();
        if (NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName())) {
            return true;
        }
        return false;
    }

    /*更新手机端开关的状态
    * onloading状态已经是高级动画了，所以这里不能再对切换开关的图片做任何处理
    * */
    public void updateConnectState(int state, boolean init) {
        Logger.logDebug("Home", "updateConnectCheckbox state:" + state + ", init:" + init);
        connStateText.setVisibility(View.VISIBLE);
        if (state == 2) { // connected
            mDragForOn = false;
            connSwitcher.setStateNumber(1);
            connStateText.setText(getString(R.string.str_home_conn_state_connect));
            connStateText.removeCallbacks(hideConnStateRunnable);
            connStateText.postDelayed(hideConnStateRunnable, 2000);
            connSwitcher.setDefaultPicture(getActivity().getApplicationContext());
        } else if (state == 1) { // connecting
            Logger.logDebug("Home", "init:" + init + ", mDragForOn:" + mDragForOn);
            // Resets the switch only on an initial update or when no drag started the connection.
            // For example, after a drag, with init false and mDragForOn true, the switch keeps its
            // animation and the flag stays true until a connected or disconnected state arrives.
            if (init || !mDragForOn) {
                connSwitcher.setStateNumber(7);
                mDragForOn = false;
                Logger.logDebug("Home", "mDragForOn = false");
            }
            connStateText.setText(getString(R.string.str_home_conn_state_connecting));
            connStateText.removeCallbacks(hideConnStateRunnable);
            connStateText.postDelayed(hideConnStateRunnable, 2000);
            // Connecting and disconnected hide the watch face image; the connected branch leaves
            // its visibility unchanged.
            watchfaceImage.setVisibility(View.GONE);
        } else {
            mDragForOn = false;
            connSwitcher.setStateNumber(2);
            connStateText.setText(getString(R.string.str_home_conn_state_disconnect));
            connStateText.removeCallbacks(hideConnStateRunnable);
            connStateText.postDelayed(hideConnStateRunnable, 2000);
            watchfaceImage.setVisibility(View.GONE);
        }
    }

    /**
     * Posted by every updateConnectState branch to hide the state text once the 2000 ms delay has
     * passed.
     */
    private Runnable hideConnStateRunnable = new Runnable() {
        @Override
        public void run() {
            connStateText.setVisibility(View.GONE);
        }
    };

    /**
     * Looks the child up by tag first so that repeated resumes and restored state do not add a
     * second preview. executePendingTransactions runs the commit at once instead of on a later
     * loop pass.
     */
    private void showAppStorePreview() {
        AppStoreFragment fragment = (AppStoreFragment) getChildFragmentManager().findFragmentByTag("appstore_preview_fragment");
        if (null == fragment) {
            fragment = new AppStoreFragment();
            getChildFragmentManager().beginTransaction().replace(bottomLayout.getId(), fragment, "appstore_preview_fragment").commit();
            getChildFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Reuses a dialog already registered under first_sight, for example one restored after
     * recreation, and otherwise creates a new one.
     */
    private void showFirstSightDialog() {
        Fragment fragment = getFragmentManager().findFragmentByTag("first_sight");
        DialogFragment dialog = null;
        if (null == fragment) {
            dialog = new FirstSightDialog();
        } else {
            dialog = (DialogFragment) fragment;
        }
        dialog.show(getFragmentManager(), "first_sight");
    }

    /**
     * A public static class, so the framework can create it again after a rotation. Its buttons go
     * to the home fragment shown when they are pressed.
     */
    public static class FirstSightDialog extends DialogFragment implements DialogInterface.OnClickListener {
        /**
         * Both buttons route to this fragment's onClick, which forwards them to the home fragment.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            ButtonDialog.ButtonDialogBuilder builder = new ButtonDialog.ButtonDialogBuilder(
                    getActivity());
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.dialog_home_hint_title, null);
            builder.setContentView(view);
            builder.setPositiveButton(R.string.str_home_dialop_hint_ok,
                    this);
            builder.setNegativeButton(R.string.str_home_dialog_cancel,
                    this);
            return builder.create();
        }

        /**
         * Finds the home fragment by the tag StatusActivity.homelist at the moment of the press
         * and passes the button to its dialogListener, so the dialog keeps no reference to a
         * fragment that may have been recreated.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            HomeFragment home = (HomeFragment) getFragmentManager().findFragmentByTag("StatusActivity.homelist");
            home.dialogListener.onClick(dialog, which);
        }
    }

    /**
     * Refreshes the Bluetooth prompt whenever the adapter state changes, including after the
     * enable request sent from onClick.
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug("Home", "Receive bluetooth state changed");
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                refreshBluetoothLayout();
            }
        }

    };

    /**
     * Registers on the application context; onPause unregisters from that same context, so the
     * calls must stay paired one to one.
     */
    public void registerBluetoothReceiver() {
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        getActivity().getApplicationContext().registerReceiver(bluetoothStateReceiver, filter);
    }

    public void unregisterBluetoothReceiver() {
        getActivity().getApplicationContext().unregisterReceiver(bluetoothStateReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_iv:
                ((StatusActivity) getActivity()).openSettings();
                break;
            case R.id.bluetooth_layout:
                // enable only starts turning the adapter on, so the refresh below may still see it
                // off. The STATE_CHANGED receiver hides the prompt once the adapter is on.
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (null != bluetoothAdapter) {
                    bluetoothAdapter.enable();
                }
                refreshBluetoothLayout();
                break;
            case R.id.notice_permission_layout:
                try {
                    v.getContext().startActivity(
                            new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS").setFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    Logger.logWarning("Home", "Failed to start notification setting activity");
                }
                break;
            case R.id.shop_layout:
                ((StatusActivity) getActivity()).openAppStore();
                break;
            case R.id.notice_layout:
                ((StatusActivity) getActivity()).openMuteApp("phone");
                break;
            case R.id.watchface_layout:
                ((StatusActivity) getActivity()).showWatchFacePreview();
                break;
            default:
                break;
        }
    }

    @Override
    public void onShapeChanged(boolean circleShape) {
        if (getActivity() != null) {
            connSwitcher.setDefaultPicture(getActivity().getApplicationContext());
        }
    }

}
