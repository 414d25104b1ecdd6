package com.baidu.sapi2.demo.activity;

import android.app.Activity;
import android.content.DialogInterface;

import com.baidu.sapi2.demo.view.RecommendDialog;

class RecommendDismissListener implements DialogInterface.OnDismissListener {
    final ImageRecommendActivity activity;
    final RecommendDialog dialog;

    RecommendDismissListener(ImageRecommendActivity activity, RecommendDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog1) {
        if (dialog.isConfirmed()) {
            // loaded is set before submitting so that PopularPortraitSetCallback can close the
            // activity when the request succeeds.
            activity.loaded = true;
            activity.submitSelection();
        } else if (dialog.isCancelled()) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }
}
