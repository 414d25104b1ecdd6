/*
 * Builds and runs one blocking GET for a lookup. The body and its check go in the query string,
 * gzip is requested and the caller's extra headers are added. The raw HttpResponse is returned, so
 * the caller reads and decodes its entity.
 */
package com.baidu.query.util;

import android.content.Context;
import android.net.Uri;
import java.io.IOException;
import java.util.Map;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * The lookup request: a GET of the server's url carrying the body and its check as parameters,
 * asking for a gzip answer.
 */
public final class DxHttpUtils {
    private static final int TIMEOUT_MS = 10000;

    private DxHttpUtils() {
    }

    public static HttpResponse commonGzipGet(Context context, String url, String body, String check,
                                             Map<String, String> headers) throws IOException {
        // appendQueryParameter percent-encodes msg and check, so a body holding '&' or '=' cannot
        // split into extra parameters.
        String target = Uri.parse(url).buildUpon().appendQueryParameter("msg", body)
                .appendQueryParameter("check", check).build().toString();
        HttpGet get = new HttpGet(target);
        get.addHeader("Accept-Encoding", "gzip");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // Headers with a null value are skipped; the map itself must not be null.
            if (header.getValue() != null) {
                get.addHeader(header.getKey(), header.getValue());
            }
        }
        DefaultHttpClient client = new DefaultHttpClient();
        // Connect and read waits are each capped at TIMEOUT_MS (10 seconds), on a fresh client for
        // every call.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT_MS);
        return client.execute(get);
    }
}
