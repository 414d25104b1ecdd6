package com.sina.weibo.sdk.api.a;

/**
 * STAND-IN for the Weibo SDK (not served), under the short names its callers use: Weibo is never
 * installed here, so sign-in reports an error and nothing is shared. This is a share's answer (b: 0 shared, 1 cancelled, 2 failed).
 */
public class c {
    public int b;
}
