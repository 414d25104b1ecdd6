package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.result.VoiceLoginResult;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: told how a voice-print sign-in goes.
 */
public abstract class VoiceLoginCallback implements SapiCallback<SapiResult> {
    public abstract void onPwdVerifyFailure(VoiceLoginResult result);
}
