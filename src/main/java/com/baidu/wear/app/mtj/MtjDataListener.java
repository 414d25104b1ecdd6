package com.baidu.wear.app.mtj;

import android.content.Context;
import com.baidu.mobstat.StatService;
import com.baidu.wear.common.mobileclient.DataChangeListener;
import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.DataMapItem;

/**
 * Passes the watch's statistics events, items under /mtj/, on to the statistics SDK as events of
 * this app.
 */
public class MtjDataListener implements DataChangeListener {
    private final Context context;

    public MtjDataListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDataItemAdded(DataItem item) {
        DataMap event = DataMapItem.fromDataItem(item).getDataMap();
        String eventId = event.getString("eventId");
        if (eventId != null) {
            StatService.onEvent(context, eventId, event.getString("label", ""));
        }
    }

    @Override
    public void onDataItemDeleted(DataItem item) {
    }
}
