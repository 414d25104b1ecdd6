/*
 * Holds one cached answer with its ETag and Last-Modified validators. create fills all three
 * fields in one call, and toString prints them.
 */
package com.baidu.query.store;

/**
 * A cached lookup answer with the validators the server gave it.
 */
public class CacheEntry {
    public String etag;
    public String lastModified;
    public String data;

    public static CacheEntry create(String etag, String lastModified, String data) {
        CacheEntry entry = new CacheEntry();
        entry.etag = etag;
        entry.lastModified = lastModified;
        entry.data = data;
        return entry;
    }

    @Override
    public String toString() {
        return "CacheEntry{etag=" + etag + ", lastModified=" + lastModified + ", data=" + data + "}";
    }
}
