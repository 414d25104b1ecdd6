package com.baidu.sapi2.dto;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: how many digits the voice password reads.
 */
public class VoiceCodeSetDTO {
    public String bduss;
    public int voiceCode;
}
