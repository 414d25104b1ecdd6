/*
 * Runnable that toasts a plugin data-load failure using the plugin activity's application context.
 * It shows the given message, or the fp_get_data_fail string when the message is null or empty.
 */
package com.baidu.scancode;

import android.text.TextUtils;

import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.ResUtils;

class DataLoadFailToast implements Runnable {
    final PluginBeanCallback owner;
    final String message;

    DataLoadFailToast(PluginBeanCallback o, String message) {
        owner = o;
        this.message = message;
    }

    @Override
    public void run() {
        String msg = message;
        if (TextUtils.isEmpty(msg)) {
            msg = ResUtils.getString(
                    owner.plugin.getActivity(), "fp_get_data_fail");
        }
        GlobalUtils.toast(owner.plugin.getActivity().getApplicationContext(), msg);
    }
}
