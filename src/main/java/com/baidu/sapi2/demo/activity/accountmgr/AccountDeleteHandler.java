/*
 * Handles a row's unbind click: it looks up the item at that position, removes it from the list
 * and from the account manager's login accounts, and, if that item was the current account,
 * switches to the first remaining row.
 */
package com.baidu.sapi2.demo.activity.accountmgr;

import com.baidu.sapi2.SapiAccountManager;

class AccountDeleteHandler implements OnItemDeleteListener {

    final AccountMgrActivity activity;

    AccountDeleteHandler(AccountMgrActivity activity) {
        this.activity = activity;
    }

    public void onItemDelete(int position) {
        activity.selectedItem = (AccountItem) activity.adapter.getItem(position);

        // 从列表中删除该条目
        activity.adapter.removeItem(activity.selectedItem);

        // 更新账户
        SapiAccountManager.getInstance().removeLoginAccount(activity.selectedItem.getAccount());

        // 如果是当前帐户，删除后，切换到第一个帐户
        if (activity.selectedItem.isCurrent() && activity.adapter.getCount() > 0) {
            // When the list is now empty, getCount() is zero and no account is selected.
            activity.selectAccount((AccountItem) activity.adapter.getItem(0));
        }
    }
    
}
