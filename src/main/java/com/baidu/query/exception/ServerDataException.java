/*
 * Checked exception that parseResponse throws for a missing responseHeader or an unhandled status.
 */
package com.baidu.query.exception;

public class ServerDataException extends Exception {

    public ServerDataException(String message) {
        super(message);
    }
}
