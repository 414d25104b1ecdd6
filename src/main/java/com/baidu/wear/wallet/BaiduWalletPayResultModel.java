/*
 * Gson target for the pay-result reply: ScanCodeTask parses it and switches on
 * content.trans_status, and WalletUtil turns the inner info into user text; field names must match
 * the JSON keys Gson maps them from.
 */
package com.baidu.wear.wallet;

import com.baidu.wear.api.NoProGuard;
import com.google.gson.Gson;

class BaiduWalletPayResultModel implements NoProGuard {

    public int ret;
    public String msg;
    public PayResultInfo content;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public class PayResultInfo implements NoProGuard {

        public int trans_status; // error code
        public String trans_err_msg; // trans_status error description
        public String total_amount;
        public String paytype_desc;
        public String score_tip;
        public String goods_name;

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }
}
