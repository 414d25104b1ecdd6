/*
 * Declares one callback that reports whether a state change succeeded.
 */
package com.baidu.wear.app.update;

public interface UpdateCallback {
    void onStateChanged(boolean success);
}
