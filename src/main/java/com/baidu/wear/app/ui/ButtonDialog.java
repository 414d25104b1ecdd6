/*
 * Builds a dialog with no title bar whose fixed layout holds a caller-supplied content view and
 * two buttons. ButtonDialogBuilder creates the dialog up front and each setter configures that
 * same instance, so create() simply returns it. Tapping either button runs the listener registered
 * for it, passing the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, and then dismisses the dialog
 * if it is showing.
 */
package com.baidu.wear.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import com.baidu.wear.app.R;

public class ButtonDialog extends Dialog {

    private Button positiveButton;
    private Button negativeButton;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    /**
     * Private, so instances come only through ButtonDialogBuilder; clickListener is already set
     * when initViews() runs, because instance field initializers run right after super() returns.
     */
    private ButtonDialog(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Must come before any content is set, because Dialog rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This is the int overload, which is not overridden here, so it installs the frame layout
        // instead of adding into R.id.content.
        setContentView(R.layout.dialog_frame_layout);

        positiveButton = (Button) this.findViewById(R.id.positive);
        negativeButton = (Button) this.findViewById(R.id.nagtive);

        positiveButton.setOnClickListener(clickListener);
        negativeButton.setOnClickListener(clickListener);

    }

    private void setPositiveButton(String pb, DialogInterface.OnClickListener buttonListener) {
        positiveButton.setText(pb);
        positiveListener = buttonListener;
    }

    private void setNegativeButton(String nb, DialogInterface.OnClickListener buttonListener) {
        negativeButton.setText(nb);
        negativeListener = buttonListener;
    }

    /**
     * Places the view inside the R.id.content frame, filling it (-1 is MATCH_PARENT for both
     * sides); each call adds another child and does not remove the previous one.
     */
    @Override
    public void setContentView(View view) {
        FrameLayout content = (FrameLayout) this.findViewById(R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(-1, -1));
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A button with no listener still dismisses the dialog below.
            if (v.getId() == R.id.positive) {
                if (positiveListener != null) {
                    positiveListener.onClick(ButtonDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            } else if (v.getId() == R.id.nagtive) {
                if (negativeListener != null) {
                    negativeListener.onClick(ButtonDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }

            if (ButtonDialog.this.isShowing()) {
                ButtonDialog.this.dismiss();
            }
        }
    };

    public static class ButtonDialogBuilder {

        private ButtonDialog dialog;
        private Context context;

        public ButtonDialogBuilder(Context context) {
            dialog = new ButtonDialog(context);
            this.context = context;
        }

        public ButtonDialogBuilder setPositiveButton(int text, DialogInterface.OnClickListener buttonListener) {
            dialog.setPositiveButton(context.getString(text), buttonListener);
            return this;
        }

        public ButtonDialogBuilder setNegativeButton(int text, DialogInterface.OnClickListener buttonListener) {
            dialog.setNegativeButton(context.getString(text), buttonListener);
            return this;
        }

        public ButtonDialogBuilder setContentView(View view) {
            dialog.setContentView(view);
            return this;
        }

        public ButtonDialog create() {
            return dialog;
        }
    }

}
