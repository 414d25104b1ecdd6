package com.baidu.wallet.base.controllers;

import android.content.Context;

import com.baidu.wallet.core.utils.Md5Utils;

import java.util.UUID;

/**
 * STAND-IN for the wallet/pay SDK (a payment service, not served): nobody is signed in to the
 * wallet and nothing is paid; only a test's own call to BaiduWallet.setLoggedIn may say otherwise.
 * The pay password screens are the service's: every check and setting is refused.
 */
public class PasswordController {
    public interface IPwdListener {
        void onFail(int errorCode, String message);

        void onSucceed(String password);
    }

    private static final PasswordController INSTANCE = new PasswordController();

    public static PasswordController getPassWordInstance() {
        return INSTANCE;
    }

    public void checkPwd(Context context, String type, IPwdListener listener) {
        listener.onFail(-1, "钱包服务不可用");
    }

    public void checkPwd(Context context, IPwdListener listener) {
        checkPwd(context, null, listener);
    }

    public void setPasswdByUser(Context context, IPwdListener listener) {
        checkPwd(context, null, listener);
    }

    public static String getSeed() {
        return UUID.randomUUID().toString();
    }

    public static String handlePwd(String password, String seed) {
        return Md5Utils.toMD5(seed + password);
    }
}
