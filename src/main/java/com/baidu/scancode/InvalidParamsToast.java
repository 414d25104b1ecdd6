/*
 * Runnable that, when run, shows the scan_code_invalid_params resource string as a toast in the
 * context it was built with.
 */
package com.baidu.scancode;

import android.content.Context;

import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.ResUtils;

class InvalidParamsToast implements Runnable {
    final BaiduWalletForScancode scancode;
    final Context context;

    InvalidParamsToast(BaiduWalletForScancode s, Context c) {
        scancode = s;
        context = c;
    }

    @Override
    public void run() {
        GlobalUtils.toast(context, ResUtils.getString(context, "scan_code_invalid_params"));
    }
}
