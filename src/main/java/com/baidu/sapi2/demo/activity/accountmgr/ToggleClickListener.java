/*
 * Flips one row's collapsed flag when its toggle is tapped, rotates the toggle with the matching
 * 90-degree animation, and shows or hides the unbind button directly on the held views.
 */
package com.baidu.sapi2.demo.activity.accountmgr;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.baidu.sapi2.demo.standard.R;

class ToggleClickListener implements View.OnClickListener {
    
    final AccountListAdapter adapter;
    final AccountItem item;
    final AccountViewHolder holder;
    
    ToggleClickListener(AccountListAdapter adapter, AccountItem item, AccountViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    public void onClick(View v) {
        // 更新状态
        item.setCollapsed(!item.isCollapsed());
        // The visibility set here matches what bindView derives from the same flag, so a later
        // rebind of the row keeps this state.
        if (item.isCollapsed()) {
            Animation circle = AnimationUtils.loadAnimation(adapter.context, R.anim.rotate_90_degrees_clockwise);
            holder.toggleButton.startAnimation(circle);
            holder.unbindButton.setVisibility(View.INVISIBLE);
        }
        else {
            Animation circle = AnimationUtils.loadAnimation(adapter.context, R.anim.rotate_90_degrees_anticlockwise);
            holder.toggleButton.startAnimation(circle);
            holder.unbindButton.setVisibility(View.VISIBLE);
        }
    }
    
}
