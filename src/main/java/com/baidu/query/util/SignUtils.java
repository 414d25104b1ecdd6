package com.baidu.query.util;

import android.util.Base64;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request's content with the app secret: the message is the content in Base64, a dot, and
 * the hex HMAC-SHA1 over the create time and the content.
 */
public final class SignUtils {
    private SignUtils() {
    }

    public static String sign(String secret, long createTime, String content) throws UnsupportedEncodingException {
        byte[] bytes = content.getBytes("UTF-8");
        return Base64.encodeToString(bytes, Base64.NO_WRAP) + "." + hmac(secret, createTime + content);
    }

    static String hmac(String secret, String text) throws UnsupportedEncodingException {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((secret == null ? "" : secret).getBytes("UTF-8"), "HmacSHA1"));
            return hex(mac.doFinal(text.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
