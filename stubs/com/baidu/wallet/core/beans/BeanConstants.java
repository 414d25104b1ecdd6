package com.baidu.wallet.core.beans;

/**
 * STAND-IN for the wallet/pay SDK (a payment service, not served): nobody is signed in to the
 * wallet and nothing is paid; only a test's own call to BaiduWallet.setLoggedIn may say otherwise.
 */
public class BeanConstants {
    /** The pay-code screens run inside this app, not as a loaded plugin. */
    public static boolean isScanCodePlugin = false;
}
