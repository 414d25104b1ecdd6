package com.baidu.sapi2;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: the sign-in settings of this app.
 */
public class SapiConfiguration {
    public String wxAppID = "";
    public Domain environment = Domain.DOMAIN_ONLINE;

    /** Which passport servers the app talks to. */
    public enum Domain {
        DOMAIN_ONLINE, DOMAIN_QA
    }
}
