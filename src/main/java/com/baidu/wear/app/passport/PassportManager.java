package com.baidu.wear.app.passport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.result.GetUserInfoResult;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.wear.common.util.Logger;

import java.util.HashSet;

/**
 * The class used by the application to manage login status, this class is a
 * singleton. Users of the class should use the public static method
 * <code>getInstance</code> to get access.
 */
public class PassportManager {
    /**
     * Created by getInstance and kept for the life of the process. getCurrentInstance returns null
     * until then, and the login activity then drops its events.
     */
    private static PassportManager instance;

    private Context context;

    private SapiAccountManager accountManager;

    private HashSet<LoginListener> listeners = new HashSet<LoginListener>();

    private PassportManager(Context context) {
        this.context = context;
        this.accountManager = SapiAccountManager.getInstance();
    }

    /**
     * Gets the instance of Passport manager, creating it if needed.
     * @param context
     *            A context to initialize the passport manager.
     * @return The instance of Passport manager.
     */
    public static synchronized PassportManager getInstance(Context context) {
        // Only the first caller's context is stored; contexts passed later are ignored.
        if (instance == null) {
            instance = new PassportManager(context);
        }
        return instance;
    }

    /**
     * Gets the current running instance of Passport manager.
     * @return The instance of PassportManager if there is one started.
     */
    public static synchronized PassportManager getCurrentInstance() {
        return instance;
    }

    /**
     * Launches the login activity to initiate a login flow.
     * @param context
     *            a context to launch the login activity.
     */
    public void launchLogin(Context context) {
        try {
            Intent i = new Intent(context, PassportLoginActivity.class);
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
            // not an Activity.
            if (!(context instanceof Activity)) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(i);
        } catch (Exception e) {
            // Launch errors are only logged, so the caller gets no signal and no listener is
            // notified.
            Logger.logWarningWithThrowable("Passport", "login exception error", e);
        }
    }

    /**
     * Logs out the current session.
     */
    public void logout() {
        if (accountManager != null) {
            accountManager.logout();
        } else {
            Logger.logError("Passport", "Failed to logout due to empty manager");
        }
    }

    /**
     * Checks if there is an user has logged in.
     * @return True if there is an user logged in.
     */
    public boolean isLoggedIn() {
        // Reports false when there is no account manager.
        boolean st = false;
        if (accountManager != null) {
            st = accountManager.isLogin();
        } else {
            Logger.logError("Passport", "Failed to get login status due to empty manager");
        }
        return st;
    }

    /**
     * Fetch user information.
     * @param listener
     *            The listener to receive the event.
     */
    public void fetchUserInfo(final UserInfoListener listener) {
        if (accountManager != null) {
            // The listener is called only on success. Failure, an expired session and a missing
            // account manager are at most logged, so the listener may never be called.
            accountManager.getAccountService().getUserInfo(
                    new GetUserInfoCallback() {

                        @Override
                        public void onSuccess(SapiResult sapiResult) {
                            GetUserInfoResult getUserInfoResult = (GetUserInfoResult) sapiResult;
                            if (listener != null) {
                                listener.onUserInfo(getUserInfoResult.incompleteUser);
                            }
                        }

                        @Override
                        public void onStart() {
                            Logger.logDebug("Passport", "onStart");

                        }

                        @Override
                        public void onFinish() {
                            Logger.logDebug("Passport", "onFinish");

                        }

                        @Override
                        public void onFailure(SapiResult sapiResult) {
                            Logger.logDebug("Passport", "onFailure");

                        }

                        @Override
                        public void onBdussExpired(SapiResult sapiResult) {
                            Logger.logDebug("Passport", "onBdussExpired");
                        }
                    }, getBduss());
        }
    }

    /**
     * Gets the BDUSS of current user
     * @return The BDUSS of current user.
     */
    public String getBduss() {
        return accountManager != null ? accountManager.getSession("bduss") : null;
    }


    /**
     * Gets the display name of current user
     * @return The display name of current user.
     */
    public String getDisplayName() {
        if (accountManager != null) {
            return accountManager.getSession("displayname");
        } else {
            Logger.logError("Passport", "Failed to get current login user name due to empty manager");
        }
        return null;
    }

    /**
     * Gets the current session data from passport manager.
     * @return The current session data as a SapiAccount.
     */
    public SapiAccount getSession() {
        if (accountManager != null) {
            return accountManager.getSession();
        } else {
            Logger.logError("Passport", "Failed to get current session due to empty manager");
        }
        return null;
    }

    /**
     * Registers a callback listener to receive login events.
     * @param listener
     *            The listener to receive the event.
     */
    public void addListener(LoginListener listener) {
        // A HashSet, so registering the same listener twice keeps one entry. Listeners stay
        // registered until removed.
        listeners.add(listener);
    }

    /**
     * Removes a registered listener.
     * @param listener
     *            The listener to remove.
     */
    public void removeListener(LoginListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners must not add or remove listeners from inside a callback, because the HashSet
     * iteration would throw ConcurrentModificationException.
     */
    void notifyLoginSuccess() {
        for (LoginListener listener : listeners) {
            listener.onLoginSuccess();
        }
    }

    void notifyLoginFailed(int resultCode, String msg) {
        for (LoginListener listener : listeners) {
            listener.onLoginFailed(resultCode, msg);
        }
    }

    /**
     * Each listener's boolean result is ignored.
     */
    void notifyForgetPassword() {
        for (LoginListener listener : listeners) {
            listener.onForgetPassword();
        }
    }
}
