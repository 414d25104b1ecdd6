package com.baidu.sapi2.shell.response;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: an answer of the service.
 */
public class SapiResponse {
    public String bduss;
    public String displayname;
    public String uid;
}
