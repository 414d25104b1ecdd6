package com.baidu.paysdk.storage;

/**
 * STAND-IN for the wallet/pay SDK (a payment service, not served): nobody is signed in to the
 * wallet and nothing is paid; only a test's own call to BaiduWallet.setLoggedIn may say otherwise.
 */
public class PayDataCache {
    private static final PayDataCache INSTANCE = new PayDataCache();
    private boolean ppHome;
    private boolean mobilePwd;

    public static PayDataCache getInstance() {
        return INSTANCE;
    }

    public void setmPpHome(boolean ppHome) {
        this.ppHome = ppHome;
    }

    public boolean ismPpHome() {
        return ppHome;
    }

    public void setHasMobilePwd(boolean mobilePwd) {
        this.mobilePwd = mobilePwd;
    }

    public boolean hasMobilePwd() {
        return mobilePwd;
    }
}
