package com.baidu.sapi2.result;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: the answer to setting a user name.
 */
public class FillUsernameResult extends SapiResult {
    public com.baidu.sapi2.SapiAccount session;
}
