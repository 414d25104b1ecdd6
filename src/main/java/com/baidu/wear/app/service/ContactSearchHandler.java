/*
 * Answers wearable messages whose DataMap carries an int REQUEST code. Code 1 asks the shared
 * LocationHelper for a fresh fix and replies with nothing. Code 2 looks up contacts by the given
 * name on a separate thread, waits up to one second and replies with a DataMap whose "result"
 * string is a JSON object holding the message text and the matching receivers. Any other code, an
 * empty name or an exception while waiting gives a null reply.
 */
package com.baidu.wear.app.service;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.wear.api.ContactListCallback;
import com.baidu.wear.app.contact.ContactInfo;
import com.baidu.wear.app.contact.ContactSearcher;
import com.baidu.wear.app.contact.SearchTermType;
import com.baidu.wear.common.mobileclient.MessageHandler;
import com.baidu.wear.common.mobileclient.WearableException;
import com.baidu.wear.common.util.Logger;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.norreria.wear.ows.DataMap;

public class ContactSearchHandler implements MessageHandler {
    private Context context;

    public ContactSearchHandler(Context context) {
        this.context = context;
    }

    /**
     * Set only by request code 1 and not read elsewhere here.
     */
    private LocationHelper locationHelper;

    @Override public byte[] handleMessage(String path, byte[] data)
            throws WearableException {
        DataMap dataMap = DataMap.fromByteArray(data);
        switch (dataMap.getInt("REQUEST")) {
            case 1:
                locationHelper = LocationHelper.getInstance(context);
                // LocationHelper lets this through at most once per minute, so repeated code 1
                // messages within that time request nothing new.
                locationHelper.refreshLocation();
                break;
            case 2:
                final String username = dataMap.getString("name");
                final String content = dataMap.getString("message");
                if (TextUtils.isEmpty(username))//协议数据为空
                    break;

                // Shared between the search thread and this one; both sides lock on it, and it
                // stays {} when no contact matches.
                final JSONObject result = new JSONObject();
                final CountDownLatch latch = new CountDownLatch(1);
                new Thread("search contact") {
                    @Override
                    public void run() {
                        ContactSearcher.search(username, SearchTermType.NAME, new ContactListCallback() {

                            @Override
                            public void onContactsLoaded(List<ContactInfo> entries) {
                                Logger.logDebug("Contact", "entries:" + entries);
                                synchronized (result) {
                                    try {
                                        // Example: one contact with two phone numbers gives two
                                        // receiver objects with the same name; a contact with a
                                        // null phone list gives one object without a number, and a
                                        // contact with an empty list gives none.
                                        if (null != entries && entries.size() > 0) {
                                            Logger.logDebug("Contact", "contacts" + entries.toString());
                                            result.put("content", content);
                                            JSONArray array = new JSONArray();

                                            for (int i = 0, l = entries.size(); i < l; i++) {
                                                ContactInfo entry = entries.get(i);

                                                if (null != entry.phones) {
                                                    for (int j = 0, m = entry.phones.size(); j < m; j++) {
                                                        JSONObject object = new JSONObject();
                                                        object.put("name", entry.displayName);
                                                        object.put("number", entry.phones.get(j).trim());
                                                        array.put(object);
                                                    }
                                                } else {
                                                    JSONObject object = new JSONObject();
                                                    object.put("name", entry.displayName);
                                                    array.put(object);
                                                }
                                            }

                                            result.put("receivers", array);

                                        }
                                    } catch (JSONException e) {
                                    } finally {
                                        // Counting down in finally releases the waiting thread
                                        // even when a JSON put fails, leaving result with whatever
                                        // was put before the failure.
                                        latch.countDown();
                                    }
                                }
                            }
                        }, context);
                    }
                }.start();

                try {
                    // The boolean from await is ignored, so after one second the reply is built
                    // from whatever result holds at that moment, often {}; a later callback can
                    // still fill result, but that reply has already been returned.
                    latch.await(1, TimeUnit.SECONDS);
                    DataMap map = new DataMap();
                    synchronized (result) {
                        map.putString("result", result.toString());
                    }
                    return map.toByteArray();
                } catch (Exception e) {

                }

                break;
            default:
                break;
        }
        return null;
    }
}
