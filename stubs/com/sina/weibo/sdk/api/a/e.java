package com.sina.weibo.sdk.api.a;

/**
 * STAND-IN for the Weibo SDK (not served), under the short names its callers use: Weibo is never
 * installed here, so sign-in reports an error and nothing is shared. The nested a hears a share's answer.
 */
public interface e {
    interface a {
        void a(c response);
    }
}
