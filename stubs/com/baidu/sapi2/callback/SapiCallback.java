package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.SapiResult;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: told how a request goes.
 */
public interface SapiCallback<R extends SapiResult> {
    void onStart();

    void onFinish();

    void onSuccess(R result);

    void onFailure(R result);
}
