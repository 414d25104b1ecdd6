/*
 * Serves one request path segment; returned bytes form the reply.
 */
package com.baidu.wear.common.mobileclient;

public interface MessageHandler {
    byte[] handleMessage(final String path, final byte[] data) throws WearableException;
}
