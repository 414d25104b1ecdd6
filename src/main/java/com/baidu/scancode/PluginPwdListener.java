/*
 * Handles the password check the plugin asks for before showing the code. On success it records
 * the check time, marks the session verified in ScanCodeProtection, clears a PayDataCache flag and
 * opens the code screen. On failure it only finishes the plugin.
 */
package com.baidu.scancode;

import android.content.Context;

import com.baidu.paysdk.storage.PayDataCache;
import com.baidu.wallet.base.controllers.PasswordController;

class PluginPwdListener implements PasswordController.IPwdListener {
    final WalletPlugin plugin;
    final Context context;

    PluginPwdListener(WalletPlugin walletPlugin, Context context) {
        this.plugin = walletPlugin;
        this.context = context;
    }

    public void onFail(int i, String str) {
        this.plugin.finish();
    }

    public void onSucceed(String str) {
        // The check time is stored as a decimal string of System.currentTimeMillis().
        ScanCodeProtection.getInstance().saveCheckTime(this.context, new StringBuilder(String.valueOf(System.currentTimeMillis())).toString());
        ScanCodeProtection.getInstance().setVerified(true);
        PayDataCache.getInstance().setmPpHome(false);
        this.plugin.startShowCodeActivity(this.plugin.getActivity());
    }
}
