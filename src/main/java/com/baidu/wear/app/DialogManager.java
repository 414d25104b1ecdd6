/*
 * Keeps one update prompt held through a lazily created, process-wide singleton. showUpdateDialog
 * replaces any dialog it still holds with a non-cancelable alert. Both of that alert's buttons
 * clear the update notification, and the positive one also opens SettingsActivity scrolled to the
 * bottom. cancelUpdateDialog dismisses and forgets the held dialog.
 */
package com.baidu.wear.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.baidu.wear.app.update.UpdateManager;
import com.baidu.wear.common.util.Logger;

public class DialogManager {

    /**
     * Volatile so that, with the double check in getInstance, no thread can see a reference to a
     * DialogManager that is not fully built.
     */
    private static volatile DialogManager instance;
    private Dialog dialog;

    /**
     * The lock is taken only while instance is still null, and the second check inside it stops
     * two threads that both saw null from each creating a manager.
     */
    public static DialogManager getInstance() {
        if (null == instance) {
            synchronized (DialogManager.class) {
                if (null == instance) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    public void showUpdateDialog(final Activity activity, String message) {
        Logger.logDebug("DialogManager", "showUpdateDialog");
        // Nothing is shown for a null or finishing activity, and in that case any dialog already
        // held is left as it is.
        if (activity != null && !activity.isFinishing()) {
            // Cancelling the previous dialog first keeps a second call from stacking a new prompt
            // over an old one.
            if (dialog != null) {
                dialog.cancel();
                dialog = null;
            }
            // The application context serves the string lookup and cancelNotify, while the
            // activity is still needed to own the dialog window and to start the settings screen.
            final Context context = activity.getApplicationContext();
            dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.notification_update_title)
                    .setMessage(message)
                    .setPositiveButton(context.getString(R.string.notification_update_btn_now),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    UpdateManager.cancelNotify(context);
                                    Intent intent = new Intent(activity, SettingsActivity.class);
                                    intent.putExtra("scrollToBottom", true);
                                    activity.startActivity(intent);
                                }
                            })
                    .setNegativeButton(R.string.notification_update_btn_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    UpdateManager.cancelNotify(context);
                                }
                            })
                    .setCancelable(false).create();
            dialog.show();
        }
    }

    /**
     * Does nothing when no dialog is held, so it can be called at any time.
     */
    public void cancelUpdateDialog() {
        Logger.logDebug("DialogManager", "cancel update Dialog:" + dialog);
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }
}
