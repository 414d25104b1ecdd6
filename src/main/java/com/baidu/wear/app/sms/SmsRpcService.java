/*
 * Bridges SMS with the watch in two directions. When the inbox changes, onSmsChanged reads the
 * newest inbox row and, if its id differs from the last one pushed, puts its sender, text and date
 * as a data item; lastPushedId keeps repeated change calls from pushing the same message twice.
 * Data items from the watch are filtered by path and handed on.
 */
package com.baidu.wear.app.sms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import com.baidu.wear.app.incomingcall.IncomingCallHandler;
import com.baidu.wear.common.mobileclient.DataResultCallback;
import com.baidu.wear.common.mobileclient.ResultSupplier;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.common.mobileclient.DataChangeListener;
import com.baidu.wear.common.util.Logger;
import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.DataMapItem;
import org.norreria.wear.ows.PutDataMapRequest;

/**
 * SMS between the phone and the watch. A new message received on the phone is put for the watch
 * at /sms/received; a /sms/send item from the watch ("phoneNumber", "message") is sent as a text.
 */
public class SmsRpcService implements DataChangeListener {
    private static final String TAG = "SmsRpcService";
    private static final Uri INBOX = Uri.parse("content://sms/inbox");

    private final WearableManager wearableManager;
    private final Context context;
    /**
     * Starts at -1 before anything is pushed.
     */
    private long lastPushedId = -1;

    public SmsRpcService(WearableManager wearableManager, Context context) {
        this.wearableManager = wearableManager;
        this.context = context;
    }

    /** Puts the newest received message for the watch, once. */
    void onSmsChanged(Context context) {
        // Sorting by date descending puts the newest message in the first row; the context
        // parameter is used here, not the field.
        Cursor cursor = context.getContentResolver().query(INBOX,
                new String[] {"_id", "address", "body", "date"}, null, null, "date DESC");
        if (cursor == null) {
            return;
        }
        try {
            // An empty inbox or an unchanged newest id ends here; only the first row is read, so
            // several messages arriving between two change calls push only the newest.
            if (!cursor.moveToFirst() || cursor.getLong(0) == lastPushedId) {
                return;
            }
            // Recorded before the put, so a put that fails is not retried for the same message.
            lastPushedId = cursor.getLong(0);
            PutDataMapRequest request = PutDataMapRequest.create("/sms/received");
            DataMap map = request.getDataMap();
            map.putString("phoneNumber", cursor.getString(1));
            map.putString("message", cursor.getString(2));
            map.putLong("date", cursor.getLong(3));
            wearableManager.getDataManager().putDataItem(request.asPutDataRequest(), new DataResultCallback<DataItem>() {
                @Override
                public void onResult(ResultSupplier<DataItem> result) {
                    Logger.logDebug(TAG, "new sms put for the watch");
                }
            });
        } finally {
            // Closing in finally covers the early returns too.
            cursor.close();
        }
    }

    @Override
    public void onDataItemAdded(DataItem item) {
        if (!"/sms/send".equals(item.getUri().getPath())) {
            return;
        }
        IncomingCallHandler.handleSmsRpc(DataMapItem.fromDataItem(item).getDataMap());
    }

    @Override
    public void onDataItemDeleted(DataItem item) {
    }
}
