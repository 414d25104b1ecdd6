package com.baidu.sapi2;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have. Nobody is ever signed in here: there is no session, and every request the account
 * service makes is refused.
 */
public final class SapiAccountManager {
    private static final SapiAccountManager INSTANCE = new SapiAccountManager();
    private final SapiAccountService accountService = new SapiAccountService();
    private final SapiConfiguration configuration = new SapiConfiguration();

    private SapiAccountManager() {
    }

    public static SapiAccountManager getInstance() {
        return INSTANCE;
    }

    public SapiAccountService getAccountService() {
        return accountService;
    }

    public SapiConfiguration getSapiConfiguration() {
        return configuration;
    }

    /** The signed-in account: none. */
    public SapiAccount getSession() {
        return null;
    }

    /** A value of the session: none. */
    public String getSession(String key) {
        return null;
    }

    public String getSession(String key, String defaultValue) {
        return defaultValue;
    }

    public boolean isLogin() {
        return false;
    }

    public void logout() {
    }
}
