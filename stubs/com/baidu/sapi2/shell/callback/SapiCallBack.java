package com.baidu.sapi2.shell.callback;

import com.baidu.sapi2.shell.response.SapiResponse;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: told how an older-style request ended.
 */
public interface SapiCallBack<R extends SapiResponse> {
    void onSuccess(R response);

    void onNetworkFailed();

    void onSystemError(int errorCode);
}
