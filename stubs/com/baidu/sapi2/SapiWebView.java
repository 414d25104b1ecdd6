package com.baidu.sapi2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.baidu.sapi2.utils.enums.BindWidgetAction;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: the sign-in page view. It is a plain WebView that loads nothing of the service: each
 * load shows the view set as "no network", and the authorization listener hears that sign-in failed.
 */
public class SapiWebView extends WebView {
    public static final int ERROR_NO_SERVICE = -201;

    private AuthorizationListener authorizationListener;
    private View noNetworkView;
    private View timeoutView;
    private ProgressBar progressBar;

    public SapiWebView(Context context) {
        super(context);
    }

    public SapiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnFinishCallback {
        void onFinish();
    }

    public interface OnBackCallback {
        void onBack();
    }

    public interface ChangePwdCallback {
        void onSuccess();
    }

    public interface AuthWidgetCallback {
        void onSuccess(String tpl);
    }

    public interface UniteVerifyCallback {
        void onSuccess(String username, String bduss, SapiAccount account);
    }

    public interface UniteBindCallback {
        void onSuccess(String username, String bduss, SapiAccount account);
    }

    public interface UniteVerifyHandler {
        void handleUniteVerify(String verifyToken, String adText);
    }

    public interface FastRegHandler {
        void handleFastReg();
    }

    public interface VoiceLoginHandler {
        void handleVoiceLogin();
    }

    public interface NMLoginHandler {
        void handleNMLogin();
    }

    public interface WeixinHandler {
        void handleNotInstall();

        void handleServerError(String errorCode);
    }

    public void setOnFinishCallback(OnFinishCallback callback) {
    }

    public void setOnBackCallback(OnBackCallback callback) {
    }

    public void setAuthorizationListener(AuthorizationListener listener) {
        this.authorizationListener = listener;
    }

    public void setSocialLoginHandler(Handler handler) {
    }

    public void setQrAppLoginHandler(Handler handler) {
    }

    public void setDeviceLoginHandler(Handler handler) {
    }

    public void setFastRegHandler(FastRegHandler handler) {
    }

    public void setVoiceLoginHandler(VoiceLoginHandler handler) {
    }

    public void setNmLoginHandler(NMLoginHandler handler) {
    }

    public void setUniteVerifyHandler(UniteVerifyHandler handler) {
    }

    public void setUniteVerifyCallback(UniteVerifyCallback callback) {
    }

    public void setWeixinHandler(WeixinHandler handler) {
    }

    public void setChangePwdCallback(ChangePwdCallback callback) {
    }

    public void setAuthWidgetCallback(AuthWidgetCallback callback) {
    }

    public void setUniteBindCallback(UniteBindCallback callback) {
    }

    public void setNoNetworkView(View view) {
        this.noNetworkView = view;
    }

    public void setTimeoutView(View view) {
        this.timeoutView = view;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /** The service cannot be reached: the "no network" view shows and sign-in fails. */
    private void unreachable() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (noNetworkView != null) {
            noNetworkView.setVisibility(View.VISIBLE);
        }
        // Answered later, as the service's reply would be, to the listener set by then.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (authorizationListener != null) {
                    authorizationListener.onFailed(ERROR_NO_SERVICE, "登录服务不可用");
                }
            }
        });
    }

    public void loadForgetPwd() {
        unreachable();
    }

    public void loadFastReg() {
        unreachable();
    }

    public void loadAuthWidget(String bduss, String authToken) {
        unreachable();
    }

    public void loadUniteBind(String bindToken, String returnUrl) {
        unreachable();
    }

    public void loadSinaSSOLogin() {
        unreachable();
    }

    public void loadRegist() {
        unreachable();
    }

    public void loadQuickUserReg() {
        unreachable();
    }

    public void loadOperationRecord(String bduss) {
        unreachable();
    }

    public void loadModifyPwd(String bduss) {
        unreachable();
    }

    public void loadBindWidget(BindWidgetAction action, String bduss) {
        unreachable();
    }

    public void loadFillUProfile(String bduss) {
        unreachable();
    }

    public void loadLogin(int loginType) {
        unreachable();
    }

    public void loadLogin() {
        unreachable();
    }

    public void loadLoginWithUserName(String username) {
        unreachable();
    }

    public void loadSocialLogin(com.baidu.sapi2.utils.enums.SocialType type, boolean sso) {
        unreachable();
    }

    public void loadUniteVerify(String verifyToken, String returnUrl, String adText) {
        unreachable();
    }

    public void loadWeixinSSOLogin() {
        unreachable();
    }

    public void weixinSSOLogin(String code, String state) {
        unreachable();
    }

    public void onAuthorizedResult(int requestCode, int resultCode, Intent data) {
    }
}
