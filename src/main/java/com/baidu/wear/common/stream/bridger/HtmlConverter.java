package com.baidu.wear.common.stream.bridger;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class HtmlConverter {

    /**
     * Convert a char sequence into html string.
     *
     * @param text The char sequence to fetch html.
     * @return The html string of corresponding char sequence.
     */
    public static String toHtml(CharSequence text) {
        return toHtml(text, null);
    }

    /**
     * def is returned for null text and for CharSequence types other than SpannableString and
     * String.
     */
    public static String toHtml(CharSequence text, String def) {
        final StringBuilder sb = new StringBuilder();
        String textHtml = def;
        if (text instanceof SpannableString){
            textHtml = Html.toHtml((SpannableString) text);
        } else if (text instanceof String) {
            // Splits on "\n" or "\r\n", escapes each line and joins the lines with "<br>", e.g.
            // "a<b\nc" becomes "a&lt;b<br>c".
            final String[] messages = ((String) text).split("\\r?\\n");
            // Split drops trailing empty strings, so a text made only of line breaks, e.g. "\n",
            // gives length 0. An empty string gives [""] and yields "" below.
            if (messages.length == 0) {
                textHtml = "";
            } else {
                for (int i = 0;i < messages.length - 1;i++) {
                    sb.append(Html.escapeHtml(messages[i])).append("<br>");
                }

                textHtml =sb.append(Html.escapeHtml(messages[messages.length - 1])).toString();
            }
        }

        return textHtml;
    }

    public static CharSequence fromHtml(String text) {
        if (text == null) {
            return null;
        }

        // Html.fromHtml can leave trailing line breaks, e.g. after block tags. These are cut off
        // here.
        return trimTrailingWhitespace(Html.fromHtml(text));
    }

    private static CharSequence trimTrailingWhitespace(CharSequence source) {
        boolean trimCompleted = true;
        if (TextUtils.isEmpty(source)) {
            return source;
        } else {
            int i = source.length();

            while (i > 0 && Character.isWhitespace(source.charAt(i - 1))) {
                --i;
                trimCompleted = false;
            }
            // Returns the original object when nothing was trimmed. Otherwise "hi \n" becomes
            // "hi".
            if (trimCompleted) {
                return source;
            } else {
                return source.subSequence(0, i);
            }
        }
    }
}
