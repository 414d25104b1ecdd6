package com.tencent.mm.sdk.modelbase;

/**
 * STAND-IN for the old WeChat SDK, which is not served: WeChat is never installed here, so no
 * WeChat message ever arrives and nothing is sent.
 */
public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
