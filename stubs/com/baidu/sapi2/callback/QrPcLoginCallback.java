package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.*;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: told how a QR sign-in on a computer goes.
 */
public abstract class QrPcLoginCallback implements SapiCallback<SapiResult> {
    public abstract void onBdussExpired(SapiResult result);

    public abstract void onIncompleteUser(SapiResult result);
}
