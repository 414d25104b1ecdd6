/*
 * Drives the sign-in screens under Robolectric: a passport launch that ends in a refusal, a table
 * of screens that must each inflate a known view, the voice-check and voice-login flows, and QR
 * decoding from a painted bitmap. Results are read from state the tests share with the app: the
 * latest toast, the application's queue of started activities, and the static
 * ServerConfig.echoUrl, which the upload test points at a local HTTP server and puts back in its
 * finally block. Flows that may finish off the main looper are polled with real sleeps plus looper
 * idling, up to 300 passes of 50 ms.
 */
package com.baidu.sapi2.demo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.baidu.query.util.StreamUtils;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.result.VoiceLoginResult;
import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.demo.standard.wxapi.WXEntryActivity;
import com.baidu.wear.app.passport.LoginListener;
import com.baidu.wear.app.passport.PassportLoginActivity;
import com.baidu.wear.app.passport.PassportManager;
import com.baidu.speech.speakerrecognition.utility.ServerConfig;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void launchLoginOpensPassportScreenAndShowsTheRefusal() {
        PassportManager manager = PassportManager.getInstance(RuntimeEnvironment.getApplication());
        // Each failure is kept as code, colon, message, so a single failure with code -201 prints
        // as [-201:msg] in the final check.
        final List<String> failures = new ArrayList<String>();
        manager.addListener(new LoginListener() {
            @Override
            public void onLoginSuccess() {
            }

            @Override
            public void onLoginFailed(int resultCode, String msg) {
                failures.add(resultCode + ":" + msg);
            }

            @Override
            public boolean onForgetPassword() {
                return false;
            }
        });
        manager.launchLogin(RuntimeEnvironment.getApplication());
        // getNextStartedActivity takes the next started intent off the application's queue and
        // returns null if nothing was started, so this is the intent launchLogin started.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PassportLoginActivity.class.getName(), started.getComponent().getClassName());

        // Building from the captured intent gives the activity the same extras launchLogin put in
        // it, and setup() carries it through to the resumed state.
        PassportLoginActivity activity = Robolectric.buildActivity(PassportLoginActivity.class, started).setup().get();
        assertTrue(activity.findViewById(R.id.sapi_webview) instanceof SapiWebView);
        // Runs everything queued on the main looper, so the toast, the listener record and the
        // finishing state below are checked only after that work.
        shadowOf(Looper.getMainLooper()).idle();

        // The same refusal with code -201 must reach both the toast and the listener, and the
        // screen must close itself.
        assertEquals("登录失败(-201:登录服务不可用)", ShadowToast.getTextOfLatestToast());
        assertEquals("[-201:登录服务不可用]", failures.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachScreenTheLoginOpensShowsItsViews() {
        // Each row pairs a screen class with a view id that its layout must hold after setup.
        Object[][] screens = {
                {SocialLoginActivity.class, R.id.sapi_webview},
                {UniteVerifyActivity.class, R.id.title},
                {LoginWithUsernameActivity.class, android.R.id.content},
                {ForgetPwdActivity.class, R.id.title_btn_left},
                {FastRegActivity.class, R.id.sapi_webview},
                {AuthWidgetActivity.class, R.id.title},
                {WXEntryActivity.class, R.id.sapi_webview},
                {CaptureActivity.class, R.id.qrcode_scan_tip_text},
                {VoiceCheckActivity.class, R.id.btn_finish},
                {VoiceGuideActivity.class, R.id.btn_setup},
                {VoiceIntroActivity.class, R.id.page_indicator},
                {VoiceLicenseActivity.class, R.id.sapi_webview},
                {VoiceLoginActivity.class, R.id.btn_recording},
                {VoiceSetupActivity.class, R.id.btn_recording},
        };
        for (Object[] screen : screens) {
            // Every screen gets the same intent carrying a verify token, whether or not it reads
            // it.
            Intent intent = new Intent().putExtra("EXTRA_VERIFY_TOKEN", "token");
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen[0], intent).setup().get();
            View view = activity.findViewById((Integer) screen[1]);
            // The screen's simple class name is the failure message, so a missing view names the
            // screen that lacks it.
            assertNotNull(((Class<?>) screen[0]).getSimpleName(), view);
            // A screen with a view under the sapi_webview id must have a SapiWebView there;
            // screens without that id pass.
            assertTrue(activity.findViewById(R.id.sapi_webview) == null || activity.findViewById(R.id.sapi_webview) instanceof SapiWebView);
        }
    }

    @Test
    public void voiceCheckWithAnAccountReportsTheServiceAnswer() {
        VoiceCheckActivity activity = Robolectric.buildActivity(VoiceCheckActivity.class).setup().get();
        View finish = activity.findViewById(R.id.btn_finish);
        // The finish button starts disabled and becomes enabled once the account field has text.
        assertFalse(finish.isEnabled());
        ((EditText) activity.findViewById(R.id.account)).setText("someone");
        assertTrue(finish.isEnabled());

        finish.performClick();
        // The answer to the click is only seen after the main looper runs, and the expected toast
        // ends with code -202.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登录服务不可用(-202)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quietRoomLeadsFromNoiseCheckToVoiceLogin() throws Exception {
        // The uid extra is the value the test expects to be forwarded to the next screen.
        ActivityController<VoiceCheckActivity> controller = Robolectric.buildActivity(VoiceCheckActivity.class,
                new Intent().putExtra("EXTRA_UID", "42")).setup();
        controller.get().startNoiseDetection();
        Intent next = null;
        // Up to 300 passes of 50 ms, about 15 s in all; each pass sleeps in real time so work not
        // queued on the main looper also gets time, then runs the main looper and takes any
        // started intent, which ends the loop.
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(VoiceLoginActivity.class.getName(), next.getComponent().getClassName());
        // The uid 42 given to the check screen must reach the login screen unchanged.
        assertEquals("42", next.getStringExtra("EXTRA_UID"));
    }

    @Test
    public void scannerReturnsTheTextOfAQrPicture() throws Exception {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Bitmap blank = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // A blank 64x64 frame holds no code, so handleFrame reports false.
        assertFalse(activity.handleFrame(blank));

        String text = "https://example.com/qr?lp=app&sign=abc";
        // The text is encoded into a 200x200 matrix and painted pixel by pixel, set cells opaque
        // black (0xFF000000) and unset ones opaque white (0xFFFFFFFF), so the scanner sees a plain
        // QR picture.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                picture.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // Decoding succeeds, and the activity's result must be RESULT_OK with the decoded text
        // under result_text.
        assertTrue(activity.handleFrame(picture));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(text, shadowOf(activity).getResultIntent().getStringExtra("result_text"));
    }

    @Test
    public void voiceLoginRecordsAndUploadsTheEncodedAudioThenShowsTheRefusal() throws Exception {
        AtomicInteger uploaded = new AtomicInteger();
        // Binding port 0 lets the system choose a free port, which is read back below to build the
        // URL.
        HttpServer voiceServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        voiceServer.createContext("/echo.fcgi", exchange -> {
            // The handler runs on the server's threads, so the byte count goes through an
            // AtomicInteger; each request body adds its length and every request gets the same
            // JSON answer.
            uploaded.addAndGet(StreamUtils.readAll(exchange.getRequestBody()).length);
            byte[] answer = "{\"err_no\":0,\"verified\":true,\"token\":\"t\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        voiceServer.start();
        String echoUrl = ServerConfig.echoUrl;
        // The static echo URL is swapped for the local server; the finally block restores it and
        // stops the server so later tests see the previous value.
        ServerConfig.echoUrl = "http://127.0.0.1:" + voiceServer.getAddress().getPort() + "/echo.fcgi";
        try {
            VoiceLoginActivity login = Robolectric.buildActivity(VoiceLoginActivity.class,
                    new Intent().putExtra("EXTRA_UID", "42")).setup().get();
            View record = login.findViewById(R.id.btn_recording);
            // A half-second press: the down event at time 0, a real 500 ms sleep so recording can
            // run, then the up event at 500 ms.
            record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            Thread.sleep(500);
            record.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 10, 10, 0));
            VoiceLoginResult refused = new VoiceLoginResult();
            // The expected text comes from a fresh VoiceLoginResult, formatted as its message
            // followed by its code in parentheses, so it follows that class's default values.
            String refusal = String.format("%s(%d)", refused.getResultMsg(), refused.getResultCode());
            // Polls up to 300 times at 50 ms until that text is the latest toast; if it never
            // matches, the assertion after the loop reports the last toast seen.
            for (int i = 0; i < 300 && !refusal.equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(refusal, ShadowToast.getTextOfLatestToast());
            // At least one byte must have reached the server, so a non-empty body was uploaded.
            assertTrue(uploaded.get() > 0);
        } finally {
            ServerConfig.echoUrl = echoUrl;
            voiceServer.stop(0);
        }
    }
}
