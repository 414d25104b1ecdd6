package com.baidu.query.cache;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.baidu.query.util.DxConfig;

import java.util.List;

public class CacheDatabase extends SQLiteOpenHelper {

    /**
     * The DB name
     */
    private static final String DB_NAME = "qnumber.db";

    /**
     * The DB version
     */
    private static final int DB_VERSION = 1;

    /**
     * The matcher below registers the same authority string, so the two must change together.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.baidu.qnumber");
    // 匹配规则注册器
    private static final UriMatcher URI_MATCHER;
    // 下面3个常量用于标识匹配Uri的返回值
    private static final int URI_MATCH = 1;
    private static final int URI_DATA = 2;
    private static final int URI_STATS = 3;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.baidu.qnumber", "data", URI_MATCH);
        // The * wildcard matches exactly one path segment, so data/abc matches here but
        // data/abc/def matches no pattern.
        URI_MATCHER.addURI("com.baidu.qnumber", "data/*", URI_DATA);
        URI_MATCHER.addURI("com.baidu.qnumber", "stats", URI_STATS);
    }

    /**
     * CacheDatabase 的单例
     */
    static volatile CacheDatabase instance;

    /**
     * 得到 CacheDatabase 的单例
     *
     * @param context 用于创建 CacheDatabase 实例
     * @return CacheDatabase
     */
    public static CacheDatabase getInstance(Context context) {
        // The first check skips locking once the instance exists. The second check stops two
        // threads that both saw null from each creating one. volatile makes the fully built object
        // visible to other threads.
        if (instance == null) {
            synchronized (CacheDatabase.class) {
                if (instance == null) {
                    instance = new CacheDatabase(context);
                }
            }
        }
        return instance;
    }

    /**
     * 构造方法
     */
    private CacheDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * 创建一个表用于保存数据
     */
    private void createDataTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS data ");
        sb.append("(");
        sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("last_time LONG,");
        sb.append("e_tag TEXT,");
        sb.append("data TEXT,");
        sb.append("time LONG,");
        // REPLACE on a duplicate key deletes the old row and stores the new one under a fresh _id,
        // so each key holds at most one cached entry.
        sb.append("key TEXT UNIQUE ON CONFLICT REPLACE");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    private void createStatsTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS stats ");
        sb.append("(");
        sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("data TEXT");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int,
     * int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建2个表，分别为 data 表和 stats 表
        createDataTable(db);
        createStatsTable(db);
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String table = null;
        int code = URI_MATCHER.match(uri);
        switch (code) {
            case URI_MATCH:
                table = "data";
                break;
            case URI_STATS:
                table = "stats";
                break;
            case URI_DATA:
                table = "data";
                selection = "key = ?";
                selectionArgs = new String[]{uri.getPathSegments().get(1)};
                break;
        }
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder, null);
        return cursor;
    }

    /**
     * Returns the given URI with the new row id appended, e.g. .../data becomes .../data/7.
     * SQLiteDatabase.insert returns -1 on failure, and that value then becomes the last segment.
     */
    public Uri insert(Uri uri, ContentValues values) {
        int code = URI_MATCHER.match(uri);
        SQLiteDatabase db = getWritableDatabase();
        String table = null;
        switch (code) {
            case URI_MATCH:
                table = "data";
                // Only inserts into the whole data table get time stamped here, in epoch
                // milliseconds, and this writes into the caller's ContentValues.
                values.put("time", System.currentTimeMillis());
                break;
            case URI_STATS:
                table = "stats";
                break;
            case URI_DATA:
                break;
        }
        if (DxConfig.DEBUG) {
            Log.i("CacheDatabase", "insert table:" + table);
        }
        long insertId = db.insert(table, null, values);
        return Uri.withAppendedPath(uri, String.valueOf(insertId));
    }

    /**
     * Returns the number of deleted rows, or -1 when the URI matches none of the three patterns. A
     * null where clause deletes every row of the table, while data/<key> removes only the row for
     * the key in path segment 1.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = URI_MATCHER.match(uri);
        SQLiteDatabase db = getWritableDatabase();
        int rows = -1;// 影响的行数
        switch (code) {
            case URI_MATCH: // 匹配到某一张表
                rows = db.delete("data", null, null);
                break;
            case URI_DATA: // 匹配到某一条数据
                List<String> x = uri.getPathSegments();
                String path = x.get(1);
                rows = db.delete("data", "key = ?", new String[]{path});
                break;
            case URI_STATS: // 匹配到某一张表
                rows = db.delete("stats", null, null);
                break;
        }
        return rows;
    }
}
