/*
 * Helpers that build and inspect slash-separated paths whose first segment names a feature.
 * buildPath produces paths in this form, and extractFirstSegment recovers the segment that
 * DataManager and MessageManager use as a lookup key.
 */
package com.baidu.wear.common.mobileclient;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;
import java.util.regex.Pattern;

public final class PathUtils {

    private static final Pattern SEPARATOR_PATTERN = Pattern.compile("/");

    /**
     * Example: a Uri with path "/foo/bar" has segments ["foo","bar"], so it matches "foo"; an
     * empty path gives false.
     */
    public static boolean hasFirstSegment(final Uri uri, final String feature) {
        final List<String> segments = uri.getPathSegments();
        return !segments.isEmpty() && segments.get(0).equals(feature);
    }

    /**
     * The path is checked before the feature. Example: ("foo", "/bar") gives "/foo/bar", and
     * ("foo", "bar") throws.
     */
    public static String buildPath(final String feature, final String path) {
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("you must supply a non-empty path");
        }

        if (!path.startsWith("/")) {
            throw new IllegalArgumentException("the supplied path must start with /");
        }

        if (path.startsWith("//")) {
            throw new IllegalArgumentException("the supplied path must not start with //");
        }

        if (TextUtils.isEmpty(feature)) {
            throw new IllegalArgumentException("you must supply a non-empty feature");
        }

        return "/" + feature + path;
    }

    /**
     * Examples: "/foo/bar" splits to ["", "foo", "bar"] and gives "foo". "foo/bar" gives null
     * because segments[0] is not empty. "//x" gives null because segments[1] is empty.
     */
    static String extractFirstSegment(String str) {
        final String[] segments = SEPARATOR_PATTERN.split(str);
        if (segments.length < 2) {
            return null;
        }
        if (TextUtils.isEmpty(segments[0])) {
            if (!TextUtils.isEmpty(segments[1])) {
                return segments[1];
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

}
