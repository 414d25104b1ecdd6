package com.baidu.scancode.datamodel;

import com.baidu.wallet.core.NoProguard;

/**
 * The server's answer to a create-code request.
 */
public class CreateScanCodeResponse implements NoProguard {
    public String pay_code;
    public String pay_type;
    public String more_card;
    public ScanCodePayStyleInfo pay;
}
