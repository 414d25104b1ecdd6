/*
 * Asks the wallet server for the transaction tied to a pay code. setPayCode stores the code, and
 * generateRequestParam sends it as the only parameter, pay_code. execBean parses the reply as
 * QueryPayResultResponse.
 */
package com.baidu.scancode.beans;

import android.content.Context;

import com.baidu.scancode.datamodel.QueryPayResultResponse;
import com.baidu.wallet.core.DebugConfig;
import com.baidu.wallet.core.beans.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QueryPayResultBean extends BaseBean {
    public QueryPayResultBean(Context context) {
        super(context);
    }

    private String payCode;

    /**
     * Call this before execBean; if it is never called, pay_code is sent with a null value.
     */
    public void setPayCode(String pay_no){
        payCode = pay_no;
    }

    @Override
    public void execBean() {
        super.execBean(QueryPayResultResponse.class);
    }

    @Override
    public List generateRequestParam() {
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("pay_code",payCode));
        return param;
    }

    @Override
    public int getBeanId() {
        // This fixed id, 53252, identifies this query request.
        return 53252;
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return DebugConfig.getInstance(mContext).getWalletHttpsHost() + "/o2o/0/b2c/0/query_trans_by_paycode/0";
    }
}
