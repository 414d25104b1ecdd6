package com.baidu.sapi2.dto;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: what a voice-print check asks about.
 */
public class VoiceCheckDTO {
    public String bduss;
    public AccountType accountType;
    public String account;

    public enum AccountType {
        MERGE, USERNAME, PHONE
    }
}
