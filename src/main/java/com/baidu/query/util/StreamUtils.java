/*
 * Copies an input stream into a byte array, 4096 bytes at a time, until read reports -1.
 */
package com.baidu.query.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {
    private StreamUtils() {
    }

    /** Reads the stream to its end; the caller closes it. */
    public static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = input.read(buffer)) != -1; ) {
            // Only n bytes are copied, because a read may fill the buffer only partly.
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
