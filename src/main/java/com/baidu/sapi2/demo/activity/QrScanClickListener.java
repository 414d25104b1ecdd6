/*
 * On a click, starts CaptureActivity for a result with request code 1001; HomeActivity receives
 * the scan outcome in onActivityResult tagged with that code.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;
import android.view.View;

import com.zxing.activity.CaptureActivity;

class QrScanClickListener implements View.OnClickListener {
    final HomeActivity activity;

    QrScanClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, CaptureActivity.class);
        activity.startActivityForResult(intent, 1001);
    }
}
