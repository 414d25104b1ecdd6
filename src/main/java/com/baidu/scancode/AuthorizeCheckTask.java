/*
 * Runnable that, when run, hands the context, message and callback stored in an AuthBeanCallback
 * to its controller's checkPasswordThenAuthorize.
 */
package com.baidu.scancode;

class AuthorizeCheckTask implements Runnable {

    final AuthBeanCallback owner;

    AuthorizeCheckTask(AuthBeanCallback o) {
        owner = o;
    }

    @Override
    public void run() {
        owner.controller.checkPasswordThenAuthorize(owner.context, owner.message,
                owner.callback);
    }
}
