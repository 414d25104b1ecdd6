/*
 * Static helpers that read or write parts of a Notification: alert and ongoing checks on its flags
 * and sound settings, text and key lookups in its compat extras bundle, a wearable background
 * image, and an app label looked up through the package manager.
 */
package com.baidu.wear.common.stream;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.baidu.wear.common.util.Logger;

public class NotificationUtils {

    public static boolean isAlerting(Notification notification) {
        // True if the defaults bits ask for sound or vibration, or an explicit sound or vibrate
        // pattern is set; e.g. defaults of DEFAULT_LIGHTS alone with a null sound and null vibrate
        // gives false.
        return (notification.defaults & Notification.DEFAULT_SOUND) != 0
                || (notification.defaults & Notification.DEFAULT_VIBRATE) != 0
                || notification.sound != null
                || notification.vibrate != null;
    }

    public static boolean isOngoing(Notification notification) {
        return (notification.flags & Notification.FLAG_ONGOING_EVENT) != 0;
    }

	public static void setBackgroundImage(Notification notification, Bitmap bg) {
	    Bundle bundle = NotificationCompat.getExtras(notification);
		// The wearable extension data lives in a nested bundle; it is created and attached on
		// first use so that a later call finds and reuses the same bundle.
		Bundle wearableExtras = bundle.getBundle("android.wearable.EXTENSIONS");

		if (wearableExtras == null) {
			wearableExtras = new Bundle();
			bundle.putBundle("android.wearable.EXTENSIONS", wearableExtras);
		}

		wearableExtras.putParcelable("background", bg);
	}
	
	public static CharSequence getBigText(Notification notification) {
		Bundle bundle = NotificationCompat.getExtras(notification);
		CharSequence bigText = bundle.getCharSequence("android.bigText");
		return bigText;
	}
	
	public static CharSequence getContentText(Notification notification) {
		CharSequence bigText = getBigText(notification);
		// Big text wins when present; otherwise the plain "android.text" value is returned, which
		// is itself null if neither key is set.
		if (bigText == null ) {
			Bundle bundle = NotificationCompat.getExtras(notification);
			return bundle.getCharSequence("android.text");
		} else {
			return bigText;
		}
	}
	
	
	@SuppressLint("NewApi")
    public static String getStreamKey(Notification n) {
        Bundle extras = NotificationCompat.getExtras(n);
        return extras.getString("sbkey");
    }

    public static String getAppNameExtra (Notification n) {
        String appName= "";
        Bundle extras = NotificationCompat.getExtras(n);
        appName = extras.getString("appname");
        return appName;
    }
    
    public static String getAppLabel (Context context, String packageName) {
        String appName = null;
        PackageManager packageManager = context.getPackageManager();
        // A package that is not installed is logged and yields null rather than an exception.
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName,  PackageManager.GET_META_DATA);
            appName = packageManager.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logErrorWithThrowable("NotificationUtils", " getAppName not found ", e);
        }
        return appName;
        
    }
}
