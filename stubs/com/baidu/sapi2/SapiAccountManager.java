package com.baidu.sapi2;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have. Nobody is signed in here: there is no session, unless a caller saves an account and
 * validates it, and every request the account service makes is refused.
 */
public final class SapiAccountManager {
    private static final SapiAccountManager INSTANCE = new SapiAccountManager();
    private final SapiAccountService accountService = new SapiAccountService();
    private final SapiConfiguration configuration = new SapiConfiguration();

    private final List<SapiAccount> loginAccounts = new ArrayList<SapiAccount>();
    private SapiAccount session;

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

    /** The signed-in account: none, until validate makes a saved account current. */
    public SapiAccount getSession() {
        return session;
    }

    /** A value of the session (uid, displayname, username, bduss, ptoken), or null. */
    public String getSession(String key) {
        return getSession(key, null);
    }

    public String getSession(String key, String defaultValue) {
        if (session == null) {
            return defaultValue;
        }
        String value = "uid".equals(key) ? session.uid : "displayname".equals(key) ? session.displayname
                : "username".equals(key) ? session.username : "bduss".equals(key) ? session.bduss
                : "ptoken".equals(key) ? session.ptoken : null;
        return value == null ? defaultValue : value;
    }

    public boolean isLogin() {
        return session != null;
    }

    public void logout() {
        session = null;
    }

    /** The accounts saved on this device; none but what a caller saved with addLoginAccount. */
    public List<SapiAccount> getLoginAccounts() {
        return new ArrayList<SapiAccount>(loginAccounts);
    }

    public void addLoginAccount(SapiAccount account) {
        loginAccounts.remove(account);
        loginAccounts.add(account);
    }

    public void removeLoginAccount(SapiAccount account) {
        loginAccounts.remove(account);
        if (account.equals(session)) {
            session = null;
        }
    }

    /** Makes a saved account the session. */
    public void validate(SapiAccount account) {
        if (!loginAccounts.contains(account)) {
            loginAccounts.add(account);
        }
        session = account;
    }
}
