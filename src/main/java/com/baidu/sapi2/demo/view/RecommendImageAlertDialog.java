/*
 * A title-less dialog with cancel and confirm buttons whose result is read after it closes. The
 * window feature is requested in each constructor, and the layout, full-width window and
 * transparent background are applied in onCreate. Either button records the choice in state and
 * dismisses, so callers typically query isConfirm or isCancel from a dismiss listener.
 */
package com.baidu.sapi2.demo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.baidu.sapi2.demo.standard.R;

public class RecommendImageAlertDialog extends Dialog implements View.OnClickListener {
    /**
     * Holds 0 until a button is pressed, -1 after cancel and 1 after confirm; if the dialog is
     * closed any other way, both isConfirm and isCancel return false.
     */
    private int state;

    public RecommendImageAlertDialog(Context context) {
        super(context);
        setupDialog();
    }

    public RecommendImageAlertDialog(Context context, int theme) {
        super(context, theme);
        setupDialog();
    }

    protected RecommendImageAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setupDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.layout_sapi_image_recommend_dialog);

        // Widens the window to the full screen width with height fitting the content, after the
        // content view is set.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        getWindow().setBackgroundDrawableResource(R.color.sapi_transparent);

        findViewById(R.id.sapi_image_recommend_dialog_btn_cancel).setOnClickListener(this);
        findViewById(R.id.sapi_image_recommend_dialog_btn_confirm).setOnClickListener(this);
    }

    private void setupDialog() {
        // Must run before any content is set, which is why it is called from the constructors
        // rather than from onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (R.id.sapi_image_recommend_dialog_btn_cancel == viewId) {
            state = -1;
            dismiss();
        } else if (R.id.sapi_image_recommend_dialog_btn_confirm == viewId) {
            state = 1;
            dismiss();
        }
    }

    public boolean isConfirm() {
        return state == 1;
    }

    public boolean isCancel() {
        return state == -1;
    }
}
