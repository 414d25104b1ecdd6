/*
 * Hosts the account SDK's web login page and sends each native request the page makes to a handler
 * object built around this activity. onCreate sets the layout and initWebView wires every handler
 * before loadLogin starts the page. Results from launched activities arrive in onActivityResult:
 * each one goes to the web view first. After that, request code 1002 carrying a QR login text
 * starts an app QR login, and request codes 1001 and 1003 are replayed on the shared
 * authorizationListener. loginByDevice and dismissProgressDialog share the progressDialog field,
 * which is shown while device login runs.
 */
package com.baidu.sapi2.demo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.demo.util.WebViewHelper;
import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.baidu.sapi2.utils.SapiUtils;
import com.baidu.sapi2.utils.enums.QrLoginAction;

import java.util.Map;

/**
 * 登录页
 */
public class LoginActivity extends Activity {

    /**
     * Null until the first loginByDevice call. dismissProgressDialog hides it but never clears it.
     */
    ProgressDialog progressDialog;

    private SapiWebView webView;
    /**
     * The same listener is given to the web view and called directly from onActivityResult, so
     * both paths report success and failure through one object.
     */
    private AuthorizationListener authorizationListener = new LoginActivityAuthListener(this);

    /**
     * 扫码登录
     */
    private void startQrAppLogin(Map<String, String> map) {
        // Only the "sign" entry of the parsed schema is sent, and the action is always LOGIN.
        SapiAccountManager.getInstance().getAccountService()
                .qrAppLogin(new QrLoginCallback2(this), map.get("sign"), QrLoginAction.LOGIN.getName());
    }

    /**
     * 设备登录
     */
    final void loginByDevice() {
        progressDialog = ProgressDialog.show(LoginActivity.this, null, "登录中...", true);

        // A false return is handled at once as a failure. Otherwise the dialog stays shown after
        // this method returns.
        boolean callStatus = SapiAccountManager.getInstance().getAccountService()
                .deviceLogin(new LoginNetworkCallback(this));

        if (!callStatus) {
            dismissProgressDialog();
            Toast.makeText(this, "登录失败，请使用其他登录方式", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 关闭ProgressDialog
     */
    final void dismissProgressDialog() {
        // Skips the dismissal when no dialog was ever shown, when it is already hidden, or when
        // the activity is finishing.
        if ((progressDialog != null) && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    protected void initWebView() {
        webView = (SapiWebView) findViewById(R.id.sapi_webview);
        WebViewHelper.setup(this, webView);
        webView.setOnFinishCallback(new LoginFinishCallback(this));
        webView.setAuthorizationListener(authorizationListener);
        webView.setSocialLoginHandler(new LoginSocialHandler(this));
        webView.setFastRegHandler(new LoginFastRegHandler(this));
        webView.setQrAppLoginHandler(new LoginCaptureHandler(this));
        webView.setDeviceLoginHandler(new LoginRefreshHandler(this));
        webView.setVoiceLoginHandler(new LoginVoiceHandler(this));
        webView.setNmLoginHandler(new LoginNmHandler(this));
        webView.setUniteVerifyHandler(new LoginUniteVerifyHandler(this));
        webView.loadLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches the web view first, whatever its request code, before the local
        // checks below run.
        webView.onAuthorizedResult(requestCode, resultCode, data);
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            String textResult = data.getStringExtra("result_text");
            // Text that is not a QR login schema gets the error toast. Schema text whose "lp" is
            // not "app" is ignored without any message.
            if (SapiUtils.isQrLoginSchema(textResult)) {
                Map<String, String> map = SapiUtils.parseQrLoginSchema(textResult);
                if ("app".equals(map.get("lp"))) {
                    //手机对app扫码登录
                    startQrAppLogin(map);
                }
            } else {
                Toast.makeText(this, "抱歉，您扫描的二维码有误，请重新扫描", Toast.LENGTH_SHORT).show();
            }
        }
        // Result code 1001 reports success. Result code 1002 reports failure with the result_msg
        // extra and result_code, which defaults to -100 when that extra is absent.
        if (requestCode == 1001) {
            if (resultCode == 1001) {
                authorizationListener.onSuccess();
            }
            if (resultCode == 1002) {
                authorizationListener.onFailed(data.getIntExtra("result_code", -100),
                        data.getStringExtra("result_msg"));
            }
        }
        // Handled exactly like request code 1001.
        if (requestCode == 1003) {
            if (resultCode == 1001) {
                authorizationListener.onSuccess();
            }
            if (resultCode == 1002) {
                authorizationListener.onFailed(data.getIntExtra("result_code", -100),
                        data.getStringExtra("result_msg"));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_webview);
        initWebView();
    }
}
