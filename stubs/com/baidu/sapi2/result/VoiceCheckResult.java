package com.baidu.sapi2.result;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: the outcome of a VoiceCheck request.
 */
public class VoiceCheckResult extends SapiResult {
    public String uid;
    public boolean signUp;
    public String authSid;
    public boolean needVerify;
    public String vcodeStr;
    public String authToken;
    public int voiceCode;
}
