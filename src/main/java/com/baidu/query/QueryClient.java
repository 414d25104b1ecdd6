package com.baidu.query;

import android.content.Context;
import android.text.TextUtils;
import com.baidu.query.callback.ResponseCallback;
import com.baidu.query.exception.ServerDataException;
import com.baidu.query.http.HttpHelper;
import com.baidu.query.json.model.PhoneResult;
import com.baidu.query.util.DxConfig;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

/**
 * The number lookup client. A number's home region comes from the region table shipped in the
 * assets (query/region.txt); what a number is (a business, or how often it was reported) comes
 * from the lookup server. Result status: 0 found, 101 bad answer from the server, 200 no number
 * given, 300 nothing got back.
 */
public class QueryClient {
    public static final int STATUS_OK = 0;
    public static final int STATUS_RESPONSE_ERROR = 101;
    public static final int STATUS_INPUT_ERROR = 200;
    public static final int STATUS_NETWORK_ERROR = 300;

    private static QueryClient instance;
    private final Context context;
    private Map<String, String> regions;

    private QueryClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized QueryClient getInstance(Context context) {
        if (instance == null) {
            instance = new QueryClient(context);
        }
        return instance;
    }

    public void init(boolean debug, String appKey, String appSecret) {
        DxConfig.DEBUG = debug;
        DxConfig.appKey = appKey;
        DxConfig.appSecret = appSecret;
    }

    /** Loads the region table now rather than at the first lookup. */
    public synchronized void preloadLocation() throws IOException {
        if (regions != null) {
            return;
        }
        Map<String, String> table = new HashMap<String, String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("query/region.txt"), "UTF-8"));
        try {
            for (String line; (line = reader.readLine()) != null; ) {
                int tab = line.indexOf('\t');
                if (!line.startsWith("#") && tab > 0) {
                    table.put(line.substring(0, tab), line.substring(tab + 1));
                }
            }
        } finally {
            reader.close();
        }
        regions = table;
    }

    /** Digits only, without a +86 or 0086 country prefix. */
    static String normalize(String number) {
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.startsWith("0086")) {
            digits = digits.substring(4);
        } else if (digits.startsWith("86") && digits.length() == 13) {
            digits = digits.substring(2);
        }
        return digits;
    }

    /** The number's home region, or "" when the table does not know it. */
    public String getLocation(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        try {
            preloadLocation();
        } catch (IOException e) {
            ErrorLogger.logException(e);
            return "";
        }
        String digits = normalize(number);
        for (int length = Math.min(7, digits.length()); length >= 3; length--) {
            String region = regions.get(digits.substring(0, length));
            if (region != null) {
                return region;
            }
        }
        return "";
    }

    public String locate(String number) {
        return getLocation(number);
    }

    /** Looks the number up on the server, on the calling thread; the callback always gets a result. */
    public void queryNumber(String number, ResponseCallback callback) {
        if (TextUtils.isEmpty(number)) {
            callback.onResult(PhoneResult.create(number), STATUS_INPUT_ERROR);
            return;
        }
        String digits = normalize(number);
        ArrayList<String> phones = new ArrayList<String>();
        phones.add(digits);
        JSONObject request = HttpHelper.requestPhones(context, phones);
        try {
            JSONObject data = HttpHelper.requestDetail(context, digits, DxConfig.serverUrl(context), request);
            PhoneResult result = data == null ? null : PhoneResult.parseFirst(data);
            if (result == null) {
                callback.onResult(PhoneResult.create(number), STATUS_NETWORK_ERROR);
            } else {
                callback.onResult(result, STATUS_OK);
            }
        } catch (ServerDataException e) {
            ErrorLogger.logException(e);
            callback.onResult(PhoneResult.create(number), STATUS_RESPONSE_ERROR);
        }
    }

    public void query(String number, ResponseCallback callback) {
        queryNumber(number, callback);
    }
}
