package com.baidu.wear.wallet.api;

import android.content.Context;

import com.baidu.wear.wallet.WalletTaskManager;

/**
 * The app's entry to watch pay: sets the wallet up for the selected watch and answers the settings
 * switch, through WalletTaskManager.
 */
public class WalletManager {
    private static WalletManager instance;
    private final WalletTaskManager taskManager;

    private WalletManager(Context context) {
        taskManager = WalletTaskManager.getInstance(context);
    }

    public static synchronized WalletManager getInstance(Context context) {
        if (instance == null) {
            instance = new WalletManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Hands the wallet the watch's id source and what to do when pay is not authorised. */
    public void init(TextProvider remoteDeviceIdGenerator, FailureListener errorListener) {
        taskManager.initialize(remoteDeviceIdGenerator, errorListener);
    }

    /** Whether a watch that can pay is selected. */
    public boolean isAvailable() {
        return taskManager.hasRemoteDeviceId();
    }

    /** Whether watch pay is switched on. */
    public boolean isChecked() {
        return taskManager.isPaying();
    }

    /** Asks the wallet whether the user is signed in and may pay with this watch. */
    public void queryLoginState(LoginStateListener listener) {
        taskManager.checkPayState(listener);
    }
}
