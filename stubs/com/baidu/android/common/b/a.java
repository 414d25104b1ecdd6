package com.baidu.android.common.b;

import android.content.Context;

/**
 * STAND-IN for the proxy helper of the com.baidu.android.common SDK, which is not served, under the
 * names its callers use: b() the host and c() the port of the proxy the device is set to use for
 * HTTP, or null when there is none.
 */
public class a {
    private final String host;
    private final String port;

    public a(Context context) {
        host = System.getProperty("http.proxyHost");
        String p = System.getProperty("http.proxyPort");
        port = host == null || host.isEmpty() ? null : (p == null || p.isEmpty() ? "80" : p);
    }

    public String b() {
        return host;
    }

    public String c() {
        return port;
    }
}
