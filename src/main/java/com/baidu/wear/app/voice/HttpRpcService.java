/*
 * Performs an HTTP request described by an incoming serialized DataMap and sends the status and
 * body back to the connected node as a separate message. handleMessage starts a new thread for the
 * request and returns null at once, so the direct reply carries no data. The result arrives later
 * through sendHttpResponse, tagged with the id copied from the request. URLs starting with a fixed
 * openapi prefix are handed to TokenManager instead of the local client, and every failure is
 * reported as code 888 with an empty body.
 */
package com.baidu.wear.app.voice;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.wear.common.mobileclient.MessageHandler;
import com.baidu.wear.common.mobileclient.TaskResult;
import com.baidu.wear.common.mobileclient.ReplyCallback;
import com.baidu.wear.common.mobileclient.WearableException;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.common.util.Logger;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.norreria.wear.ows.DataMap;

public class HttpRpcService implements MessageHandler {

    /**
     * Needed both by TokenManager and by WearableManager when the reply is sent.
     */
    private Context context;


    public HttpRpcService(Context context) {
        this.context = context;
    }

    /**
     * The path argument is never read, so any message routed here is treated as an HTTP request;
     * the null return does not mean the request failed.
     */
    @Override
    public byte[] handleMessage(String path, byte[] data) throws WearableException {
        Logger.logDebug("HttpRpcService", "onInvok");
        // The anonymous Runnable can only capture a final local, hence the copy of data.
        final byte[] payload = data;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                HttpUriRequest request = null;
                // The key spellings, mixed case included, must match what the sender writes.
                DataMap httpRequestEntity = DataMap.fromByteArray(payload);
                byte[] entity = httpRequestEntity.getByteArray("http_key_entity");
                String url = httpRequestEntity.getString("http_KEY_URL");
                Logger.logDebug("HttpRpcService", "onInvok url" + url);
                int id = httpRequestEntity.getInt("http_key_id");
                List<String> headerNames = httpRequestEntity.getStringArrayList("HTTP_KEY_HTTP_HEADER_NAMES");
                List<String> headerValues = httpRequestEntity.getStringArrayList("HTTP_KEY_HEADER_VALUES");
                // With an empty or missing URL nothing is requested and no reply is sent for this
                // id.
                if (!TextUtils.isEmpty(url)) {
                    // The presence of an entity alone picks the method: a non-null body, even a
                    // zero-length one, gives a POST, and otherwise a GET is sent.
                    if (entity != null) {
                        request = new HttpPost(url);
                        ByteArrayEntity byteArrayEntity = new ByteArrayEntity(entity);
                        String contentType = httpRequestEntity.getString("HTTP_KEY_CONTENT_TYPE");
                        // Without a content type the entity goes out with none set.
                        if (!TextUtils.isEmpty(contentType)) {
                            byteArrayEntity.setContentType(contentType);
                        }
                        ((HttpPost) request).setEntity(byteArrayEntity);
                    } else {
                        request = new HttpGet(url);
                    }
                    // Names and values are paired by index and applied only when both lists exist
                    // with equal sizes; for example two names with one value add no headers at
                    // all.
                    if (headerNames != null && headerValues != null
                            && headerNames.size() == headerValues.size()) {
                        int i = 0;
                        for (String name : headerNames) {
                            request.addHeader(name, headerValues.get(i));
                            Logger.logDebug("HttpRpcService", "add header" + name + headerValues.get(i));
                            i++;
                        }
                    }
                    // A fresh client per request, shut down in finally so its connections are
                    // released on success and on every caught failure.
                    HttpClient client = new DefaultHttpClient();
                    try {
                        HttpResponse httpResponse = null;
                        long startTime = System.currentTimeMillis();
                        Logger.logDebug("HttpRpcService", "start request");
                        // TokenManager receives only the URL, so the entity, content type and
                        // headers built above are not sent for these URLs.
                        if (url.startsWith("https://openapi.baidu.com")) {
                            Logger.logDebug("HttpRpcService", "use token manager");
                            httpResponse = TokenManager.getInstance(context).executeWithToken(url);
                        } else {
                            httpResponse = client.execute(request);
                        }
                        Logger.logDebug("HttpRpcService", "use time" + (System.currentTimeMillis() - startTime));
                        // Any status, including error statuses, is passed back unchanged along
                        // with its body.
                        int code = httpResponse.getStatusLine().getStatusCode();
                        byte[] resp = EntityUtils.toByteArray(httpResponse.getEntity());
                        sendHttpResponse(resp, code, id);
                    } catch (ClientProtocolException e) {
                        // 888 stands for "no HTTP response"; the receiver tells it apart from real
                        // statuses by its value.
                        sendHttpResponse(null, 888, id);
                        Logger.logWarningWithThrowable("HttpRpcService", "ClientProtocolException error",
                                e);
                    } catch (IOException e) {
                        sendHttpResponse(null, 888, id);
                        Logger.logWarningWithThrowable("HttpRpcService", "IOException error", e);
                    } catch (Exception e) {
                        sendHttpResponse(null, 888, id);
                        Logger.logWarningWithThrowable("HttpRpcService", "Exception error", e);
                    } finally {
                        client.getConnectionManager().shutdown();
                    }

                }
            }
        };

        // One named thread per message, with no pool or limit on concurrent requests.
        Thread thread = new Thread(task);
        thread.setName("http request");
        thread.start();
        return null;
    }

    /**
     * Packs body, id and code into a DataMap and sends it to the node id from the node manager on
     * the /http_service path. A null body becomes an empty array so the entity key is always
     * present.
     */
    private void sendHttpResponse(byte[] resp, int code, int id) {
        Logger.logDebug("HttpRpcService", "sendHttpResponse");
        DataMap response = new DataMap();
        response.putByteArray("http_key_entity", resp == null ? new byte[0] : resp);
        response.putInt("http_key_id", id);
        response.putInt("http_KEY_CODE", code);
        WearableManager.getInstance(context).getMessageManager()
                .sendRequest(WearableManager.getInstance(context.getApplicationContext()).getNodeManager().getNodeId(),
                        "/http_service", response.toByteArray(), new ReplyCallback<byte[]>() {
                            @Override
                            public void onResult(TaskResult<byte[]> result) {
                                // A failed send is neither retried nor logged, so that response is
                                // lost.
                                if (!result.isSuccess()) {
                                }
                            }
                        });
    }
}
