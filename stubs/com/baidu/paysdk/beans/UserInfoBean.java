package com.baidu.paysdk.beans;

import android.content.Context;

import com.baidu.paysdk.datamodel.DirectPayContentResponse;
import com.baidu.wallet.core.DebugConfig;
import com.baidu.wallet.core.beans.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the wallet/pay SDK (a payment service, not served): nobody is signed in to the
 * wallet and nothing is paid; only a test's own call to BaiduWallet.setLoggedIn may say otherwise.
 */
public class UserInfoBean extends BaseBean {
    public UserInfoBean(Context context) {
        super(context);
    }

    @Override
    public void execBean() {
        execBean(DirectPayContentResponse.class);
    }

    @Override
    public List generateRequestParam() {
        return new ArrayList();
    }

    @Override
    public int getBeanId() {
        return 6;
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return DebugConfig.getInstance(mContext).getWalletHttpsHost() + "/_u/user_info";
    }
}
