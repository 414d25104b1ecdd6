package org.litepal;

import android.app.Application;
import android.content.Context;

/**
 * STAND-IN for LitePal (org.litepal), which is not served: the application base that gives the
 * records their context, in the one form this app calls.
 */
public class LitePalApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /** Lets code whose application is not a LitePalApplication use the records. */
    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("LitePal is not initialized: no LitePalApplication has started");
        }
        return context;
    }
}
