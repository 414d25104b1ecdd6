package com.baidu.scancode.datamodel;

import com.baidu.wallet.core.NoProguard;

/**
 * One pay option in the pay-code answer, serialised for the watch like its PayDetailInfo.
 */
public class ScanCodeBankInfo implements NoProguard {
    public boolean isBankCard;
    public String pay_type;
    public String card_type;
    public String display_name;
    public String enabled;
    public String card_no;
    public String bank_url;
    public String selected;
    public String bank_name;
}
