/*
 * Stateless helpers for device description, network type, gzip, and byte array slicing, joining,
 * copying and conversion to 16-bit samples.
 */
package com.baidu.speech.speakerrecognition.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.baidu.speech.speakerrecognition.recognizer.Logger;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

public class MiscUtils {
    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Yields "Android&<model>&<release>&<sdk>", with model and release URL-encoded so spaces
     * become "+"; a failed encoding leaves that field empty.
     */
    public static String getDeviceInfo() {
        StringBuilder sb = new StringBuilder("Android");
        sb.append('&');

        try {
            sb.append(URLEncoder.encode(Build.MODEL, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append('&');

        try {
            sb.append(URLEncoder.encode(Build.VERSION.RELEASE, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append('&');
        sb.append(Build.VERSION.SDK_INT);
        return sb.toString();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        // No active network gives false; otherwise only a type name equal to "wifi", ignoring
        // case, gives true.
        NetworkInfo netWorkInfo = manager.getActiveNetworkInfo();
        if (netWorkInfo != null) {
            Logger.logDebug("network type: "
                    + netWorkInfo.getTypeName().toLowerCase(Locale.US));
            if ("wifi".equals(netWorkInfo.getTypeName().toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null if compression throws; finish() before toByteArray() makes the gzip trailer
     * part of the result.
     */
    public static byte[] gzip(byte[] data) {
        byte[] b = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            gzip.finish();
            gzip.close();
            b = bos.toByteArray();
            bos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return b;
    }

    public static int increment(int value) {
        return value + 1;
    }
    
    public static int decrement(int value) {
      return value - 1;
    }

    /**
     * Bounds are clamped, not checked: a length-10 source with -2 and 15 copies all 10 bytes; an
     * empty range returns an empty array.
     */
    public static byte[] subArray(byte[] source, int fromIndex, int toIndex) {
        if (source == null) {
            return null;
        }
        if (fromIndex < 0) {
            fromIndex = 0;
        }
        if (toIndex > source.length) {
            toIndex = source.length;
        }
        int length = toIndex - fromIndex;
        if (length <= 0) {
            return new byte[0];
        }
        byte[] buffer = new byte[length];
        System.arraycopy(source, fromIndex, buffer, 0, length);
        return buffer;
    }

    /**
     * A null on either side returns a copy of the other; two nulls give null.
     */
    public static byte[] concat(byte[] buffer, byte... pieces) {
        if (buffer == null) {
            return cloneBytes(pieces);
        }
        if (pieces == null) {
            return cloneBytes(buffer);
        }
        byte[] newBuffer = new byte[buffer.length + pieces.length];
        System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
        System.arraycopy(pieces, 0, newBuffer, buffer.length, pieces.length);
        return newBuffer;
    }

    public static byte[] cloneBytes(byte[] buffer) {
        return buffer == null ? null : buffer.clone();
    }

    /**
     * Reads in native byte order; an odd length drops the last byte, so 5 bytes give 2 samples.
     */
    public static short[] toShortArray(byte[] data) {
        ByteBuffer byte_buffer = ByteBuffer.allocate(data.length);
        byte_buffer.order(ByteOrder.nativeOrder());
        byte_buffer.put(data);
        ((Buffer) byte_buffer).clear();
        short[] short_buff = new short[data.length / 2];
        byte_buffer.asShortBuffer().get(short_buff);
        

        return short_buff ;
    }
}
