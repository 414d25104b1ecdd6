/*
 * Pays a merchant order with a scan code and the user's payment password. setPayParams stores the
 * merchant number, order number, pay code and password, and execBean sends the request and parses
 * the reply as ScanCodeLimitPayResponse. generateRequestParam adds the three order fields first.
 * It then guards the password the same way the open request does: one seed from PasswordController
 * transforms it, SafePay encrypts the seed, and SafePay's key is sent as well.
 */
package com.baidu.scancode.beans;

import android.content.Context;

import com.baidu.android.pay.SafePay;
import com.baidu.scancode.datamodel.ScanCodeLimitPayResponse;
import com.baidu.wallet.base.controllers.PasswordController;
import com.baidu.wallet.core.DebugConfig;
import com.baidu.wallet.core.beans.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ScanCodePayBean extends BaseBean {

    private String spNo;
    private String orderNo;
    private String payCode;
    private String password;

    public ScanCodePayBean(final Context context){
        super(context);
    }

    /**
     * This must run before execBean. The password is stored as given and only transformed when
     * generateRequestParam builds the parameters.
     */
    public void setPayParams(String sp_no,String order_no,String pay_code,String password_no){
        spNo = sp_no;
        orderNo = order_no;
        payCode = pay_code;
        password = password_no;
    }

    @Override
    public void execBean() {
        super.execBean(ScanCodeLimitPayResponse.class);
    }

    @Override
    public List generateRequestParam() {
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        // 商户sp_no
        param.add(new BasicNameValuePair("sp_no",spNo));
        // 商户order_no
        param.add(new BasicNameValuePair("order_no",orderNo));
        // payCode
        param.add(new BasicNameValuePair("pay_code",payCode));

        //密码控件需要加密
        String seed = PasswordController.getSeed();
        // handlePwd and encrypt are fed the same seed value, so mobile_pwd and seed are always
        // sent as a matching pair.
        String mobilePwd = PasswordController.handlePwd(password, seed);
        String encryptSeed = SafePay.getInstance().encrypt(seed);
        param.add(new BasicNameValuePair("mobile_pwd",mobilePwd));
        param.add(new BasicNameValuePair("seed",encryptSeed));
        param.add(new BasicNameValuePair("key", SafePay.getInstance().getpw()));

        return param;

    }

    @Override
    public int getBeanId() {
        // This is the fixed id 53251 for the pay request.
        return 53251;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    public String getUrl() {
        return DebugConfig.getInstance(mContext).getWalletHttpsHost() + "/_u/o2o/b2c/pay";
    }
}
