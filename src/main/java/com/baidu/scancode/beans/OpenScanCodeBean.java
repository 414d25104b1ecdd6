/*
 * Sends the request that opens scan-code payment, guarded by the user's payment password. The
 * caller sets the password, then execBean sends it and parses the reply as OpenScanCodeResponse.
 * The password is only transformed while the parameters are built. A seed from PasswordController
 * turns it into mobile_pwd, SafePay encrypts that seed, and SafePay's key value is sent with them.
 */
package com.baidu.scancode.beans;

import android.content.Context;

import com.baidu.android.pay.SafePay;
import com.baidu.scancode.datamodel.OpenScanCodeResponse;
import com.baidu.wallet.base.controllers.PasswordController;
import com.baidu.wallet.core.DebugConfig;
import com.baidu.wallet.core.beans.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OpenScanCodeBean extends BaseBean {

    public OpenScanCodeBean(Context context) {
        super(context);
    }

    private String password;

    public void setPassword(String pwd){
        password = pwd;
    }
    @Override
    public void execBean() {
        super.execBean(OpenScanCodeResponse.class);
    }

    @Override
    public List generateRequestParam() {
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        // The seed is read once and reused for both the password transform and the encrypted seed
        // parameter, so the two values always belong together.
        String seed = PasswordController.getSeed();
        String mobilePwd = PasswordController.handlePwd(password, seed);
        String encryptSeed = SafePay.getInstance().encrypt(seed);
        param.add(new BasicNameValuePair("mobile_pwd",mobilePwd));
        param.add(new BasicNameValuePair("seed",encryptSeed));
        param.add(new BasicNameValuePair("key", SafePay.getInstance().getpw()));
        return param;
    }

    @Override
    public int getBeanId() {
        // This is the fixed id 53249, the same number OpenScanCodeActivity passes to
        // ScanCodeBeanFactory to get this bean.
        return 53249;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    public String getUrl() {
        return DebugConfig.getInstance(mContext).getWalletHttpsHost() + "/_u/o2o/b2c/open";
    }
}
