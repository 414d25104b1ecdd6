/*
 * Positive-button handler for that same dialog. It reuses the callback's activity and map to call
 * qrPcLogin with the LOGIN action, and unlike the cancel handler it does not call dismiss itself.
 */
package com.baidu.sapi2.demo.activity;

import android.content.DialogInterface;

import com.baidu.sapi2.utils.enums.QrLoginAction;

/**
 * 扫描二维码登录PC端页(仅内部使用)
 */
class QrConfirmDialogListener implements DialogInterface.OnClickListener {

    final QrPcLoginResultCallback outer;

    QrConfirmDialogListener(QrPcLoginResultCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        outer.activity.qrPcLogin(outer.map, QrLoginAction.LOGIN);
    }
}
