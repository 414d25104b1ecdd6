package com.baidu.sapi2;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: a signed-in account.
 */
public class SapiAccount {
    public String uid;
    public String displayname;
    public String username;
    public String bduss;
    public String ptoken;
    public com.baidu.sapi2.utils.enums.SocialType socialType;

    public boolean isSocialAccount() {
        return socialType != null;
    }

    public com.baidu.sapi2.utils.enums.SocialType getSocialType() {
        return socialType;
    }

    public ReloginCredentials getReloginCredentials() {
        ReloginCredentials credentials = new ReloginCredentials();
        credentials.account = username;
        credentials.ubi = ptoken;
        return credentials;
    }

    /** What signing in again takes. */
    public static class ReloginCredentials {
        public String account;
        public String ubi;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SapiAccount && uid != null && uid.equals(((SapiAccount) o).uid);
    }

    @Override
    public int hashCode() {
        return uid == null ? 0 : uid.hashCode();
    }
}
