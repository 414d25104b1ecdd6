/*
 * Wires the phone side of the watch link, but only in the app's main process. It takes the
 * wearable manager with its message, data and node managers, then registers RPC handlers by
 * message path and data listeners by data path. It then starts the notification stream, SMS
 * observer and the OTA, connection-state and notification-monitor services, and schedules the
 * update check. The static instance and channel are set during onCreate and read through static
 * getters afterwards. The channel comes from preferences, else from a config file filled from a
 * bundled asset, and is cached back into preferences.
 */
package com.baidu.wear.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.baidu.wear.app.service.ContactSearchHandler;
import com.baidu.wear.app.service.LocationHelper;
import com.baidu.wear.app.incomingcall.IncomingCallHandler;
import com.baidu.wear.app.mtj.MtjDataListener;
import com.baidu.wear.app.mute.MuteAppManager;
import com.baidu.wear.app.packagemanager.PackageUpdateService;
import com.baidu.wear.app.passport.PassportManager;
import com.baidu.wear.app.screenshot.ScreenShotListener;
import com.baidu.wear.app.secureadb.SecureAdbMessageListener;
import com.baidu.wear.app.sms.SmsObserver;
import com.baidu.wear.app.sms.SmsRpcService;
import com.baidu.wear.app.ui.mute.RingerVolumeController;
import com.baidu.wear.app.ui.voiceaction.DevicePrefsManager;
import com.baidu.wear.app.update.UpdateManager;
import com.baidu.wear.app.utils.WearSettingsSync;
import com.baidu.wear.app.voice.HttpRpcService;
import com.baidu.wear.app.voice.PhoneActionRpcService;
import com.baidu.wear.app.wallet.SettingsLauncher;
import com.baidu.wear.app.wallet.VoiceActionProvider;
import com.baidu.wear.common.mobileclient.DataManager;
import com.baidu.wear.common.mobileclient.MessageManager;
import com.baidu.wear.common.mobileclient.NodeManager;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.common.network.ImageLoader;
import com.baidu.wear.common.statusbar.SyncStatusBar;
import com.baidu.wear.common.stream.MutedAppsList;
import com.baidu.wear.common.stream.NotificationCollectorMonitorService;
import com.baidu.wear.common.stream.StreamFiltererImpl;
import com.baidu.wear.common.stream.StreamManager;
import com.baidu.wear.common.stream.bridger.NotificationBridger;
import com.baidu.wear.common.util.Logger;
import com.baidu.wear.ota.OTAService;
import com.baidu.wear.ota.QaConfigLoader;
import com.baidu.wear.wallet.api.WalletManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class WearApplication extends BaseApplication {

    /**
     * Set in every process that runs onCreate, including those that skip the rest of the setup, so
     * it is null only before onCreate.
     */
    private static WearApplication instance;
    /**
     * Volatile so a value written through setReady on one thread is seen by isReady on another.
     */
    private volatile boolean ready;

    /**
     * These four stay null in any process other than the main one, so getClientHub returns null
     * there.
     */
    private WearableManager clientHub;
    private MessageManager messageRouter;
    private DataManager serviceRegistry;
    private NodeManager listenerRegistry;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logDebug("WearApplication", "onCreate");
        WearApplication.setInstance(this);
        // If no running process matches this pid, getCurProcessName returns "", which never equals
        // the package name, so no wiring is done.
        String toppid = getCurProcessName(this);
        if (getPackageName().equals(toppid)) {
            clientHub = WearableManager.getInstance(this);
            // All three managers come from the same WearableManager singleton and must be set
            // before the register methods below, which dereference them.
            messageRouter = WearableManager.getInstance(this).getMessageManager();
            serviceRegistry = WearableManager.getInstance(this).getDataManager();
            listenerRegistry = WearableManager.getInstance(this).getNodeManager();

            // Register message handlers.
            messageRouter.addMessageHandler("phone_action", new PhoneActionRpcService(this));
            // Handlers are keyed by message path, so a message on "incomingcall" reaches
            // IncomingCallHandler and one on "HTTP_KEY_CONTENT_TYPE" reaches ContactSearchHandler.
            messageRouter.addMessageHandler("http_service", new HttpRpcService(this));
            messageRouter.addMessageHandler("HTTP_KEY_CONTENT_TYPE", new ContactSearchHandler(this));
            messageRouter.addMessageHandler("secureadb", new SecureAdbMessageListener(this));
            messageRouter.addMessageHandler("incomingcall", new IncomingCallHandler(this));
            // The results of these getInstance calls are not kept; the calls only create the
            // singletons at startup with this context.
            PassportManager.getInstance(this);
            PackageUpdateService.syncAllAppsOnFirstStart(this);
            LocationHelper.getInstance(getApplicationContext());
            registerSetupVoiceAction();
            registerInterruptionsState();
            setUpNotificationStream();
            registerDynamicRinger();
            registerSettings();
            registerBugReport();
            registerWatchAppSync();
            initWallet();
            initStatistics();
            registerSmsObserver();
            startOtaService();
            registerMobileListener();
            startConnectionStateService();
            checkUpdate();
            registerMtj();
        }
    }

    /**
     * Starts the service only when a device name was saved earlier and ConnectionStateService
     * reports it is not running, so an install with no selected device starts nothing here.
     */
    private void startConnectionStateService() {
        SharedPreferences preferences = getSharedPreferences("device",
                Context.MODE_PRIVATE);
        if (preferences != null) {
            String name = preferences.getString("selected_device_name", null);
            if (name != null && !ConnectionStateService.getRunning()) {
                startService(new Intent(this, ConnectionStateService.class));
            }
        }
    }

    public static void setInstance(WearApplication app) {
        instance = app;
    }

    public static WearApplication getInstance() {
        return instance;
    }

    /**
     * Register dynamic ringer
     */
    private void registerDynamicRinger() {
        RingerVolumeController controller = RingerVolumeController.getInstance(this);
        // The controller is registered with the node manager and on the dynamic_ringer data path,
        // so it gets events from both.
        listenerRegistry.addListener(controller);
        serviceRegistry.addListener("dynamic_ringer", controller);
    }

    private void registerSetupVoiceAction() {
        // DevicePrefsManager is registered on the setup data path and with the node manager, the
        // same way as the ringer controller.
        serviceRegistry.addListener("setup", DevicePrefsManager.getInstance(this));
        listenerRegistry.addListener(DevicePrefsManager.getInstance(this));
    }

    /**
     * The phone's filter, reported when the collector starts, is put for the watch; a state the
     * watch puts is applied to the phone's filter. A state equal to the last one is dropped, so
     * neither the app's own put nor the applied filter comes back as a change.
     */
    private void registerInterruptionsState() {
        SyncStatusBar.INS.registerInterruptionsStateListener(this, new SyncStatusBar.Callback<Integer>() {
            // Starts at -1, so the first state is forwarded unless its value is itself -1.
            private int lastState = -1;

            @Override
            public void onResult(Integer filter) {
                SyncStatusBar.InterruptionsState state = SyncStatusBar.InterruptionsState.parse(filter);
                if (state.value() != lastState) {
                    lastState = state.value();
                    // The state is first sent to the watch and then applied locally; if the same
                    // filter arrives twice in a row, the second one does nothing.
                    SyncStatusBar.INS.syncInterruptionsState(WearApplication.this, state);
                    SyncStatusBar.INS.setInterruptionsState(WearApplication.this, state);
                }
            }
        });
    }

    private void setUpNotificationStream() {
        // Assemble notification stream
        MutedAppsList mutedAppsList = MutedAppsList.initializeInstance(
                getApplicationContext(), serviceRegistry);

        serviceRegistry.addListener("mutedapps", mutedAppsList);

        StreamManager streamManager = new StreamManager(this, clientHub,
                new StreamFiltererImpl(this, mutedAppsList));
        StreamManager.setInstance(streamManager);

        NotificationBridger notificationBridger = new NotificationBridger(
                getApplicationContext(), clientHub,
                NotificationManagerCompat.from(this.getApplicationContext()));
        notificationBridger.setStreamManager(streamManager);
        // The bridger is started in the disabled state, after it is given the stream manager and
        // published as the static instance.
        notificationBridger.setEnabled(false);
        NotificationBridger.setInstance(notificationBridger);
        notificationBridger.start();

        // The collector monitor is started only after the stream manager and bridger exist.
        startService(new Intent(this, NotificationCollectorMonitorService.class));
    }

    /**
     * Stays "" until initStatistics runs, so getChannel returns "" before that and in any process
     * that skips the setup.
     */
    private static String channel = "";

    public static String getChannel() {
        return channel;
    }

    private void initStatistics() {
        channel = readChannel(this);
        // The channel is passed as read, even when it is the empty string.
        StatService.setAppChannel(this, channel, true);
    }

    private void initWallet() {
        WalletManager.getInstance(this).init(new VoiceActionProvider(), new SettingsLauncher());
    }

    private void registerBugReport() {
        serviceRegistry.addListener("bugreport", ScreenShotListener.getInstance(this));
    }

    private void registerSmsObserver() {
        // One SmsRpcService serves both the sms data path and the content observer below, so watch
        // requests and provider changes go through the same object.
        SmsRpcService smsRpcService = new SmsRpcService(clientHub, this);
        // sms path
        serviceRegistry.addListener("sms", smsRpcService);

        SmsObserver smsContentObserver = new SmsObserver(this, new Handler(
                this.getMainLooper()), smsRpcService);
        getContentResolver().registerContentObserver(
                Uri.parse("content://mms-sms/"), true, smsContentObserver);
    }

    private void registerWatchAppSync() {
        serviceRegistry.addListener("watch_app_sync", MuteAppManager.getInstance(this));
    }

    private void registerSettings() {
        WearSettingsSync settingsSync = WearSettingsSync.getInstance(this);
        serviceRegistry.addListener("settings", settingsSync);
        listenerRegistry.addListener(settingsSync);
        clientHub.getMessageManager().addMessageHandler(
                "settings", settingsSync);
        // init runs only after settingsSync is registered on the settings data path, with the node
        // manager and on the settings message path.
        settingsSync.init();
    }

    private void startOtaService() {
        // QaConfigLoader runs on its own thread without being waited on, so it and OTAService
        // start with no fixed order between them.
        new Thread(new QaConfigLoader(this)).start();
        startService(new Intent(this, OTAService.class));
    }

    private void registerMobileListener() {
        ImageLoader.INSTANCE.registerMobileListener(this);
    }

    private void checkUpdate() {
        // The update check is not run here; it is only scheduled as an alarm.
        UpdateManager.setAlarm(this);
    }

    public WearableManager getClientHub() {
        return clientHub;
    }

    /**
     * Scans the running app processes for the entry whose pid matches this one and returns "" if
     * none matches.
     */
    private String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                Logger.logDebug("WearApplication", "getCurProcessName: " + appProcess.processName + " ,Pid: " + pid);
                return appProcess.processName;
            }
        }
        return "";
    }

    /**
     * On a first launch with an empty preference and no config file, the bundled asset "channel"
     * is copied to .config/channel in the app data directory, read back, trimmed and stored in
     * usercount_channel. Later launches return the stored value directly.
     */
    public String readChannel(Context context) {
        SharedPreferences channelPreference = context.getSharedPreferences(
                "usercount",
                Context.MODE_PRIVATE);
        String channel = channelPreference.getString("usercount_channel", "");
        if (TextUtils.isEmpty(channel)) {
            InputStream in = null;
            // getFilesDir().getParent() is the app's data directory, so the file sits in .config
            // beside files.
            File channelFileDir = new File(context.getFilesDir().getParent()
                    + File.separator + ".config");
            File channelFile = new File(channelFileDir, "channel");
            Logger.logDebug("WearApplication", "channelFile:" + channelFile.exists() + " channelFileDir:" + channelFileDir.exists());
            if (!channelFile.exists()) {
                // Copy the bundled channel asset into the config file
                try {
                    in = context.getResources().getAssets().open("channel");
                    // The buffer is sized by available() and filled by a single read, and the
                    // whole buffer, not the trimmed text, is what gets written to the file.
                    int length = in.available();
                    byte[] buffer = new byte[length];
                    in.read(buffer);
                    String tempId = EncodingUtils.getString(buffer, "UTF-8").trim();
                    Logger.logDebug("WearApplication", "tempId:" + tempId);
                    // If the asset's text is blank after trimming, "" is returned at once and no
                    // file is created, so the asset is tried again on the next call.
                    if (!TextUtils.isEmpty(tempId)) {
                        if (!channelFileDir.exists()) {
                            channelFileDir.mkdirs();
                        }
                        FileOutputStream fout = new FileOutputStream(channelFile);
                        try {
                            fout.write(buffer, 0, length);
                        } finally {
                            fout.close();
                        }
                    } else {
                        return "";
                    }
                } catch (Exception e) {
                    Logger.logWarningWithThrowable("WearApplication", "Stream error", e);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            Logger.logWarningWithThrowable("WearApplication", "IOException error", e);
                        }
                    }
                }
            }

            try {
                in = new FileInputStream(channelFile);
                int length = in.available();
                byte[] buffer = new byte[length];
                in.read(buffer);
                final String tempId = EncodingUtils.getString(buffer, "UTF-8").trim();
                Logger.logDebug("WearApplication", "channelString:" + tempId);
                // The trimmed content is stored even when empty, and because an empty preference
                // counts as missing, an empty file is read again on the next call.
                if (tempId != null) {
                    channel = tempId;
                    SharedPreferences.Editor editor = channelPreference.edit();
                    editor.putString("usercount_channel", channel);
                    editor.commit();
                }
            } catch (Exception e) {
                Logger.logWarningWithThrowable("WearApplication", "exception error", e);
                return "";
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Logger.logWarningWithThrowable("WearApplication", "exception error", e);
                    }
                }
            }
            return channel;
        }
        // Reached only when the stored preference was not empty.
        return channel;
    }

    private void registerMtj() {
        // Registers MtjDataListener on the mtj data path.
        serviceRegistry.addListener("mtj", new MtjDataListener(this));
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }
}
