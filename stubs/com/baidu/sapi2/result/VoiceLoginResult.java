package com.baidu.sapi2.result;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: the outcome of a VoiceLogin request.
 */
public class VoiceLoginResult extends SapiResult {
    public String uid;
    public String bduss;
}
