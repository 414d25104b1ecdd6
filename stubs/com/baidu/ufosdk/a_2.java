package com.baidu.ufosdk;

import android.content.Context;
import android.content.Intent;

/**
 * STAND-IN for the feedback SDK (a remote feedback service, not served), under the name its
 * callers use: b(colour) and a(colour) set the feedback screen's text and background colours,
 * a(ctx) initialises, c(ctx) gives the intent of the feedback screen.
 */
public class a_2 {
    static int textColor;
    static int backgroundColor;
    static Context context;

    public static void b(int color) {
        textColor = color;
    }

    public static void a(int color) {
        backgroundColor = color;
    }

    public static void a(Context appContext) {
        context = appContext;
    }

    public static Intent c(Context context) {
        return new Intent(context, FeedbackActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
