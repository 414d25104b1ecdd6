/*
 * Reports the portrait upload started by PortraitUploadTask back to ImageCropActivity, reached
 * through the task's activity field. onStart shows a progress dialog and onFinish dismisses it,
 * each wrapped so that any Throwable is logged rather than thrown. Success toasts the message,
 * sets RESULT_OK and closes the activity. Failure and an expired bduss toast the message with its
 * code and leave the activity open.
 */
package com.baidu.sapi2.demo.activity;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.baidu.sapi2.callback.SetPortraitCallback;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.result.SetPortraitResult;
import com.baidu.sapi2.utils.L;

class PortraitUploadCallback extends SetPortraitCallback {
    final PortraitUploadTask task;

    PortraitUploadCallback(PortraitUploadTask uploadTask) {
        super();
        task = uploadTask;
    }

    @Override
    public void onStart() {
        try {
            // The dialog is kept in the activity's progressDialog field so onFinish can dismiss
            // it; if show throws, the field keeps whatever it held before.
            task.activity.progressDialog = ProgressDialog.show(task.activity, null, "头像上传中...", false);
        } catch (Throwable t) {
            L.e(t);
        }
    }

    @Override
    public void onFinish() {
        try {
            // The null check covers an onFinish that runs when no dialog was ever stored.
            if (task.activity.progressDialog != null) {
                task.activity.progressDialog.dismiss();
            }
        } catch (Throwable t) {
            L.e(t);
        }
    }

    @Override
    public void onSuccess(SapiResult result) {
        SetPortraitResult otherResult = (SetPortraitResult) result;
        handleUploadSuccess(otherResult);
    }

    public void handleUploadSuccess(SetPortraitResult otherResult) {
        Toast.makeText(task.activity, otherResult.getResultMsg(), Toast.LENGTH_SHORT).show();
        task.activity.setResult(ImageCropActivity.RESULT_OK);
        task.activity.finish();
    }

    @Override
    public void onFailure(SapiResult result) {
        SetPortraitResult otherResult = (SetPortraitResult) result;
        showFailureToast(otherResult);
    }

    public void showFailureToast(SetPortraitResult otherResult) {
        Toast.makeText(task.activity, String.format("%s(%d)", otherResult.getResultMsg(), otherResult.getResultCode()), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBdussExpired(SapiResult result) {
        SetPortraitResult otherResult = (SetPortraitResult) result;
        showErrorToast(otherResult);
    }

    public void showErrorToast(SetPortraitResult otherResult) {
        Toast.makeText(task.activity, String.format("%s(%d)", otherResult.getResultMsg(), otherResult.getResultCode()), Toast.LENGTH_SHORT).show();
    }
}
