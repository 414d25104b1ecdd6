/*
 * Sets up the number-recognition query client for the whole app on process start with its app key
 * and secret, then asks it to preload location. An IOException from that preload is logged as a
 * warning and does not stop startup.
 */
package com.baidu.wear.app;

import com.baidu.wear.common.util.Logger;

import java.io.IOException;

import org.litepal.LitePalApplication;

public class BaseApplication extends LitePalApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        com.baidu.query.QueryClient.getInstance(this).init(true,
                "YOUR_APP_KEY",
                "YOUR_APP_SECRET");
        // preload location
        try {
            com.baidu.query.QueryClient.getInstance(this).preloadLocation();
        } catch (IOException e) {
            Logger.logWarningWithThrowable("PhoneCoreApplication",
                    "number recognition sdk init location", e);
        }
    }
}
