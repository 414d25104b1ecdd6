/*
 * Decides whether showing the scan code needs a fresh password check, using an in-memory verified
 * flag and a last-check time stored per user. The time lives in the ScanCodeProtectionCheck
 * preferences under the user's hashed login id plus "time", so each account keeps its own time.
 * Without a login id, nothing is saved and an empty time is read. The verified flag lives on the
 * static singleton, so it lasts as long as the process.
 */
package com.baidu.scancode;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.paysdk.storage.PayDataCache;
import com.baidu.wallet.api.BaiduWallet;
import com.baidu.wallet.core.DebugConfig;
import com.baidu.wallet.core.utils.Md5Utils;
import com.baidu.wallet.core.utils.SharedPreferencesUtils;
import com.baidu.wallet.core.utils.StringUtils;

public final class ScanCodeProtection {

	private static ScanCodeProtection instance;

	/**
	 * Starts false, so needsPasswordCheck returns true until setVerified(true) is called.
	 */
	private boolean verified = false;

	private ScanCodeProtection() {
	}

	public synchronized static ScanCodeProtection getInstance() {
		if (instance == null) {
			instance = new ScanCodeProtection();
		}
		return instance;
	}

	/**
	 * Hashes the first non-empty value among loginUid, loginName and loginToken, each suffixed
	 * with the environment name, and then the wallet login token. It returns null without login
	 * data or when every value is empty.
	 */
	private String getLoginHash(Context context) {
		String loginUserId = null;
		String env = DebugConfig.getInstance(context).getEnvironment();
		if (BaiduWallet.getInstance().getLoginData() != null) {
			loginUserId = (String) BaiduWallet.getInstance().getLoginData().get("loginUid" + env);
			if (!TextUtils.isEmpty(loginUserId)) {
				loginUserId = Md5Utils.toMD5(loginUserId);
			} else {
				loginUserId = (String) BaiduWallet.getInstance().getLoginData().get("loginName" + env);
				if (!TextUtils.isEmpty(loginUserId)) {
					loginUserId = Md5Utils.toMD5(loginUserId);
				} else {
					loginUserId = (String) BaiduWallet.getInstance().getLoginData().get("loginToken" + env);
					if (!TextUtils.isEmpty(loginUserId)) {
						loginUserId = Md5Utils.toMD5(loginUserId);
					} else {
						loginUserId = BaiduWallet.getInstance().getLoginToken();
						if (!TextUtils.isEmpty(loginUserId)) {
							loginUserId = Md5Utils.toMD5(loginUserId);
						} else {
							loginUserId = null;
						}
					}
				}
			}
		}
		return loginUserId;
	}

	public void saveCheckTime(Context context, String time) {
		String loginUserId = getLoginHash(context);
		if (!TextUtils.isEmpty(loginUserId)) {
			SharedPreferencesUtils.setParam(context, "ScanCodeProtectionCheck",
					loginUserId + "time", time);
		}
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	/**
	 * True when not verified, or when ismPpHome is set and the stored time is more than five
	 * minutes from now in either direction. For example, a time saved at 1,000,000 ms with now at
	 * 1,400,000 ms gives 400,000 > 300,000, so a check is needed. An empty stored time never
	 * counts as expired.
	 */
	public boolean needsPasswordCheck(Context context) {
		if (!isVerified() || (PayDataCache.getInstance().ismPpHome()
			&& !TextUtils.isEmpty(getCheckTime(context)) && Math.abs(System.currentTimeMillis()
			- StringUtils.parseLong(getCheckTime(context))) > 5 * 60 * 1000)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns "" when there is no login id, which needsPasswordCheck treats as no stored time.
	 */
	public String getCheckTime(Context context) {
		String loginUserId = getLoginHash(context);
		if (!TextUtils.isEmpty(loginUserId)) {
			return (String) SharedPreferencesUtils.getParam(context,
					"ScanCodeProtectionCheck", loginUserId + "time", "");
		}
		return "";
	}

	public boolean isVerified() {
		return verified;
	}
}
