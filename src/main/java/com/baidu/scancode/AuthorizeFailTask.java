/*
 * Runnable that reports a failed authorization to the PwdCallbackListener's callback, and does
 * nothing when that callback is null.
 */
package com.baidu.scancode;

class AuthorizeFailTask implements Runnable {

    final PwdCallbackListener task;

    AuthorizeFailTask(PwdCallbackListener task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.callback != null) {
            task.callback.onSetAuthorize(false);
        }
    }
}
