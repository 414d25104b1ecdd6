package com.baidu.wallet.core.plugins.pluginfake;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.wallet.core.plugins.pluginmanager.WalletPluginActivity;

/**
 * STAND-IN for the wallet/pay SDK (a payment service, not served): nobody is signed in to the
 * wallet and nothing is paid; only a test's own call to BaiduWallet.setLoggedIn may say otherwise.
 * A screen that runs inside WalletPluginActivity (mAct); starting another plugin class goes
 * through a new WalletPluginActivity.
 */
public class Plugin {
    protected Activity mAct;

    public void attach(Activity activity) {
        mAct = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
    }

    public Activity getActivity() {
        return mAct;
    }

    public void setContentView(int layoutId) {
        mAct.setContentView(layoutId);
    }

    public View findViewById(int id) {
        return mAct.findViewById(id);
    }

    public void startActivity(Intent intent) {
        mAct.startActivity(WalletPluginActivity.hosting(mAct, intent));
    }

    public void finish() {
        mAct.finish();
    }

    public void finishWithoutAnim() {
        mAct.finish();
        mAct.overridePendingTransition(0, 0);
    }

    /** True when the plugin handled the back key itself. */
    public boolean onBackPressed() {
        return false;
    }
}
