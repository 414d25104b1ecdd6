package com.baidu.wear.wallet.api;

/**
 * Receives the answer of WalletManager.queryLoginState; the settings switch animates to it.
 */
public interface LoginStateListener {

    /**
     * wallet login state
     * @param isLoggedIn whether the account is logged in
     */
    public void onResult(boolean isLoggedIn);
}
