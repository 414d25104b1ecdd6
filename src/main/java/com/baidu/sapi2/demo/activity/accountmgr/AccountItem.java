package com.baidu.sapi2.demo.activity.accountmgr;

import com.baidu.sapi2.SapiAccount;

/**
 * One saved account in the account manager's list: whether its row is collapsed and whether it is
 * the signed-in account.
 */
public class AccountItem {
    private final SapiAccount account;
    private boolean collapsed;
    private boolean current;

    public AccountItem(SapiAccount account, boolean collapsed, boolean current) {
        this.account = account;
        this.collapsed = collapsed;
        this.current = current;
    }

    public SapiAccount getAccount() {
        return account;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }
}
