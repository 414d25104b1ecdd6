package com.baidu.wallet.core.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * STAND-IN for the wallet/pay SDK (a payment service, not served): nobody is signed in to the
 * wallet and nothing is paid; only a test's own call to BaiduWallet.setLoggedIn may say otherwise.
 */
public class Md5Utils {
    public static String toMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return null;
        }
    }
}
