package com.baidu.scancode.datamodel;

import com.baidu.wallet.core.NoProguard;

/**
 * The pay options of a new pay code: the balance and the bank cards.
 */
public class ScanCodePayStyleInfo implements NoProguard {
    public BalanceInfo balance;
    public ScanCodeBankInfo[] easypay;

    public static class BalanceInfo implements NoProguard {
        public String enabled;
        public String display_name;
        public String selected;
    }
}
