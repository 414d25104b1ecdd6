/*
 * Stores the first-run flag in the private global_settings preferences, using a synchronous commit
 * so the value is written by the time it returns.
 */
package com.baidu.wear.app;

import android.content.Context;

public class GlobalSettings {
    public static void setFirstRun(Context context, boolean firstRun) {
        context.getSharedPreferences("global_settings", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("is_first_run",
                        firstRun).commit();
    }
}
