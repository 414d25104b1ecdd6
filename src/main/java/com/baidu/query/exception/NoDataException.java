/*
 * Checked exception that HttpHelper.parseResponse throws when the response body reports status
 * 204.
 */
package com.baidu.query.exception;

public class NoDataException extends Exception {

    public NoDataException(String message) {
        super(message);
    }
}
