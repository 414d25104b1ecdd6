/*
 * Turns a duration into whole minutes and formats it either as hours and minutes with Chinese unit
 * words or as an HH:MM clock string.
 */
package com.baidu.wear.app.battery;

import android.annotation.SuppressLint;

@SuppressLint("NewApi") public class TimeFormat {

    public static String formatDuration(long usec) {

        StringBuilder sb = new StringBuilder();

        // Dividing by 1,000,000 and then by 60 gives whole minutes; e.g. 5,400,000,000 gives 90,
        // so h = 1, ms = 30, and the result is 1 with the hour unit followed by 30 with the minute
        // unit.
        long ms = usec / 1000000 / 60;

        long h = 0;
        if (ms >= 60) {
            h = ms / 60;
            ms = ms % 60;
        }

        if (h > 0) {
            sb.append(h);
            sb.append("小时");
        }

        if (ms > 0) {
            sb.append(ms);
            sb.append("分钟");
        }

        // Under one minute yields a zero with the minute unit rather than an empty string.
        if (h == 0 && ms == 0) {
            sb.append(ms);
            sb.append("分钟");
        }

        return sb.toString();
    }

    public static String formatClock(long usec) {

        StringBuilder sb = new StringBuilder();

        long ms = usec / 1000000 / 60;

        long h = 0;
        if (ms >= 60) {
            h = ms / 60;
            ms = ms % 60;
        }

        // Both parts are zero-padded to two digits, so 90 minutes gives "01:30"; hours above 99
        // keep all their digits.
        if (h < 10) {
            sb.append("0");
        }

        sb.append(h);
        sb.append(":");

        if (ms < 10) {
            sb.append("0");
        }

        sb.append(ms);

        return sb.toString();

    }

}
