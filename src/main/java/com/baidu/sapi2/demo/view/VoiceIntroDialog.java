/*
 * A title-less dialog showing an introduction layout that closes only through its close icon or
 * the usual cancel paths. The no-title feature is requested in each constructor, before onCreate
 * sets the content. onCreate then wires the close icon and stretches the window to full width over
 * a transparent background.
 */
package com.baidu.sapi2.demo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.sapi2.demo.standard.R;

public class VoiceIntroDialog extends Dialog {
    private ImageView btnClose;

    public VoiceIntroDialog(Context context) {
        super(context);
        setupDialog();
    }

    public VoiceIntroDialog(Context context, int theme) {
        super(context, theme);
        setupDialog();
    }

    protected VoiceIntroDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setupDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_voice_intro_dialog);

        btnClose = (ImageView) findViewById(R.id.voice_intro_dialog_close);
        // The close icon only dismisses; it records no result for the caller.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // The horizontal margin is a fraction of the container width, so 0.1f leaves a tenth of
        // that width as margin around the full-width window.
        lp.horizontalMargin = 0.1f;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        getWindow().setBackgroundDrawableResource(R.color.sapi_transparent);
    }

    private void setupDialog() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
