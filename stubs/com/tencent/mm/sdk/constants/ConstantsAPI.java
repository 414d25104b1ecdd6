package com.tencent.mm.sdk.constants;

/**
 * STAND-IN for the old WeChat SDK, which is not served: WeChat is never installed here, so no
 * WeChat message ever arrives and nothing is sent.
 */
public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
}
