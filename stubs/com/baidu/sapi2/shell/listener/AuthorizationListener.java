package com.baidu.sapi2.shell.listener;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: told how a sign-in in the web view ended.
 */
public abstract class AuthorizationListener {
    public abstract void onSuccess();

    public abstract void onFailed(int errorCode, String errorMsg);

    /** Whether the listener handles "forgot password" itself. */
    public boolean onForgetPwd() {
        return false;
    }
}
