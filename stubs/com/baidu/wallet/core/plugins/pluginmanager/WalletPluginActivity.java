package com.baidu.wallet.core.plugins.pluginmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.wallet.core.plugins.pluginfake.Plugin;

/**
 * STAND-IN for the wallet/pay SDK (a payment service, not served): nobody is signed in to the
 * wallet and nothing is paid; only a test's own call to BaiduWallet.setLoggedIn may say otherwise.
 * Hosts the plugin class named by the extras PACKAGE_NAME and COMPONENT_NAME.
 */
public class WalletPluginActivity extends Activity {
    public static final String PACKAGE_NAME = "com.baidu.paysdk.core.plugins.PACKAGE_NAME";
    public static final String COMPONENT_NAME = "com.baidu.paysdk.core.plugins.COMPONENT_NAME";
    private Plugin plugin;

    /** An intent for a plugin class becomes one for this host; others are kept. */
    public static Intent hosting(Context context, Intent intent) {
        if (intent.getComponent() == null) return intent;
        String name = intent.getComponent().getClassName();
        try {
            if (!Plugin.class.isAssignableFrom(Class.forName(name))) return intent;
        } catch (ClassNotFoundException e) {
            return intent;
        }
        Intent host = new Intent(intent).setClass(context, WalletPluginActivity.class);
        host.putExtra(PACKAGE_NAME, name.substring(0, name.lastIndexOf('.')));
        host.putExtra(COMPONENT_NAME, name.substring(name.lastIndexOf('.') + 1));
        return host;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            plugin = (Plugin) Class.forName(getIntent().getStringExtra(PACKAGE_NAME) + "."
                    + getIntent().getStringExtra(COMPONENT_NAME)).newInstance();
        } catch (Exception e) {
            finish();
            return;
        }
        plugin.attach(this);
        plugin.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (plugin != null) plugin.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (plugin == null || !plugin.onBackPressed()) super.onBackPressed();
    }
}
