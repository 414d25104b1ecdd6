/*
 * Adapter for the account list that stores each AccountItem twice: once in ArrayAdapter's own
 * storage, which getView and getItem read, and once in a private items list that setMode and
 * markCurrent scan to change flags on every row. The add, insert and remove overrides send generic
 * adapter calls through addItem, insertItem and removeItem, so both stores stay in step. The mode
 * decides whether a row shows the current-account marker or the toggle and unbind buttons, and
 * getView rebinds each row from its item's flags.
 */
package com.baidu.sapi2.demo.activity.accountmgr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.baidu.sapi2.demo.standard.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class AccountListAdapter extends ArrayAdapter {
    
    public static final int MODE_OK = 0; // 普通模式
    
    public static final int MODE_DELETE = 1; // 解绑模式
    
    private LayoutInflater inflater;
    
    /**
     * Mirror of the rows used by setMode and markCurrent; addItem and insertItem skip items it
     * already contains, so it holds each item at most once.
     */
    private List items;
    
    Context context;
    
    /**
     * Receives unbind clicks through DeleteClickListener; while null, unbind clicks do nothing.
     */
    OnItemDeleteListener deleteListener;
    
    /**
     * Starts as MODE_OK; bindView treats any other value as unbind mode.
     */
    private int mode;
    
    public AccountListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.items = new ArrayList();
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mode = MODE_OK;
    }

    /**
     * A row whose account has no display name shows an empty name; every row is fully rebound,
     * so a recycled view does not keep its previous contents and listeners.
     */
    private void bindView(AccountItem ai, AccountViewHolder viewHolder, int position) {
        if (ai.getAccount().displayname != null) {
            // 账户名
            viewHolder.nameLabel.setText(ai.getAccount().displayname);
        }
        else {
            viewHolder.nameLabel.setText("");
        }
        // 清除动画
        viewHolder.toggleButton.clearAnimation();

        // In normal mode only the current marker varies per row. In unbind mode the unbind button
        // follows the item's collapsed flag, so a row that was expanded before scrolling is still
        // expanded when it is redrawn.
        if (mode == MODE_OK) { // 普通模式
            // 隐藏切换按钮和解绑按钮
            viewHolder.toggleButton.setVisibility(View.GONE);
            viewHolder.unbindButton.setVisibility(View.INVISIBLE);

            // 设置图标
            if (ai.isCurrent()) {
                viewHolder.currentIcon.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.currentIcon.setVisibility(View.INVISIBLE);
            }
        }
        else { // 解绑模式
            // 显示切换按钮
            viewHolder.toggleButton.setVisibility(View.VISIBLE);

            // 隐藏图标
            viewHolder.currentIcon.setVisibility(View.INVISIBLE);

            // 控制解绑按钮状态
            if (ai.isCollapsed()) {
                viewHolder.unbindButton.setVisibility(View.INVISIBLE);
            }
            else {
                viewHolder.unbindButton.setVisibility(View.VISIBLE);
            }
        }

        // 绑定监听器
        viewHolder.toggleButton.setOnClickListener(new ToggleClickListener(this, ai, viewHolder));
        // New listeners are made on every bind, so a recycled view acts on its new item and
        // position, not on the ones it showed before.
        viewHolder.unbindButton.setOnClickListener(new DeleteClickListener(this, position));
    }
    
    public int getMode() {
        return this.mode;
    }

    /**
     * 设置模式 MODE_OK为普通模式 MODE_DELETE为解绑模式
     * 
     * @param mode
     */
    public void setMode(int mode) {
        this.mode = mode;
        // Entering unbind mode collapses every item, so all unbind buttons start hidden; leaving
        // it keeps the flags, which normal mode ignores.
        if (mode == MODE_DELETE) {
            Iterator iter = items.iterator();
            while (iter.hasNext()) {
                AccountItem ai = (AccountItem) iter.next();
                ai.setCollapsed(true);
            }
        }
        this.notifyDataSetChanged();
    }
    
    public void setDeleteListener(OnItemDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }
    
    public void addItem(AccountItem item) {
        // super.add is ArrayAdapter's own method, not the override below, so this does not recurse
        // back into addItem.
        super.add(item);
        if (!items.contains(item)) {
            items.add(item);
        }
    }

    public void insertItem(AccountItem item, int index) {
        super.insert(item, index);
        if (!items.contains(item)) {
            items.add(item);
        }
    }

    public void add(Object object) {
        addItem((AccountItem) object);
    }
    
    public void removeItem(AccountItem item) {
        super.remove(item);
        if (items.contains(item)) {
            items.remove(item);
        }
        this.notifyDataSetChanged();
    }
    
    public void markCurrent(AccountItem item) {
        // Marks as current every item whose account uid equals the given item's and clears the
        // flag on all others; for example, with uids a, b and c and b given, only b stays current.
        // It does not redraw, so callers notify afterwards, as selectAccount does.
        Iterator iter = items.iterator();
        while (iter.hasNext()) {
            AccountItem ai = (AccountItem) iter.next();
            if (item.getAccount().uid.equals(ai.getAccount().uid)) {
                ai.setCurrent(true);
            }
            else {
                ai.setCurrent(false);
            }
        }
    }

    public void clear() {
        super.clear();
        this.items.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountViewHolder viewHolder;
        AccountItem ai = (AccountItem) this.getItem(position);

        // A new row gets its holder attached as its tag by the AccountViewHolder constructor; a
        // recycled row returns that holder through getTag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_sapi_list_item_account, null);
            viewHolder = new AccountViewHolder(this, convertView);
        }
        else {
            viewHolder = (AccountViewHolder) convertView.getTag();
        }

        this.bindView(ai, viewHolder, position);

        return convertView;
    }

    public void insert(Object object, int index) {
        this.insertItem((AccountItem) object, index);
    }

    public void remove(Object object) {
        this.removeItem((AccountItem) object);
    }

}
