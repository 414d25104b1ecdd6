package com.sina.weibo.sdk.api;

/**
 * STAND-IN for the Weibo SDK (not served), under the short names its callers use: Weibo is never
 * installed here, so sign-in reports an error and nothing is shared. This is a message to share (b: its image).
 */
public class b {
    public ImageObject b;
}
