/*
 * Handles the request a WalletPlugin sends before showing the pay code, and first dismisses dialog
 * 0 in both outcomes. On success it opens the code screen, going through the password check first
 * when ScanCodeProtection says one is needed. On failure it opens the scan-code activity for the
 * listed codes or posts a load-failure toast, then finishes the plugin.
 */
package com.baidu.scancode;

import com.baidu.wallet.core.beans.IBeanResponseCallback;
import com.baidu.wallet.core.utils.GlobalUtils;

class PluginBeanCallback implements IBeanResponseCallback {
    final WalletPlugin plugin;

    PluginBeanCallback(WalletPlugin walletPlugin) {
        this.plugin = walletPlugin;
    }

    public void onBeanExecFailure(int i, int i2, String str) {
        GlobalUtils.safeDismissDialog(this.plugin.getActivity(), 0);
        // 65231..65233: the pay code feature is not opened yet
        if (i2 == 65231 || i2 == 65232 || i2 == 65233) {
            this.plugin.startOpenScanCodeActivity(this.plugin.getActivity(), i2);
        } else {
            this.plugin.mainHandler.post(new DataLoadFailToast(this, str));
        }
        // Runs after either failure branch, so the plugin closes whether or not another activity
        // was started.
        this.plugin.finishWithoutAnim();
    }

    public void onBeanExecSuccess(int i, Object obj, String str) {
        GlobalUtils.safeDismissDialog(this.plugin.getActivity(), 0);
        if (ScanCodeProtection.getInstance().needsPasswordCheck(this.plugin.getActivity())) {
            this.plugin.checkPwdActivity(this.plugin.getActivity());
        } else {
            this.plugin.startShowCodeActivity(this.plugin.getActivity());
        }
    }
}
