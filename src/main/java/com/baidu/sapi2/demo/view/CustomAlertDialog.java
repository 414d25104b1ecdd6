/*
 * A confirmation-style dialog with a message line and one or two button layouts held in a
 * ViewSwitcher. Every constructor runs init, which inflates the layout and caches the views, so
 * the setters work as soon as the dialog is constructed. setBtnCount chooses the switcher child
 * that is displayed. The button setters only set text and click listeners, so a listener must
 * dismiss the dialog itself if needed.
 */
package com.baidu.sapi2.demo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.baidu.sapi2.demo.standard.R;

public class CustomAlertDialog extends Dialog {
    private ViewSwitcher viewSwitcher;
    private TextView msgText;
    private Button positiveBtn;
    private Button negativeBtn;
    private Button neutralBtn;

    public CustomAlertDialog(Context context) {
        super(context, R.style.BeautyDialog);
        init();
    }

    public CustomAlertDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    public CustomAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    /**
     * Runs after the superclass constructor in each constructor, so every cached view field is set
     * before any public setter can be called; touching outside the dialog does not cancel it.
     */
    private void init() {
        setContentView(R.layout.layout_sapi_dialog_alert);
        setCanceledOnTouchOutside(false);
        viewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);
        msgText = (TextView) findViewById(R.id.msg_text);
        positiveBtn = (Button) findViewById(R.id.positive_btn);
        negativeBtn = (Button) findViewById(R.id.negative_btn);
        neutralBtn = (Button) findViewById(R.id.neutral_btn);
    }

    /**
     * Clamps the count to the range 1 to 2, then only 2 shows child 0; for example 0 becomes 1 and
     * shows child 1, while 5 becomes 2 and shows child 0.
     */
    public void setBtnCount(int btnCount) {
        if (btnCount < 1) {
            btnCount = 1;
        } else if (btnCount > 2) {
            btnCount = 2;
        }

        if (2 == btnCount) {
            viewSwitcher.setDisplayedChild(0);
        } else {
            viewSwitcher.setDisplayedChild(1);
        }
    }

    public void setMessageText(String message) {
        msgText.setText(message);
    }

    public void setMessageIcon(int icon) {
        // Puts the drawable resource on the left of the message, with no drawable on the other
        // three sides.
        msgText.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }

    public void setPositiveBtn(String text, View.OnClickListener listener) {
        positiveBtn.setText(text);
        positiveBtn.setOnClickListener(listener);
    }

    public void setNegativeBtn(String text, View.OnClickListener listener) {
        negativeBtn.setText(text);
        negativeBtn.setOnClickListener(listener);
    }

    public void setNeutralBtn(String text, View.OnClickListener listener) {
        neutralBtn.setText(text);
        neutralBtn.setOnClickListener(listener);
    }
}
