/*
 * Callback pair reporting when the view at a position becomes selected or deselected.
 */
package com.baidu.wear.app.ui;

import android.view.View;

public interface ItemSelectionListener {
    void onItemSelected(View v, int pos);
    void onItemDeselected(View v, int pos);
}
