package com.baidu.sapi2.result;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: the outcome of a QrAppLogin request.
 */
public class QrAppLoginResult extends SapiResult {
    public String country;
    public String province;
    public String city;
}
