/*
 * Serves the wallet SDK's IWalletListener from PassportManager: login state, token and account
 * data come from the current passport session, and login requests launch the passport login. At
 * most one ILoginBackListener waits at a time; a new login fails the waiting one with code 1, and
 * the passport listener delivers the first outcome to the waiting one and then clears it.
 */
package com.baidu.wear.wallet;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.paysdk.ui.WebViewActivity;
import com.baidu.sapi2.SapiAccount;
import com.baidu.wallet.api.ILoginBackListener;
import com.baidu.wallet.api.IWalletListener;
import com.baidu.wallet.base.datamodel.AccountManager;
import com.baidu.wear.app.passport.LoginListener;
import com.baidu.wear.app.passport.PassportManager;

import java.util.HashMap;
import java.util.Map;

class WalletLoginAdapter implements IWalletListener {


    private Context appContext;
    private PassportManager passportManager;
    /**
     * Pending login callback; written and cleared only while holding this adapter's monitor, the
     * same lock the passport callbacks take, so a swap and a delivery cannot interleave.
     */
    private volatile ILoginBackListener loginListener;

    /**
     * Registered with passportManager in the constructor; each callback reports to the pending
     * listener at most once and then clears it, so passport events with no pending login are only
     * logged.
     */
    private LoginListener passportListener = new LoginListener() {
        @Override
        public void onLoginSuccess() {
            WalletLog.logInfo("walletLogin", "onSuccess");
            synchronized (WalletLoginAdapter.this) {
                if (loginListener != null) {
                    // Type and token are read from the session at the moment of success.
                    loginListener.onSuccess(getLoginType(), getLoginToken());
                }
                loginListener = null;
            }
        }

        @Override
        public void onLoginFailed(int errorcode, String msg) {
            WalletLog.logInfo("walletLogin", "onFailed:" + errorcode + ",msg:" + msg);
            synchronized (WalletLoginAdapter.this) {
                if (loginListener != null) {
                    loginListener.onFail(errorcode, null);
                }
                loginListener = null;
            }
        }

        // A forgot-password event is reported to the waiting listener as failure code 1, and the
        // method returns false.
        @Override
        public boolean onForgetPassword() {
            WalletLog.logInfo("walletLogin", "onForgetPwd");
            synchronized (WalletLoginAdapter.this) {
                if (loginListener != null) {
                    loginListener.onFail(1, null);
                }
                loginListener = null;
            }
            return false;
        }
    };

    public WalletLoginAdapter(Context context, PassportManager passportManager) {
        // The application context is kept so the adapter holds no activity; startPage and login
        // both launch from it.
        this.appContext = context.getApplicationContext();
        this.passportManager = passportManager;
        passportManager.addListener(passportListener);
    }

    @Override
    public void onLoginChanaged(Context context, Map paramMap) {
    }

    @Override
    public void startPage(String url) {
        WalletLog.logInfo("walletLogin", "Demo. startPage. url = " + url);
        Intent intent = new Intent(appContext, WebViewActivity.class);
        intent.putExtra("jump_url", url);
        // Needed because the activity is started from an application context rather than from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    @Override
    public void handlerWalletError(int errorCode) {
        WalletLog.logWarn("walletLogin", "handlerWalletError" + errorCode);
        // Status 5003, which ScanCodeTask and WalletState route to the login-error state, logs out
        // both the passport session and the wallet AccountManager.
        if (errorCode == 5003) {
            passportManager.logout();
            AccountManager.getInstance(appContext).logout();
        }
    }

    @Override
    public boolean isLogin() {
        return passportManager.isLoggedIn();
    }

    @Override
    public void login(ILoginBackListener backListener) {

        // The previous listener is failed with code 1 before being replaced, so a replaced caller
        // is not left waiting; launchLogin runs outside the lock.
        synchronized (this) {
            if(loginListener != null) {
                loginListener.onFail(1, null);
            }
            loginListener = backListener;
        }
        passportManager.launchLogin(appContext);
    }

    @Deprecated
    @Override
    public String getLoginToken() {
        SapiAccount account = passportManager.getSession();
        return account == null ? null : account.bduss;
    }

    @Deprecated
    @Override
    public int getLoginType() {
        SapiAccount account = passportManager.getSession();
        // 0 when the session has a non-empty bduss, 1 when there is no session or bduss is empty.
        return (account == null || TextUtils.isEmpty(account.bduss)) ? 1 : 0;
    }

    /**
     * Returns an empty map when there is no session; otherwise loginType follows the same 0/1 rule
     * as getLoginType, as a string.
     */
    @Override
    public Map<String, String> getLoginData() {
        SapiAccount account = passportManager.getSession();
        Map<String, String> ret = new HashMap<String, String>();
        if (account != null) {
            ret.put("pass_bduss", account.bduss);
            ret.put("loginType", TextUtils.isEmpty(account.bduss) ? String.valueOf(1) : String.valueOf(0));
            ret.put("pass_display_name", account.displayname);
            ret.put("pass_uid", account.uid);
            ret.put("pass_user_name", account.username);
        }
        return ret;
    }
}
