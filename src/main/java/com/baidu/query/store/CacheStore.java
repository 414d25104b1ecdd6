/*
 * Reads, writes and deletes cached answers by string key through the shared cache database. The
 * store is a singleton built on the application context, so no screen's context is kept alive by
 * it.
 */
package com.baidu.query.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import com.baidu.query.cache.CacheContract;
import com.baidu.query.cache.CacheDatabase;

/**
 * Lookup answers cached by key in the cache database.
 */
public class CacheStore {
    private static CacheStore instance;
    private final CacheDatabase database;

    private CacheStore(Context context) {
        database = CacheDatabase.getInstance(context.getApplicationContext());
    }

    public static synchronized CacheStore getInstance(Context context) {
        if (instance == null) {
            instance = new CacheStore(context);
        }
        return instance;
    }

    public CacheEntry get(String key) {
        // The projection order fixes the column indexes read below: 0 is e_tag, 1 last_time, 2
        // data.
        Cursor cursor = database.query(CacheContract.DATA_URI, new String[] {"e_tag", "last_time", "data"},
                "key = ?", new String[] {key}, null);
        try {
            // Only the first matching row is used, and no matching row gives null.
            return cursor.moveToFirst() ? CacheEntry.create(cursor.getString(0), cursor.getString(1), cursor.getString(2)) : null;
        } finally {
            cursor.close();
        }
    }

    public void put(String key, CacheEntry entry) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("e_tag", entry.etag);
        values.put("last_time", entry.lastModified);
        values.put("data", entry.data);
        // Whether an existing row with the same key is replaced depends on the database's insert.
        database.insert(CacheContract.DATA_URI, values);
    }

    public void remove(String key) {
        // Uri.encode escapes characters such as '/' and '#', so the whole key stays one path
        // segment of the delete URI.
        database.delete(Uri.withAppendedPath(CacheContract.DATA_URI, Uri.encode(key)), null, null);
    }
}
