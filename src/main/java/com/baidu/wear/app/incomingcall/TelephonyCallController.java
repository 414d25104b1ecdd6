package com.baidu.wear.app.incomingcall;

import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.baidu.wear.common.util.Logger;


/**
 * Controller for incoming calls that uses headset button broadcasts and the hidden
 * telephony service.
 */
public class TelephonyCallController implements CallController{

    private static final String TAG = "Incoming";

    private TelephonyManager telephonyManager;
    private Context context;

    public TelephonyCallController(Context context) {
        telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        this.context = context;
    }

    @Override
    public void answerCall() {
        Intent headSetOffIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        headSetOffIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent );
        context.sendOrderedBroadcast(headSetOffIntent, null);

        headSetOffIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        headSetOffIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent );
        context.sendOrderedBroadcast(headSetOffIntent, null);
    }

    /**
     * Ends the ringing or current call through the platform telecom service.
     */
    @Override
    public boolean endCall() {
        boolean result = false;
        // ITelephony.endCall is gone from the platform; the telecom service ends the call.
        try {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            result = telecomManager.endCall();
        } catch (SecurityException e) {
            Logger.logWarning(TAG, "Failed to end call: " + e);
        }
        return result;
    }
}
