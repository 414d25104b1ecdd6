package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.*;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: told how completing a profile goes.
 */
public abstract class FillUserProfileCallback implements SapiCallback<SapiResult> {
    public abstract void onCompleteUser(FillUserProfileResult result);

    public abstract void onBdussExpired(SapiResult result);
}
