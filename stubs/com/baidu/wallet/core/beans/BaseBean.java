package com.baidu.wallet.core.beans;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.wallet.api.BaiduWallet;
import com.google.gson.Gson;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * STAND-IN for the wallet/pay SDK (a payment service, not served): nobody is signed in to the
 * wallet and nothing is paid; only a test's own call to BaiduWallet.setLoggedIn may say otherwise.
 * A request to the wallet server (getUrl, GET for method 0, else POST): without a wallet sign-in it
 * fails with 5003; the answer {"ret":0,"content":{...}} becomes the response class, another ret fails.
 */
public abstract class BaseBean {
    public static final int ERROR_NOT_LOGIN = 5003;
    public static final int ERROR_NETWORK = -8;
    protected Context mContext;
    private IBeanResponseCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BaseBean(Context context) {
        mContext = context;
    }

    public void setResponseCallback(IBeanResponseCallback callback) {
        this.callback = callback;
    }

    public abstract void execBean();

    public abstract List generateRequestParam();

    public abstract int getBeanId();

    public abstract int getHttpMethod();

    public abstract String getUrl();

    public void execBean(final Class<?> responseClass) {
        if (!BaiduWallet.getInstance().isLogin()) {
            deliver(false, null, ERROR_NOT_LOGIN, "未登录");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject answer = new JSONObject(request());
                    int ret = answer.optInt("ret", -1);
                    String msg = answer.optString("msg");
                    if (ret != 0) {
                        deliver(false, null, ret, msg);
                    } else {
                        String content = answer.optJSONObject("content") == null ? "{}"
                                : answer.getJSONObject("content").toString();
                        deliver(true, new Gson().fromJson(content, responseClass), 0, msg);
                    }
                } catch (Exception e) {
                    deliver(false, null, ERROR_NETWORK, "网络错误");
                }
            }
        }).start();
    }

    private String request() throws Exception {
        StringBuilder query = new StringBuilder();
        for (Object o : generateRequestParam()) {
            NameValuePair pair = (NameValuePair) o;
            if (pair.getValue() == null) continue;
            query.append(query.length() == 0 ? "" : "&").append(pair.getName()).append('=')
                    .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        boolean post = getHttpMethod() != 0;
        HttpURLConnection conn = (HttpURLConnection) new URL(post ? getUrl() : getUrl() + "?" + query).openConnection();
        if (post) {
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(query.toString().getBytes("UTF-8"));
            out.close();
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        in.close();
        return bytes.toString("UTF-8");
    }

    private void deliver(final boolean ok, final Object response, final int code, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                if (ok) callback.onBeanExecSuccess(getBeanId(), response, msg);
                else callback.onBeanExecFailure(getBeanId(), code, msg);
            }
        });
    }
}
