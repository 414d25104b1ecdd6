package com.baidu.wallet.core;

/**
 * STAND-IN for the wallet/pay SDK (a payment service, not served): nobody is signed in to the
 * wallet and nothing is paid; only a test's own call to BaiduWallet.setLoggedIn may say otherwise.
 * Marks classes whose names must stay.
 */
public interface NoProguard {
}
