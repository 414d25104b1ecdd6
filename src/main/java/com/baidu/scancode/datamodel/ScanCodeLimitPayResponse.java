package com.baidu.scancode.datamodel;

import com.baidu.wallet.core.NoProguard;

/**
 * The server's answer to a pay-code payment.
 */
public class ScanCodeLimitPayResponse implements NoProguard {
    public String order_no;
    public String total_amount;
}
