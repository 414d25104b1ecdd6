/*
 * Hosts a SapiWebView for Weixin login and receives responses from the Weixin app through
 * IWXAPI.handleIntent, both at creation and on later intents. When launched with
 * extra_load_weixin, it records the caller's login component and starts the SSO page. An auth
 * response with ERR_OK passes its code and state to the web view, while any other auth result
 * reopens the login component and closes the screen. The static loginComponent is shared with
 * AuthListener, which reopens it on failure.
 */
package com.baidu.sapi2.demo.standard.wxapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.demo.util.WebViewHelper;
import com.baidu.sapi2.demo.standard.R;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    private SapiWebView webView;

    /**
     * Set only in onCreate and kept only when the component belongs to this app's own package;
     * otherwise it is null and no screen is reopened.
     */
    static ComponentName loginComponent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_sapi_webview);
        webView = (SapiWebView) findViewById(R.id.sapi_webview);
        wxApi = WXAPIFactory.createWXAPI(this, SapiAccountManager.getInstance().getSapiConfiguration().wxAppID, false);

        wxApi.handleIntent(getIntent(), this);

        WebViewHelper.setup(this, webView);

        webView.setOnBackCallback(new BackCallbackListener(this));
        webView.setOnFinishCallback(new FinishCallbackListener(this));
        webView.setWeixinHandler(new WeixinLoginHandler(this));
        webView.setAuthorizationListener(new AuthListener(this));

        boolean loadWeixin = getIntent().getBooleanExtra("extra_load_weixin", false);
        if (loadWeixin) {
            ComponentName component = (ComponentName) getIntent().getParcelableExtra("extra_login_component");
            if (component != null && getPackageName().equals(component.getPackageName())) {
                loginComponent = component;
            }
            else {
                loginComponent = null;
            }
            webView.loadWeixinSSOLogin();
        }
        
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent instead of the launching one.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from the Weixin app are not handled; the screen simply closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type are ignored and leave the screen open.
        if (ConstantsAPI.COMMAND_SENDAUTH == resp.getType()) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                String state = ((SendAuth.Resp) resp).state;
                String code = ((SendAuth.Resp) resp).code;
                webView.weixinSSOLogin(code, state);
            }
            else {
                if (loginComponent != null) {
                    Intent intent = new Intent();
                    intent.setComponent(loginComponent);
                    startActivity(intent);
                }
                finish();
            }
        }
    }

}
