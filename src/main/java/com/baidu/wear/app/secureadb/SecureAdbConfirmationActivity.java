/*
 * Shows a non-cancelable confirmation dialog for a debugging-key request and sends exactly one
 * reply back over the wearable message channel. The request arrives as a serialized DataMap in the
 * launching intent. onCreate decodes it and closes at once, without replying, if the fingerprint,
 * public key or token is missing. The OK button, the Cancel button and dialog dismissal all lead
 * to sendResponse, which adds "allow" and "whitelist" to the same map and sends it to
 * "/secureadb/companion_service". The vibration flag and the checkbox state are kept in the saved
 * instance state, so recreating the activity neither vibrates again nor loses the tick.
 */
package com.baidu.wear.app.secureadb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.widget.CheckBox;

import com.baidu.wear.app.R;
import com.baidu.wear.common.mobileclient.TaskResult;
import com.baidu.wear.common.mobileclient.ReplyCallback;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.common.util.Logger;

import org.norreria.wear.ows.DataMap;

public class SecureAdbConfirmationActivity extends Activity {

    /**
     * The inflated dialog view, cast to CheckBox; its checked state is saved across recreation and
     * read when the reply is built.
     */
    private CheckBox whitelistBox;

    /**
     * Request map decoded from the intent; it is reused as the reply payload, so the reply carries
     * every request field plus "allow" and "whitelist".
     */
    private DataMap message;

    /**
     * True once this request has vibrated the device; it is saved and restored so a recreated
     * activity stays silent.
     */
    private boolean vibrated;

    /**
     * Must match the extra name the message listener uses when it starts this activity.
     */
    private static final String EXTRA_KEY_TYPE = "bundle";
    private static final String EXTRA_KEY_VIBRATED = "v";
    private static final String EXTRA_KEY_CHECKED = "c";

    /**
     * whether the response has already been sent (via RPC)
     */
    private boolean responseSent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Logger.logDebug(TAG, "onCreate");

        byte[] data = getIntent().getByteArrayExtra(EXTRA_KEY_TYPE);
        message = DataMap.fromByteArray(data);

        String fingerprint = message.getString("confirm_fingerprint");
        String publicKey = message.getString("confirm_public_key");
        long token = message.getLong("confirm_token");
        Logger.logDebug(TAG, "mFingerprint=" + fingerprint + "confirm_public_key=" + publicKey +
                "mRequestorNode=" + message.getString("requestor_node")
                + "confirm_token=" + token);

        // A zero token is rejected along with null strings; finishing here happens before any
        // listener is set, so no reply is sent.
        if (fingerprint == null || publicKey == null || token == 0) {
            finish();
            return;
        }

        whitelistBox = (CheckBox) LayoutInflater.from(this).inflate(R.layout.alert_view_secure_adb_confirmation, null);

        // Restores the tick after recreation; with no saved state the box starts unchecked.
        if (savedInstanceState != null && savedInstanceState.getBoolean(EXTRA_KEY_CHECKED)) {
            whitelistBox.setChecked(true);
        } else {
            whitelistBox.setChecked(false);
        }

        // create dialog & display it
        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_notification_companion)
                .setTitle(R.string.secure_adb_confirmation_title);

        builder.setMessage(getString(R.string.secure_adb_fingerprint_text, fingerprint))
                .setView(whitelistBox)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        confirm();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        cancel();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(final DialogInterface dialog) {
                        dismiss();
                    }
                });
        final AlertDialog dialog = builder.create();
        // Back key and outside taps cannot close the dialog, so a reply comes from a button or
        // from a later dismissal.
        dialog.setCancelable(false);
        dialog.show();

        if (savedInstanceState != null && savedInstanceState.getBoolean(EXTRA_KEY_VIBRATED)) {
            vibrated = true;
        } else {
            vibrated = false;
        }

        // Vibrates for 300 ms only on first creation; setting the flag afterwards lets
        // onSaveInstanceState carry it forward.
        if (!vibrated) {
            Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(300);
        }
        vibrated = true;

        Logger.logDebug(TAG, "onCreate end");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_KEY_VIBRATED, vibrated);
        outState.putBoolean(EXTRA_KEY_CHECKED, whitelistBox.isChecked());
    }

    private void cancel() {
        Logger.logDebug(TAG, "cancel");
        sendResponse(false);
    }

    /**
     * A button click also dismisses the dialog, so this runs after confirm or cancel; by then
     * responseSent is set and it only calls finish again.
     */
    private void dismiss() {
        Logger.logDebug(TAG, "dismiss");
        sendResponse(false);
    }

    private void confirm() {
        Logger.logDebug(TAG, "ok");
        sendResponse(true);
    }

    /**
     * sends the response once
     *
     * @param allow whether to cancel or allow
     */
    private void sendResponse(final boolean allow) {
        // Guards against the second call from dismissal, which would otherwise overwrite "allow"
        // with false and send a second reply.
        if (!responseSent) {
            Logger.logDebug(TAG, "preparing response RPC");
            responseSent = true;
            message.putBoolean("allow", allow);
            final CheckBox checkBox = (CheckBox) whitelistBox.findViewById(R.id.whitelist_checkbox);
            message.putBoolean("whitelist", checkBox.isChecked());

            Logger.logDebug(TAG, "sending response RPC");

            // The reply is fire-and-forget: the callback ignores the result, so a failed send is
            // neither retried nor reported, and finish runs on every call, repeats included.
            WearableManager.getInstance(this).getMessageManager().sendRequest(
                    WearableManager.getInstance(getApplicationContext()).getNodeManager().getNodeId(),
                    "/secureadb/companion_service",
                    message.toByteArray(),
                    new ReplyCallback<byte[]>() {
                        @Override
                        public void onResult(TaskResult<byte[]> result) {
                            // reply is ignored
                        }
                    });
        }

        // close activity
        finish();
    }

    private static final String TAG = "SecureAdb";
}
