/*
 * Extends the SDK login screen by attaching its own authorization listener to the web view. It
 * forwards each outcome to the listeners of the current PassportManager, when one exists. Success
 * and failure finish the screen, while forgot-password opens ForgetPwdActivity and leaves this
 * screen open. onDestroy reports a failure with errorCode when no outcome was handled.
 */
package com.baidu.wear.app.passport;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.demo.activity.ForgetPwdActivity;
import com.baidu.sapi2.demo.activity.LoginActivity;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.baidu.wear.resources.ids.ResourceIds;

/**
 * Enhanced SDK Login Activity, add authentication listener to SapiWebView
 */
public class PassportLoginActivity extends LoginActivity {
    /**
     * Stays true until the listener handles success, failure or forgot-password. onDestroy reports
     * a failure only while it is still true, so leaving the screen another way counts as one
     * failed login; a rotation, which opens the screen again, does not.
     */
    private boolean active = true;
    /**
     * This code is reported, with a null message, when the screen closes without an outcome;
     * nothing here changes it.
     */
    private int errorCode = 1;
    private SapiWebView webView2;

    private AuthorizationListener authorizationListener2 = new AuthorizationListener() {
        @Override
        public void onSuccess() {
            PassportManager instance = PassportManager.getCurrentInstance();
            if (instance != null) {
                instance.notifyLoginSuccess();
            }

            active = false;
            finish();
        }

        @Override
        public void onFailed(int errorCode, String errorMsg) {
            // The toast shows the SDK's code and message before the listeners are told.
            Toast.makeText(PassportLoginActivity.this,
                    String.format("登录失败(%d:%s)", errorCode, errorMsg),
                    Toast.LENGTH_SHORT
            ).show();

            PassportManager instance = PassportManager.getCurrentInstance();
            if (instance != null) {
                instance.notifyLoginFailed(errorCode, errorMsg);
            }

            active = false;
            finish();
        }

        @Override
        public boolean onForgetPwd() {
            PassportManager instance = PassportManager.getCurrentInstance();
            if (instance != null) {
                instance.notifyForgetPassword();
            }

            // Clearing the flag means a later destruction of this screen reports no failure, even
            // though the listeners received no login result.
            active = false;
            Intent intent = new Intent(PassportLoginActivity.this, ForgetPwdActivity.class);
            startActivity(intent);
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new creation of the screen starts unhandled, so it reports its own outcome or
        // failure.
        active = true;

        // This relies on super.onCreate having set a layout that contains this view.
        webView2 = (SapiWebView) findViewById(ResourceIds.ViewIds.sapi_webview);
        webView2.setAuthorizationListener(authorizationListener2);
    }

    @Override
    protected void onDestroy() {
        PassportManager instance = PassportManager.getCurrentInstance();
        if (instance != null && active && !isChangingConfigurations()) {
            instance.notifyLoginFailed(errorCode, null);
        }
        super.onDestroy();
    }
}
