/*
 * Sends signed detail queries to the server and keeps their results in a key/value cache with HTTP
 * validators. requestPhones builds the request content from device data and a phone list.
 * requestDetail signs that content with encodeRequest and sends it with If-Modified-Since and
 * If-None-Match taken from any cached entry. On 200 it decodes the body with readBody, unwraps it
 * with parseResponse and stores the data with the response's ETag and Last-Modified; on 304 it
 * returns the cached data instead. Caught failures are logged and yield null, but
 * ServerDataException reaches the caller.
 */
package com.baidu.query.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.query.ErrorLogger;
import com.baidu.query.LocationHelper;
import com.baidu.query.store.CacheEntry;
import com.baidu.query.store.CacheStore;
import com.baidu.query.exception.NoDataException;
import com.baidu.query.exception.ServerDataException;
import com.baidu.query.util.CheckStr;
import com.baidu.query.util.CellInfo;
import com.baidu.query.util.DxConfig;
import com.baidu.query.util.DxHttpUtils;
import com.baidu.query.util.IoUtils;
import com.baidu.query.util.SignUtils;
import com.baidu.query.util.StreamUtils;
import com.baidu.query.util.UrlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 信息助手，信息API接口请求
 */
public class HttpHelper {

    /**
     * 解析响应body并返回字符串
     *
     * @param response
     * @return body
     * @throws IOException
     */
    private static String readBody(HttpResponse response) throws IOException {
        // Decompression follows Content-Encoding. gzip is checked first, so a value naming both
        // gzip and deflate is read as gzip, and any other or missing encoding reads the stream
        // unchanged.
        Header contentEncoding = response.getEntity().getContentEncoding();
        InputStream input = response.getEntity().getContent();
        if ((contentEncoding != null) && contentEncoding.getValue().contains("gzip")) {
            input = new GZIPInputStream(input);
        } else if ((contentEncoding != null) && contentEncoding.getValue().contains("deflate")) {
            input = new InflaterInputStream(input);
        }

        try {
            byte[] resultBytes = StreamUtils.readAll(input);
            // The bytes are decoded with the platform default charset.
            String result = new String(resultBytes);
            return result;
        } finally {
            // This runs even when reading fails, and closing the wrapping stream also closes the
            // entity stream beneath it.
            IoUtils.closeQuietly(input);
        }

    }

    /**
     * 获取设备信息
     *
     * @param context
     * @return
     */
    private static JSONObject buildDeviceJson(Context context) {
        // Cell fields are added only when CellInfo.getCurrent returns a value, while geo is always
        // added. If a put fails, the object built so far is returned.
        JSONObject deviceObj = new JSONObject();
        try {
            CellInfo current = CellInfo.getCurrent(context);
            if (current != null) {
                deviceObj.put("iccid", current.iccid);
                JSONObject cellObj = new JSONObject();
                cellObj.put("mcc", current.mcc);
                cellObj.put("mnc", current.mnc);
                cellObj.put("lac", current.lac);
                cellObj.put("id", current.cid);
                deviceObj.put("cell", cellObj);
            }
            JSONObject geoObj = new JSONObject();
            geoObj.put("latitude", LocationHelper.getLatitude(context));
            geoObj.put("longitude", LocationHelper.getLongitude(context));
            deviceObj.put("geo", geoObj);

        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
        return deviceObj;
    }

    /**
     * 请求一个号码的详情
     *
     * @param context
     * @param path 信息的URL路径
     * @param url 请求地址
     * @param content 请求内容
     * @return 号码详情
     * @throws ServerDataException 服务器接口返回数据错误
     */
    public static JSONObject requestDetail(Context context, String path, String url, JSONObject content) throws ServerDataException {
        if (DxConfig.DEBUG) {
            Log.d("HttpHelper", "requestDetail : " + content);
        }
        // The same key is used for the lookup, the save and the removal below, so a cached entry
        // is tied to this url and path pair.
        String cacheKey = UrlUtils.buildCacheKey(url, path);
        // check has cache
        CacheEntry entry = CacheStore.getInstance(context).get(cacheKey);
        Map<String, String> headers = new HashMap<String, String>();
        // Validators are sent only when a cached entry exists, which lets the server answer 304 so
        // the cached data is reused.
        if (entry != null) {
            headers.put("If-Modified-Since", entry.lastModified);
            headers.put("If-None-Match", entry.etag);
        }
        if (DxConfig.DEBUG) {
            Log.i("HttpHelper", "header:" + headers);
        }

        try {
            String sendStr = encodeRequest(content);
            HttpResponse response = DxHttpUtils.commonGzipGet(context, url, sendStr,
                    CheckStr.buildCheckStr(sendStr), headers);
            int responseCode = response.getStatusLine().getStatusCode();
            if (DxConfig.DEBUG) {
                Log.i("HttpHelper", "responseCode:" + responseCode);
            }
            switch (responseCode) {
                case HttpStatus.SC_OK:
                    // parse body
                    String body = readBody(response);
                    if (DxConfig.DEBUG) {
                        Log.i("HttpHelper", "get response : " + body);
                    }
                    printHeaders(response);
                    if (!TextUtils.isEmpty(body)) {
                        JSONObject json = new JSONObject(body);
                        // parseResponse either returns the datas object or throws; a
                        // ServerDataException thrown here is not caught and leaves this method.
                        JSONObject data = parseResponse(json);
                        if (data != null) {
                            // 保存数据
                            Header lastModifidedHeader = response.getFirstHeader("Last-Modified");
                            String lastModifided = lastModifidedHeader != null ? lastModifidedHeader.getValue() : null;
                            Header etagHeader = response.getFirstHeader("ETag");
                            String etag = etagHeader != null ? etagHeader.getValue() : null;
                            // Validator headers absent from the response are saved as null.
                            saveData(context, cacheKey, CacheEntry.create(etag, lastModifided, data.toString()));
                        }
                        return data;
                    }
                    // An empty body falls through to return null without touching the cache.
                    break;
                case HttpStatus.SC_NOT_MODIFIED:
                    // return cache
                    if (entry != null && !TextUtils.isEmpty(entry.data)) {
                        return new JSONObject(entry.data);
                    }
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            ErrorLogger.logException(e);
        } catch (NoDataException e) {
            ErrorLogger.logException(e);
            // no data, remove cache data
            CacheStore.getInstance(context).remove(cacheKey);
        } catch (NoSuchAlgorithmException e) {
            ErrorLogger.logException(e);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        } catch (NullPointerException e) {
            ErrorLogger.logException(e);
        }
        return null;
    }

    /**
     * 构建查询一批号码的请求内容
     *
     * @param context
     * @param phones 号码
     * @return 请求内容，包含设备信息和号码
     */
    public static JSONObject requestPhones(Context context, ArrayList<String> phones) {
        // The result is the device object from buildDeviceJson with a phones array added, shaped
        // like {iccid, cell, geo, phones:[...]}.
        JSONObject result = buildDeviceJson(context);
        JSONArray phoneArray;
        try {
            phoneArray = new JSONArray(phones);
            result.put("phones", phoneArray);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
        return result;
    }

    /**
     * 解析生成json Object
     *
     * @param json
     * @return
     * @throws JSONException
     * @throws ServerDataException 服务器返回数据错误
     * @throws NoDataException 服务器返回空数据，即没有索引的数据
     */
    public static JSONObject parseResponse(JSONObject json) throws JSONException, ServerDataException, NoDataException {
        if (DxConfig.DEBUG) {
            Log.v("HttpHelper", "response: " + json.toString());
        }
        // The expected shape is {responseHeader:{status:200}, response:{datas:{...}}}. Status 200
        // returns datas and 204 throws NoDataException. Any other status, or a missing
        // responseHeader, throws ServerDataException, and a missing response or datas throws
        // JSONException.
        if (json.has("responseHeader")) {
            JSONObject responseHeader = json.getJSONObject("responseHeader");
            int status = responseHeader.getInt("status");
            switch (status) {
                case HttpStatus.SC_OK:
                    JSONObject response = json.getJSONObject("response");
                    return response.getJSONObject("datas");
                case HttpStatus.SC_NO_CONTENT:
                    throw new NoDataException("not data found");
                default:
                    break;
            }
        }

        throw new ServerDataException("server data error");
    }

    /**
     * @param context
     * @param key key
     * @param entry ETag, Last-Modified, data
     */
    private static void saveData(Context context, String key, CacheEntry entry) {
        if (DxConfig.DEBUG) {
            Log.i("HttpHelper", "saveData : " + entry);
        }
        CacheStore.getInstance(context).put(key, entry);
    }

    /**
     * 构建POST请求体
     *
     * @param content 请求体内容
     * @return 请求体字符串
     * @throws java.io.UnsupportedEncodingException
     * @throws org.json.JSONException
     */
    private static String encodeRequest(JSONObject content) throws UnsupportedEncodingException, JSONException {
        // One timestamp reading is both passed to SignUtils.sign and sent as createTime, so the
        // two always agree. The body is {createTime, msg}, where msg is what sign returns for the
        // app secret, that time and the content.
        long createTime = System.currentTimeMillis();
        String msg = SignUtils.sign(DxConfig.appSecret, createTime, content.toString());

        JSONObject body = new JSONObject();
        body.put("createTime", createTime);
        body.put("msg", msg);
        return body.toString();
    }

    private static void printHeaders(HttpResponse response) {
        // Headers are logged only when DxConfig.DEBUG is set.
        if (DxConfig.DEBUG) {
            Log.v("HttpHelper", "printHeader--------------------------");
            for (Header header : response.getAllHeaders()) {
                Log.i("HttpHelper", "header:" + header.getName() + ":" + header.getValue());
            }
        }
    }
}
