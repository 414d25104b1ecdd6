package com.baidu.android.common.d;

import android.util.Base64;

/**
 * STAND-IN for the byte encoder of the com.baidu.android.common SDK, which is not served: a(bytes,
 * urlSafe) gives the bytes' Base64 text on one line (URL- and file-name-safe when asked).
 */
public class c {
    public static String a(byte[] data, boolean urlSafe) {
        int flags = Base64.NO_WRAP | (urlSafe ? Base64.URL_SAFE : 0);
        return Base64.encodeToString(data, flags);
    }
}
