/*
 * Connects the wallet to the wearable message layer. Incoming messages are DataMaps whose
 * "requestcode" picks an action on the WalletTaskManager singleton: refresh the code, pay, or set
 * the pay-exit flag. The static helpers go the other way, sending a state code and text to the
 * node on "/baiduwalletservice" and posting the local pay notification.
 */
package com.baidu.wear.wallet;

import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.baidu.wear.common.mobileclient.MessageHandler;
import com.baidu.wear.common.mobileclient.ReplyCallback;
import com.baidu.wear.common.mobileclient.TaskResult;
import com.baidu.wear.common.mobileclient.WearableException;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.app.R;

import org.norreria.wear.ows.DataMap;

class WalletMessageHandler implements MessageHandler {

    private Context appContext;

    public WalletMessageHandler(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The path is not examined, null is returned as the reply for every request, and request codes
     * other than 1, 2 and 3 are ignored.
     */
    @Override
    public byte[] handleMessage(String path, byte[] data) throws WearableException {
        DataMap request = DataMap.fromByteArray(data);
        int requestCode = request.getInt("requestcode");

        if (requestCode == 1) {
            String cardNo = request.getString("cardno");
            String payType = request.getString("paytype");
            String payCode = request.getString("paycode");
            WalletTaskManager.getInstance(appContext).refreshCode(payType, cardNo, payCode);
        } else if (requestCode == 2) {
            WalletTaskManager.getInstance(appContext).payTask();
        } else if (requestCode == 3) {
            boolean payExit = request.getBoolean("payexit");
            WalletTaskManager.getInstance(appContext).setWearPayExit(payExit);
        }

        return null;
    }

    /**
     * The result callback only logs, so a failed send is neither retried nor reported to the
     * caller.
     */
    public static void sendRefreshState(Context context, int stateCode, String msg) {

        DataMap request = new DataMap();
        request.putInt("state", stateCode);
        request.putString("content", msg);

        // The target is the node id the NodeManager reports at send time.
        WearableManager.getInstance(context.getApplicationContext()).getMessageManager().sendRequest(
                WearableManager.getInstance(context.getApplicationContext()).getNodeManager().getNodeId(),
                "/baiduwalletservice", request.toByteArray(), new ReplyCallback<byte[]>() {
            @Override
            public void onResult(TaskResult<byte[]> result) {
                if (!result.isSuccess()) {
                    WalletLog.logError("WalletMessageDispatch", "send message error");
                    if (result.getException() != null) {
                        WalletLog.logException("WalletMessageDispatch", "send message error", result.getException());
                    }
                } else {
                    WalletLog.logInfo("WalletMessageDispatch", "sendRefreshState success");
                }
            }
        });
    }

    /**
     * Only 104 and 105, the pay-result and pay-fail state codes, produce text: 104 shows the
     * success title with mount formatted into the amount string, 105 the failure title with mount
     * as the text, and any other code a notification with neither title nor text.
     */
    public static void showPayNotification(Context context, int payStatus, String mount) {

        String msgTitle = null;
        String msgContent = mount;

        if (payStatus == 104) {
            msgTitle = context.getApplicationContext().getString(R.string.wallet_pay_success);
            msgContent = context.getApplicationContext().getString(R.string.wallet_pay_amount, mount);
        } else if (payStatus == 105) {
            msgTitle = context.getApplicationContext().getString(R.string.wallet_pay_fail);
        } else {
            msgContent = null;
        }

        int icon = R.drawable.ic_launcher;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext())
                .setContentTitle(msgTitle).setContentText(msgContent).setSmallIcon(icon);

        NotificationManagerCompat nm = NotificationManagerCompat.from(context.getApplicationContext());
        // Fixed id 1001, so each call replaces the previous wallet notification rather than adding
        // another.
        nm.notify(1001, builder.build());
    }
}
