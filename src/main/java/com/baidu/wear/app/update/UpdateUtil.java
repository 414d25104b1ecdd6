/*
 * Limits automatic update checks to one per calendar day using a timestamp in default shared
 * preferences. isUpdateDue reads last_update_time and recordUpdateTime writes it, so until a time
 * is recorded every check is due.
 */
package com.baidu.wear.app.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.wear.common.util.Logger;

import java.util.Calendar;
import java.util.Date;

public class UpdateUtil {

    public static boolean isUpdateDue(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long lastUpdateTime = prefs.getLong("last_update_time", 0);
        // No stored timestamp (the default 0) means no check has been recorded, so one is due.
        if (lastUpdateTime == 0) {
            return true;
        }
        long currentTime = System.currentTimeMillis();
        
        Logger.logDebug("UpdateUtil", formatInterval(lastUpdateTime, currentTime));
        
        // less than one day since the last check
        if (currentTime - lastUpdateTime < 86400000L) {
            // Within 24 hours a new calendar day still makes a check due: last check 23:00 and now
            // 01:00 the next day gives true; last check 08:00 and now 20:00 the same day gives
            // false.
            return isDifferentDay(lastUpdateTime, currentTime);
        }
        return true;
    }
    
    private static String formatInterval (long lastUpdateTime, long currentTime) {
        long interval = currentTime - lastUpdateTime;
        // An interval of 5,400,000 ms gives 1 hour and 30 minutes, logged as "1hour 30minute".
        long hour = interval / (60 * 60 * 1000);
        long minute = (interval % (60 * 60 * 1000)) / (60 * 1000);
        return hour + "hour" + " " + minute + "minute";
    }
    
    private static boolean isDifferentDay(long lastUpdateTime, long currentTime) {
        Date currentDate = new Date(currentTime);        
        Calendar calendar = Calendar.getInstance(); 
        calendar.setTime(currentDate);
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        
        Date lastUpdateDate = new Date(lastUpdateTime);
        calendar.setTime(lastUpdateDate);
        int lastYear = calendar.get(Calendar.YEAR);
        int lastMonth = calendar.get(Calendar.MONTH);
        int lastDay = calendar.get(Calendar.DAY_OF_MONTH);
        
        // Fields come from a Calendar in the default time zone. Because this runs only within 24
        // hours, any smaller field means a later date; from the 31st of December to the 1st of
        // January only the year test is true.
        return lastDay < currentDay || lastMonth < currentMonth || lastYear < currentYear;
    }
    
    //record last update time
    public static void recordUpdateTime(Context context) {
        if (context == null) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_update_time", currentTime);
        // commit writes synchronously, so the time is persisted before the method returns.
        editor.commit();
    }
}
