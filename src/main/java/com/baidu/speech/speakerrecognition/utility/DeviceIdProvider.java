/*
 * Returns a device id cached in preferences under "device_id"; only when none is stored is it
 * computed by a library call and saved, so later calls reuse the same value.
 */
package com.baidu.speech.speakerrecognition.utility;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.speech.speakerrecognition.recognizer.Logger;

public final class DeviceIdProvider {
    public static String getDeviceId(Context context) {
        String KEY_DEVICE_ID = "device_id";
        String deviceId = PrefsStore.getPref(context, KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = com.baidu.android.common.d.a.a(context);
            PrefsStore.setPref(context, KEY_DEVICE_ID, deviceId);
        } else {
            Logger.logDebug("read deviceID:" + deviceId);
        }
        return deviceId;
    }
}
