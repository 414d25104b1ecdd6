/*
 * Caches the child views of one account row and stores itself as the row's tag, so
 * AccountListAdapter.getView can reuse a recycled row without looking up its views again.
 */
package com.baidu.sapi2.demo.activity.accountmgr;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.sapi2.demo.standard.R;

class AccountViewHolder {
    
    final AccountListAdapter owner;
    
    ImageView toggleButton;
    
    TextView nameLabel;
    
    Button unbindButton;
    
    View currentIcon;

    public AccountViewHolder(AccountListAdapter owner, View convertView) {
        this.owner = owner;
        toggleButton = (ImageView) convertView.findViewById(R.id.toggle_btn);
        nameLabel = (TextView) convertView.findViewById(R.id.label_username);
        unbindButton = (Button) convertView.findViewById(R.id.btn_unbind);
        currentIcon = convertView.findViewById(R.id.icon_cur_account);
        convertView.setTag(this);
    }
    
}
