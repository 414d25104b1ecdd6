/*
 * Builds the help and rules page URLs by appending fixed paths to the wallet HTTP host from
 * DebugConfig, so both follow the configured environment; only the help URL adds sdk=yes.
 */
package com.baidu.scancode;

import android.content.Context;

import com.baidu.wallet.core.DebugConfig;

public class ScanCodeUrls {

	public static String getHelpUrl(Context context) {
		return DebugConfig.getInstance(context).getWalletHttpHost()
				+ "/content/mywallet/o2o/b2c/help.html?titlebar=no&sdk=yes";
	}

	public static String getRulesUrl(Context context) {
		return DebugConfig.getInstance(context).getWalletHttpHost()
				+ "/content/mywallet/o2o/b2c/rules.html?titlebar=no";
	}

}
