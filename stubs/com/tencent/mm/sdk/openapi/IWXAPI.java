package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * STAND-IN for the old WeChat SDK, which is not served: WeChat is never installed here, so no
 * WeChat message ever arrives and nothing is sent.
 */
public interface IWXAPI {
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    boolean isWXAppInstalled();

    boolean registerApp(String appId);

    boolean sendReq(com.tencent.mm.sdk.modelbase.BaseReq req);
}
