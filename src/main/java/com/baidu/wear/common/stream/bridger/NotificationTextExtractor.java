/*
 * Recovers a title and a body from a notification that has no text extras by inflating its content
 * view and walking the view tree depth-first. Plain TextViews feed a TextHolder: the first text
 * seen becomes the title when it is shorter than 20 characters, and other texts are joined as
 * lines.
 */
package com.baidu.wear.common.stream.bridger;

import android.app.Notification;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.wear.common.stream.StreamLog;

/**
 * Derives the title / text of a notification by inflating the notification's RemoteViews.
 */
public final class NotificationTextExtractor {
    /**
     * A failed inflation is caught as a RuntimeException, including a NullPointerException when
     * contentView is null. In that case the text collected so far is returned, possibly empty.
     */
    public static Pair<CharSequence, CharSequence> extractText(Context packageContext, Notification n) {
        TextHolder holder = new TextHolder();
        FrameLayout parent = new FrameLayout(packageContext);
        try {
            View v = n.contentView
                    .apply(packageContext, parent);
            collectTextFromView(v, holder);
        } catch (RuntimeException e) {
            StreamLog.logError("RemoteViewExtractor", "Could not inflate the view for notification " + n);
        }
        return holder.toPair();
    }

    private static void collectTextFromGroup(ViewGroup g, TextHolder holder) {
        int numChildren = g.getChildCount();
        for (int i = 0; i < numChildren; i++) {
            collectTextFromView(g.getChildAt(i), holder);
        }
    }

    private static void collectTextFromView(View v, TextHolder holder) {
        if (v instanceof ViewGroup) {
            collectTextFromGroup((ViewGroup) v, holder);
        } else if (isPlainTextView(v)) {
            String s = ((TextView) v).getText().toString();
            // The first short text becomes the title, everything else goes into the text.
            if (TextUtils.isEmpty(holder.title) && s.length() < 20) {
                holder.title.append(s);
            } else {
                holder.title.append( " ");
                if (holder.textLines.length() != 0) {
                    holder.textLines.append("\n");
                }
                holder.textLines.append(s);
            }
        }
    }

    private static boolean isPlainTextView(View v) {
        // Buttons and the date-time view are skipped; the date-time view is matched by class name.
        return v instanceof TextView &&
                !(v instanceof Button) &&
                !v.getClass().getName().equals("android.widget.DateTimeView");
    }

    public static boolean isShortText(CharSequence text) {
        // Uses the same 20-character cut-off as the title rule above.
        return text.length() < 20;
    }

    static class TextHolder {
        StringBuilder textLines = new StringBuilder();
        StringBuilder title = new StringBuilder();

        public Pair<CharSequence, CharSequence> toPair() {
            // The body is wrapped in a SpannableString, and both parts are trimmed.
            return new Pair<CharSequence, CharSequence>(title.toString().trim(), new SpannableString(textLines.toString().trim()));
        }
    }
}
