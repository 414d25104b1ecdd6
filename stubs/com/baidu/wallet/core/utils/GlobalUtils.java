package com.baidu.wallet.core.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import java.util.WeakHashMap;

/**
 * STAND-IN for the wallet/pay SDK (a payment service, not served): nobody is signed in to the
 * wallet and nothing is paid; only a test's own call to BaiduWallet.setLoggedIn may say otherwise.
 */
public class GlobalUtils {
    private static final WeakHashMap<Activity, ProgressDialog> dialogs = new WeakHashMap<Activity, ProgressDialog>();

    public static void toast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void safeShowDialog(Activity activity, int id, String message) {
        if (activity == null || activity.isFinishing() || dialogs.containsKey(activity)) return;
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.show();
        dialogs.put(activity, dialog);
    }

    public static void safeDismissDialog(Activity activity, int id) {
        ProgressDialog dialog = dialogs.remove(activity);
        if (dialog != null) dialog.dismiss();
    }
}
