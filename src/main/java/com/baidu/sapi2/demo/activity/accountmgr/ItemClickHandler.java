/*
 * Handles taps on the account list: the footer opens LoginActivity, and an account row switches to
 * that account.
 */
package com.baidu.sapi2.demo.activity.accountmgr;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.sapi2.demo.activity.LoginActivity;

class ItemClickHandler implements AdapterView.OnItemClickListener {

    final AccountMgrActivity activity;

    ItemClickHandler(AccountMgrActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView av, View v, int position, long id) {
        // The footer comes after every adapter row, so its position equals the row count.
        if (position == activity.adapter.getCount()) { // 最后一个条目,转到登陆页面
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
        }
        else { // 点击账户条目
            AccountItem item = (AccountItem) activity.adapter.getItem(position);

            // 普通模式下点击非当前账户时切换账户
            if (!item.isCurrent() && activity.adapter.getMode() == AccountListAdapter.MODE_OK) {
                activity.selectAccount(item);
            }
        }
    }

}
