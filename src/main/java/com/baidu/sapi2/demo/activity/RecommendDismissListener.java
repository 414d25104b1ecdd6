/*
 * Acts on how the RecommendImageAlertDialog was closed. A confirmed dialog sets the activity's
 * loaded flag and calls onRightBtnClick, and a cancelled one closes the activity with
 * RESULT_CANCELED. When neither holds, nothing happens.
 */
package com.baidu.sapi2.demo.activity;

import android.app.Activity;
import android.content.DialogInterface;

import com.baidu.sapi2.demo.view.RecommendImageAlertDialog;

class RecommendDismissListener implements DialogInterface.OnDismissListener {
    final ImageRecommendActivity activity;
    final RecommendImageAlertDialog dialog;

    RecommendDismissListener(ImageRecommendActivity activity, RecommendImageAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog1) {
        if (dialog.isConfirm()) {
            // loaded must already be true when a portrait set succeeds, because
            // PopularPortraitSetCallback finishes the activity only then.
            activity.loaded = true;
            activity.onRightBtnClick();
        } else if (dialog.isCancel()) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }
}
