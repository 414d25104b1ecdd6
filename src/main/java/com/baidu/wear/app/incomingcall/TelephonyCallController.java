package com.baidu.wear.app.incomingcall;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.android.internal.telephony.ITelephony;
import com.baidu.wear.common.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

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
     * Calls endCall on the ITelephony service obtained from the TelephonyManager via reflection.
     */
    @Override
    public boolean endCall2() {
        boolean result = false;
        try {
            Class clazz = Class.forName(telephonyManager.getClass().getName());
            Method method = clazz.getDeclaredMethod("getITelephony");
            method.setAccessible(true);
            ITelephony telephonyService = (ITelephony) method.invoke(telephonyManager);
            result = telephonyService.endCall();
        } catch (ClassNotFoundException e) {
            Logger.logWarning(TAG, "Failed to end call: " + e);
        } catch (NoSuchMethodException e) {
            Logger.logWarning(TAG, "Failed to end call: " + e);
        } catch (InvocationTargetException e) {
            Logger.logWarning(TAG, "Failed to end call: " + e);
        } catch (IllegalAccessException e) {
            Logger.logWarning(TAG, "Failed to end call: " + e);
        } catch (RemoteException e) {
            Logger.logWarning(TAG, "Failed to end call: " + e);
        }
        return result;
    }
}
