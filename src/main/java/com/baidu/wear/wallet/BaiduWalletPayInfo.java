/*
 * Pairs a pay code with the pay-method entries shown for it and turns both into JSON through Gson;
 * WalletUtil builds one after rewriting the display fields and keeps only the toString output.
 */
package com.baidu.wear.wallet;

import com.baidu.wear.api.NoProGuard;
import com.google.gson.Gson;

class BaiduWalletPayInfo implements NoProGuard {

    private BaiduWalletRefreshCodeModel.PayDetailInfo[] payInfos;
    private String payCode;

    BaiduWalletPayInfo(String payCode, BaiduWalletRefreshCodeModel.PayDetailInfo[] payInfos) {
        this.payCode = payCode;
        this.payInfos = payInfos;
    }

    String getPayCode() {
        return payCode;
    }

    BaiduWalletRefreshCodeModel.PayDetailInfo[] getPayInfos() {
        return payInfos;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
