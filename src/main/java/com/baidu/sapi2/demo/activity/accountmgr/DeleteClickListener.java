/*
 * Forwards an unbind button click to the adapter's delete listener, passing the row position
 * captured when the row was bound, and does nothing if no listener is set.
 */
package com.baidu.sapi2.demo.activity.accountmgr;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {

    final AccountListAdapter adapter;
    final int position;

    DeleteClickListener(AccountListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View v) {
        if (adapter.deleteListener != null) {
            adapter.deleteListener.onItemDelete(position);
        }
    }

}
