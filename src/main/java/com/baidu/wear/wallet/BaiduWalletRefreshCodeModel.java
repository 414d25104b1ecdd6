/*
 * Gson target for the refresh-code reply, nested as content, then pay, then one balance entry plus
 * an easypay array of PayDetailInfo. ScanCodeTask takes pay_code as the order id and copies
 * pay_type and card_no from the entry whose selected is "1".
 */
package com.baidu.wear.wallet;

import com.baidu.wear.api.NoProGuard;
import com.google.gson.Gson;

class BaiduWalletRefreshCodeModel implements NoProGuard {

    public int ret;
    public String msg;
    public RefreshCodeContent content;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public class RefreshCodeContent implements NoProGuard {
        public String pay_code;
        public String expire_time;
        public String more_card;
        public String pay_type;

        public RefreshCodePayInfo pay;
    }

    public class RefreshCodePayInfo implements NoProGuard {
        public PayDetailInfo balance;
        public PayDetailInfo[] easypay;
    }

    public class PayDetailInfo implements NoProGuard {
        public boolean isBankCard;
        public String pay_type;
        public String card_type;
        public String display_name;
        public String enabled;
        public String card_no;
        public String bank_url;
        /**
         * Compared with the string "1", not read as a boolean.
         */
        public String selected;
        public String bank_name;
    }
}
