/*
 * Handles Weixin errors reported by the web view: a missing Weixin app or a server error shows a
 * toast and closes the entry screen, without showing the error code.
 */
package com.baidu.sapi2.demo.standard.wxapi;

import android.widget.Toast;

import com.baidu.sapi2.SapiWebView;

class WeixinLoginHandler implements SapiWebView.WeixinHandler {

    final WXEntryActivity activity;

    WeixinLoginHandler(WXEntryActivity activity) {
        this.activity = activity;
    }

    public void handleNotInstall() {
        Toast.makeText(activity, "微信未安装", Toast.LENGTH_LONG).show();
        activity.finish();
    }

    public void handleServerError(String errorCode) {
        Toast.makeText(activity, "服务错误", Toast.LENGTH_LONG).show();
        activity.finish();
    }

}
