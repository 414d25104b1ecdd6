/*
 * Converts remote-input answers between an Android Bundle and a DataMap so they can cross to the
 * other node. Each result key maps to a nested DataMap, and CharSequence answers are kept as HTML
 * under "char_sequence_html", so formatting survives the trip.
 */
package com.baidu.wear.common.stream.bridger;

import android.os.Bundle;
import android.support.v4.app.RemoteInput;

import java.util.Iterator;

import org.norreria.wear.ows.DataMap;

public class RemoteInputConverter {
    /**
     * Returns null when inputs is empty. Otherwise it returns a map with one entry for each input
     * whose key appears in the bundle; a value that is not a CharSequence gives an empty nested
     * map.
     */
    public static DataMap buildRemoteInputResults(
            RemoteInput[] inputs, Bundle remoteInputs) {
        DataMap remoteInputData = null;
        for (RemoteInput input : inputs) {
            if (remoteInputData == null) {
                remoteInputData = new DataMap();
            }
            if (remoteInputs.containsKey(input.getResultKey())) {
            	DataMap remoteInputInfo = new DataMap();
                Object value = remoteInputs.get(input.getResultKey());
                if (value instanceof CharSequence) {
                    remoteInputInfo.putString(
                            "char_sequence_html",
                            HtmlConverter.toHtml((CharSequence) value));
                }
                remoteInputData.putDataMap(input.getResultKey(), remoteInputInfo);
            }
        }
        return remoteInputData;
    }

    /**
     * Returns null for a null map; otherwise it returns a Bundle holding a CharSequence for each
     * key whose nested map has HTML, and skips the other keys.
     */
    public static Bundle toRemoteInputBundle(DataMap remoteInputData) {
        Bundle remoteInputs = null;
        Bundle results = new Bundle();
        if (remoteInputData != null) {
            Iterator<String> keys = remoteInputData.keySet()
                    .iterator();
            if (keys != null) {
                while (keys.hasNext()) {
                    String key = keys.next();
                    DataMap remoteInputInfo = remoteInputData
                            .getDataMap(key);
                    if (remoteInputInfo.containsKey(
                            "char_sequence_html")) {
                        results.putCharSequence(key,
                                HtmlConverter.fromHtml(remoteInputInfo
                                        .getString("char_sequence_html")));
                    }
                }
                remoteInputs = results;
            }
        }
        return remoteInputs;
    }
}
