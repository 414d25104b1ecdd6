/*
 * Negative-button handler for the confirmation dialog that QrPcLoginResultCallback builds. It
 * dismisses the dialog, then calls the home activity's qrPcLogin with the callback's same map and
 * the CANCEL action.
 */
package com.baidu.sapi2.demo.activity;

import android.content.DialogInterface;

import com.baidu.sapi2.utils.enums.QrLoginAction;

/**
 * 扫描二维码登录PC端页(仅内部使用)
 */
class QrCancelDialogListener implements DialogInterface.OnClickListener {

    final QrPcLoginResultCallback outer;

    QrCancelDialogListener(QrPcLoginResultCallback outer) {
        this.outer = outer;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        outer.activity.qrPcLogin(outer.map, QrLoginAction.CANCEL);
    }
}
