package com.baidu.paysdk.datamodel;

import android.content.Context;

import com.baidu.paysdk.storage.PayDataCache;

/**
 * STAND-IN for the wallet/pay SDK (a payment service, not served): nobody is signed in to the
 * wallet and nothing is paid; only a test's own call to BaiduWallet.setLoggedIn may say otherwise.
 * The user-info answer: whether a pay password is set.
 */
public class DirectPayContentResponse {
    public static class User {
        public String has_mobile_pwd;

        public void decrypt() {
        }
    }

    public static class EasyPay {
        public void decrypt() {
        }
    }

    public static class Pay {
        public EasyPay easypay = new EasyPay();
    }

    public User user = new User();
    public Pay pay = new Pay();

    public void storeResponse(Context context) {
        PayDataCache.getInstance().setHasMobilePwd("1".equals(user.has_mobile_pwd));
    }
}
