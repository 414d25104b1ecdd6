/*
 * A bottom-anchored menu dialog with three entries that reports the chosen entry through
 * MenuItemClickListener. The no-title feature is requested in each constructor, and onCreate sets
 * the layout, registers this dialog as click handler for all three entries, pins the full-width
 * window to the bottom of the screen and sets its animations and transparent background. Each
 * click is forwarded to the listener if one is set and then always closes the dialog. The listener
 * can be set at any time before a click, since it is read only when a click arrives.
 */
package com.baidu.sapi2.demo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.baidu.sapi2.demo.standard.R;

public class VoiceModifyMenuDialog extends Dialog implements View.OnClickListener {
    /**
     * May stay null; clicks then only dismiss the dialog.
     */
    private MenuItemClickListener menuItemClickListener;

    public void setMenuItemClickListener(MenuItemClickListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
    }

    public VoiceModifyMenuDialog(Context context) {
        super(context);
        setupDialog();
    }

    public VoiceModifyMenuDialog(Context context, int theme) {
        super(context, theme);
        setupDialog();
    }

    protected VoiceModifyMenuDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setupDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_voice_modify_menu_dialog);

        findViewById(R.id.voice_modify_menu_reset_voice).setOnClickListener(this);
        findViewById(R.id.voice_modify_menu_reset_code).setOnClickListener(this);
        findViewById(R.id.voice_modify_menu_cancel).setOnClickListener(this);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // Anchors the window to the bottom edge so the menu appears below the content, with the
        // width matching the screen.
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        getWindow().setWindowAnimations(R.anim.push_bottom_in);

        getWindow().setBackgroundDrawableResource(R.color.sapi_transparent);
    }

    private void setupDialog() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onClick(View v) {
        // The listener is checked once per click, and a view id matching none of the three entries
        // calls nothing.
        if (menuItemClickListener != null) {
            int viewId = v.getId();
            if (R.id.voice_modify_menu_reset_voice == viewId) {
                menuItemClickListener.onResetVoice();
            } else if (R.id.voice_modify_menu_reset_code == viewId) {
                menuItemClickListener.onResetCode();
            } else if (R.id.voice_modify_menu_cancel == viewId) {
                menuItemClickListener.onCancel();
            }
        }

        // Runs after the callback, whether or not a listener is set, so every click closes the
        // menu.
        dismiss();
    }


    /**
     * Receives exactly one call per recognised click: reset voice, reset code or cancel.
     */
    public interface MenuItemClickListener {
        void onResetVoice();

        void onResetCode();

        void onCancel();
    }
}
