package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.SapiResult;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: told how a user-info request goes.
 */
public abstract class GetUserInfoCallback implements SapiCallback<SapiResult> {
    public abstract void onBdussExpired(SapiResult result);
}
