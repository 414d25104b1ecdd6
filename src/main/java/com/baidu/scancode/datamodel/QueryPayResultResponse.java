package com.baidu.scancode.datamodel;

import com.baidu.wallet.core.NoProguard;

/**
 * The server's answer to a pay-result query for one pay code.
 */
public class QueryPayResultResponse implements NoProguard {
    public int trans_status;
    public String trans_err_msg;
    public TransInfo trans_info;

    public static class TransInfo implements NoProguard {
        public String goods_name;
        public String total_amount;
        public String score_tip;
        public String paytype_desc;
    }
}
