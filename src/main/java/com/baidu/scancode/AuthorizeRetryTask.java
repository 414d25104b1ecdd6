/*
 * Runnable that toggles the authorization flag through the listener's controller when a wallet
 * user is logged in, and otherwise starts a login that gets this task through a
 * LoginRetryListener.
 */
package com.baidu.scancode;

import com.baidu.wallet.api.BaiduWallet;

class AuthorizeRetryTask implements Runnable {

    final PwdCallbackListener task;

    AuthorizeRetryTask(PwdCallbackListener t) {
        task = t;
    }

    @Override
    public void run() {
        if (BaiduWallet.getInstance().isLogin()) {
            // The uid is read when the task runs, so it belongs to whatever account is logged in
            // at that moment.
            task.controller.toggleAuthorize(task.context, task.extra, task.controller.getUid(task.context),
                    task.callback);
        } else {
            BaiduWallet.getInstance().login(new LoginRetryListener(this));
        }
    }
}
