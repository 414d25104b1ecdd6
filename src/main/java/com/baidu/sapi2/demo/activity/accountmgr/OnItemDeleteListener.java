/*
 * Callback that receives the adapter position of a row whose unbind button was clicked.
 */
package com.baidu.sapi2.demo.activity.accountmgr;

public interface OnItemDeleteListener {
    
    public abstract void onItemDelete(int position);
    
}
