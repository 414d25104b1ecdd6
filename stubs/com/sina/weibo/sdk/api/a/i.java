package com.sina.weibo.sdk.api.a;

import com.sina.weibo.sdk.api.b;

/**
 * STAND-IN for the Weibo SDK (not served), under the short names its callers use: Weibo is never
 * installed here, so sign-in reports an error and nothing is shared. This is a share request (a: its transaction, c: the message).
 */
public class i {
    public String a;
    public b c;
}
