package com.baidu.scancode;

/**
 * The callbacks of the pay-code calls; each gets a code (0 = done) and the answer as JSON.
 */
public interface BaiduWalletForScancodeInterface {
    interface IRefreshScancodeCallback {
        void onRefreshResult(int code, String json);
    }

    interface IRequestPayResultCallback {
        void onRequestPayResult(int code, String json);
    }

    interface ISetAuthorizeCallback {
        void onSetAuthorize(boolean succeeded);
    }
}
