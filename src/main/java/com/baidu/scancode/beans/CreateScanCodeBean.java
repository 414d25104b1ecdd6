/*
 * Builds the request that asks the wallet server to create a payment code. The caller stores pay
 * type, card number, the previous pay code and a bean id through setCreateParams. execBean then
 * sends the request and parses the reply as CreateScanCodeResponse. getBeanId returns whatever id
 * the caller supplied, not a fixed number.
 */
package com.baidu.scancode.beans;

import android.content.Context;

import com.baidu.scancode.datamodel.CreateScanCodeResponse;
import com.baidu.wallet.core.DebugConfig;
import com.baidu.wallet.core.beans.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CreateScanCodeBean extends BaseBean{
    public CreateScanCodeBean(Context context) {
        super(context);
    }

    private String payType;
    private String cardNo;
    private String currentPayCode;
    private int beanId;

    /**
     * Call this before execBean, since generateRequestParam reads these fields; beanid becomes the
     * value getBeanId returns.
     */
    public void setCreateParams(String pay_type, String card_no, String current_pay_code,int beanid){
        payType = pay_type;
        cardNo = card_no;
        currentPayCode = current_pay_code;
        beanId = beanid;
    }
    @Override
    public void execBean() {
        super.execBean(CreateScanCodeResponse.class);
    }

    @Override
    public List generateRequestParam() {
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("pay_type",payType));
        param.add(new BasicNameValuePair("card_no",cardNo));
        //该产品之前的交易码
        param.add(new BasicNameValuePair("current_pay_code",currentPayCode));
        return param;
    }

    @Override
    public int getBeanId() {
        return beanId;
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        // The path is appended to the HTTPS host that DebugConfig holds for this context.
        return DebugConfig.getInstance(mContext).getWalletHttpsHost() + "/o2o/0/b2c/0/create_code/0";
    }
}
