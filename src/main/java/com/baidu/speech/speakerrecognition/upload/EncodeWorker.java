/*
 * Runs each submitted block on one background thread, so blocks upload one at a time in submission
 * order. Each upload POSTs the block's bytes with its ids as query parameters; only the last
 * block's reply is parsed and turned into a result or error message. Any failure sets the shared
 * cancelled flag, so blocks still queued or submitted later are dropped.
 */
package com.baidu.speech.speakerrecognition.upload;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import com.baidu.query.util.StreamUtils;
import com.baidu.speech.speakerrecognition.recognizer.Logger;
import com.baidu.speech.speakerrecognition.utility.ServerConfig;
import java.io.IOException;
import java.io.InputStream;

import com.baidu.query.util.StreamUtils;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the encoded blocks of a recording, in order, to the voice-print server
 * (ServerConfig.echoUrl) and reports to the handler: 102 when the last block goes out; then for an
 * enrolment 2100 done, 2101 network error, 2103 error with a message, 2104 error with a code; for
 * a sign-in 2200, 2201, 2203, 2204 the same way.
 */
public class EncodeWorker {
    private final Handler handler;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set by cancel and by any failure; checked both when a block is submitted and when its upload
     * starts.
     */
    private volatile boolean cancelled;

    public EncodeWorker(Context context, Handler handler) {
        this.handler = handler;
    }

    public void submit(final UploadRequest request) {
        if (cancelled) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                upload(request);
            }
        });
    }

    public void cancel() {
        cancelled = true;
        // shutdownNow tries to interrupt the running upload and drops those still waiting.
        executor.shutdownNow();
    }

    private void upload(UploadRequest request) {
        if (cancelled) {
            return;
        }
        boolean last = request.sequence < 0;
        if (last) {
            // 102 goes out before the last block is sent, so the handler hears it even if that
            // upload then fails.
            handler.obtainMessage(102, request).sendToTarget();
        }
        // Every outcome below adds an offset to this base, so one path serves both enrolment and
        // sign-in.
        int base = request.verify ? 2200 : 2100;
        try {
            Uri.Builder uri = Uri.parse(ServerConfig.echoUrl).buildUpon()
                    .appendQueryParameter("uid", request.userId)
                    .appendQueryParameter("sid", request.sessionId)
                    .appendQueryParameter("aid", request.audioId)
                    .appendQueryParameter("seq", String.valueOf(request.sequence))
                    .appendQueryParameter("verify", request.verify ? "1" : "0");
            if (request.groupId != null) {
                uri.appendQueryParameter("gid", request.groupId)
                        .appendQueryParameter("segment", String.valueOf(request.segment));
            }
            if (request.text != null) {
                uri.appendQueryParameter("text", request.text);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            OutputStream out = connection.getOutputStream();
            // A block without data is sent as an empty body.
            out.write(request.data == null ? new byte[0] : request.data);
            out.close();
            InputStream in = connection.getInputStream();
            byte[] body;
            try {
                body = StreamUtils.readAll(in);
            } finally {
                in.close();
                connection.disconnect();
            }
            // Replies to earlier blocks are read to the end and discarded.
            if (last) {
                answer(request, base, new JSONObject(new String(body, "UTF-8")));
            }
        } catch (IOException e) {
            Logger.logError("upload failed: " + e);
            fail(request, base + 1, 0, null, null);
        } catch (JSONException e) {
            // A reply that is not JSON ends the recording as base + 3 with code 0.
            fail(request, base + 3, 0, "bad answer from server", null);
        }
    }

    private void answer(UploadRequest request, int base, JSONObject json) {
        // A missing err_no reads as -1 and so counts as an error.
        int code = json.optInt("err_no", -1);
        if (code == 0) {
            VerifyResult result = new VerifyResult();
            result.segment = request.segment;
            result.code = code;
            result.token = json.optString("token", null);
            // Without a verified field an enrolment counts as matched and a sign-in as not:
            // {"err_no":0} gives verified true with 2100 and false with 2200.
            result.verified = json.optBoolean("verified", !request.verify);
            handler.obtainMessage(base, result).sendToTarget();
        } else {
            // For example {"err_no":7,"err_msg":"m"} on a sign-in posts 2204 with code 7, message
            // m and a null detail.
            fail(request, base + 4, code, json.optString("err_msg", null), json.optString("detail", null));
        }
    }

    private void fail(UploadRequest request, int what, int code, String message, String detail) {
        // Failing stops the whole recording, not just this block.
        cancelled = true;
        ResponseInfo info = new ResponseInfo();
        info.segment = request.segment;
        info.code = code;
        info.message = message;
        info.detail = detail;
        handler.obtainMessage(what, info).sendToTarget();
    }
}
