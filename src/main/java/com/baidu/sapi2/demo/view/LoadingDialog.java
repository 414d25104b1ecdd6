/*
 * A non-cancel-on-outside-touch dialog showing a progress layout with one message line. Each
 * constructor inflates the layout at once, so setMessage can be called before show; the overloads
 * take either a plain string or a string resource id.
 */
package com.baidu.sapi2.demo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.baidu.sapi2.demo.standard.R;

public class LoadingDialog extends Dialog {
    private TextView msgText;

    public LoadingDialog(Context context) {
        super(context, R.style.BeautyDialog);
        init();
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    public LoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        setContentView(R.layout.layout_sapi_dialog_loading);
        setCanceledOnTouchOutside(false);
        msgText = (TextView) findViewById(R.id.msg_text);
    }

    public void setMessage(String message) {
        msgText.setText(message);
    }

    /**
     * Resolves the string resource id through the TextView rather than taking literal text.
     */
    public void setMessage(int resId) {
        msgText.setText(resId);
    }
}
