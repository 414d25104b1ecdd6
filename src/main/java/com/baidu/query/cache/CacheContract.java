package com.baidu.query.cache;

import android.net.Uri;
import android.provider.BaseColumns;

public interface CacheContract extends BaseColumns {
    Uri DATA_URI = Uri.withAppendedPath(CacheDatabase.CONTENT_URI, "data");
}
