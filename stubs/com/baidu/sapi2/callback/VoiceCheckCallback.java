package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.result.VoiceCheckResult;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: told how a voice-print check goes.
 */
public abstract class VoiceCheckCallback implements SapiCallback<SapiResult> {
    public abstract void onAccountTypeConflict(VoiceCheckResult result);

    public abstract void onIncompleteUser(SapiResult result);

    public abstract void onBdussExpired(SapiResult result);
}
