package com.baidu.query.util;

public final class UrlUtils {
    private UrlUtils() {
    }

    /** The cache key of a lookup: the server's url and what was looked up. */
    public static String buildCacheKey(String url, String path) {
        return url + "#" + path;
    }
}
