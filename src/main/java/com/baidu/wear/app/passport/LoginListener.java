package com.baidu.wear.app.passport;

/**
 * Callbacks for passport SDK, including login complete, failure and forget password
 */
public interface LoginListener {
    /**
     * Called when login success.
     */
    void onLoginSuccess();

    /**
     * Called when login fail.
     *
     * @param resultCode 错误码
     * @param msg 错误信息
     */
    void onLoginFailed(int resultCode, String msg);

    /**
     * Called when press "forget password" button.
     */
    boolean onForgetPassword();
}
