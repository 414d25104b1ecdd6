package com.baidu.query.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The check value sent beside a request: the hex MD5 of its body, by which the server sees the
 * body arrived whole.
 */
public final class CheckStr {
    private CheckStr() {
    }

    public static String buildCheckStr(String body) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return SignUtils.hex(MessageDigest.getInstance("MD5").digest(body.getBytes("UTF-8")));
    }
}
