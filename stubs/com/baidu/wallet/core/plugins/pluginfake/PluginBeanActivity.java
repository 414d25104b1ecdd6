package com.baidu.wallet.core.plugins.pluginfake;

import com.baidu.wallet.core.beans.IBeanResponseCallback;

/**
 * STAND-IN for the wallet/pay SDK (a payment service, not served): nobody is signed in to the
 * wallet and nothing is paid; only a test's own call to BaiduWallet.setLoggedIn may say otherwise.
 * A plugin screen that takes the answers of its requests.
 */
public class PluginBeanActivity extends Plugin implements IBeanResponseCallback {
    @Override
    public void onBeanExecSuccess(int beanId, Object response, String message) {
        handleResponse(beanId, response, message);
    }

    @Override
    public void onBeanExecFailure(int beanId, int errorCode, String message) {
        handleFailure(beanId, errorCode, message);
    }

    public void handleResponse(int beanId, Object response, String message) {
    }

    public void handleFailure(int beanId, int errorCode, String message) {
    }

    public void initActionBar(String title) {
    }
}
