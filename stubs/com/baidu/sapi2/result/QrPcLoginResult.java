package com.baidu.sapi2.result;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: the answer to a QR sign-in on a computer.
 */
public class QrPcLoginResult extends SapiResult {
    public String country;
    public String province;
    public String city;
}
