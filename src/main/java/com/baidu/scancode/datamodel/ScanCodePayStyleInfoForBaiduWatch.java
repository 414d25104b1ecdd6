/*
 * Groups one balance entry and an array of easypay card entries.
 */
package com.baidu.scancode.datamodel;

import com.baidu.wallet.core.NoProguard;

public class ScanCodePayStyleInfoForBaiduWatch implements NoProguard {
    public ScanCodeBankInfo balance;
    public ScanCodeBankInfo []easypay;
}
