/*
 * Opens the CaptureActivity scanner from HomeActivity with request code 1001, so the scan result
 * returns to HomeActivity's onActivityResult under that code.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;
import android.view.View;

import com.zxing.activity.CaptureActivity;

class QrScanButtonClickListener implements View.OnClickListener {
    final HomeActivity activity;

    QrScanButtonClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, CaptureActivity.class);
        activity.startActivityForResult(intent, 1001);
    }
}
