package com.baidu.wallet.core.beans;

/**
 * STAND-IN for the wallet/pay SDK (a payment service, not served): nobody is signed in to the
 * wallet and nothing is paid; only a test's own call to BaiduWallet.setLoggedIn may say otherwise.
 */
public interface IBeanResponseCallback {
    void onBeanExecSuccess(int beanId, Object response, String message);

    void onBeanExecFailure(int beanId, int errorCode, String message);
}
