package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.*;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: told how choosing a popular portrait goes.
 */
public abstract class SetPopularPortraitCallback implements SapiCallback<SapiResult> {
}
