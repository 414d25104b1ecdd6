package com.baidu.wear.app.passport;

/**
 * Callback for passport SDK, handle user information
 */
public interface UserInfoListener {

    /**
     * incomplete carries the incompleteUser flag of the fetched user info result.
     */
    void onUserInfo(boolean incomplete);
}
