/*
 * Tests PhoneActionRpcService by sending it request maps on /phone_action paths and checking what
 * the phone does. The cases are an activity started from an intent URI, an SMS sent through
 * SmsManager, the first resolvable intent in a list, a store page opened by URL, and a toast for
 * an SMS-sent broadcast. A shadow SmsManager gives getDefault one shared instance and keeps any
 * text as a single segment, so the test can read the sent parts back. Results are awaited by
 * polling while idling the host.
 */
package com.baidu.wear.app.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.SmsManager;
import com.baidu.wear.common.mobileclient.WatchTest;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.OwsHostRule;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneActionRpcServiceTest.SingleSegmentSmsManager.class)
public class PhoneActionRpcServiceTest extends WatchTest {

    /** The device's telephony is not here: a short text is one segment. One instance for the test and the handler's thread. */
    @Implements(SmsManager.class)
    public static class SingleSegmentSmsManager extends ShadowSmsManager {
        /**
         * Built lazily by getDefault and cleared in register.
         */
        static SmsManager instance;

        @Implementation
        protected static synchronized SmsManager getDefault() {
            if (instance == null) {
                // Built through Robolectric's Shadow.newInstance using the constructor that takes
                // a Context and an int.
                instance = Shadow.newInstance(SmsManager.class, new Class<?>[] {android.content.Context.class, int.class},
                        new Object[] {RuntimeEnvironment.getApplication(), 1});
            }
            return instance;
        }

        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            // Worked: "hello" becomes ["hello"], so the sent parts equal the body as a one-element
            // list.
            return new ArrayList<String>(Arrays.asList(text));
        }
    }

    private Application app;

    @Before
    public void register() {
        app = RuntimeEnvironment.getApplication();
        // Clearing the shared manager makes this test's first getDefault call build a new one.
        SingleSegmentSmsManager.instance = null;
        manager.getMessageManager().addMessageHandler("phone_action", new PhoneActionRpcService(app));
    }

    private Intent nextStarted() throws InterruptedException {
        ShadowApplication shadowApp = shadowOf(app);
        // Polls up to 800 times, idling the host and sleeping 25 ms each round (about 20 seconds),
        // and returns the first started activity; the final call gives one last look.
        for (int i = 0; i < 800; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            OwsHostRule.idle();
            Thread.sleep(25);
        }
        return shadowApp.getNextStartedActivity();
    }

    @Test
    public void watchIntentStartsTheActivity() throws Exception {
        DataMap data = new DataMap();
        // The URI string encodes a VIEW intent with geo data, and the started activity's intent
        // must match it.
        data.putString("key_intent", "geo:39.9,116.4#Intent;action=android.intent.action.VIEW;end");
        request("/phone_action/map", data);
        Intent started = nextStarted();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("geo:39.9,116.4"), started.getData());
    }

    @Test
    public void sendToIntentSendsTheSms() throws Exception {
        DataMap data = new DataMap();
        data.putString("key_intent", "smsto:10086#Intent;action=android.intent.action.SENDTO;end");
        data.putString("key_sms_num", "10086");
        data.putString("key_sms_body", "查话费");
        request("/phone_action/sms", data);
        // The handler runs on another thread, so the test polls until the shadow manager records a
        // multipart send; the shadowed getDefault makes this the same manager the handler used.
        for (int i = 0; i < 800 && shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams() == null; i++) {
            OwsHostRule.idle();
            Thread.sleep(25);
        }
        assertEquals("10086", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(Arrays.asList("查话费"), shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts());
        // A SENDTO intent with a number and a body is sent as an SMS, and no activity is started
        // for it.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void intentListStartsTheFirstThatResolves() throws Exception {
        Intent known = Intent.parseUri("intent:#Intent;action=com.example.PLAY;end", 0);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.example";
        info.activityInfo.name = "Player";
        // Only the PLAY intent resolves, so the unknown intent listed first is passed over.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(known, info);
        DataMap data = new DataMap();
        data.putStringArrayList("intent_list", new ArrayList<String>(Arrays.asList(
                "intent:#Intent;action=com.example.UNKNOWN;end", "intent:#Intent;action=com.example.PLAY;end")));
        request("/phone_action/music", data);
        assertEquals("com.example.PLAY", nextStarted().getAction());
        // Exactly one activity starts, and the queue is empty after the PLAY intent.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void appRecommendOpensTheStorePage() throws Exception {
        DataMap data = new DataMap();
        data.putString("PACKAGE_NAME", "com.example.watchapp");
        data.putString("URL", "http://127.0.0.1/app/detail");
        request("/phone_action/app_recommend", data);
        Intent started = nextStarted();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://127.0.0.1/app/detail", started.getDataString());
    }

    @Test
    public void sentSmsIsReported() throws Exception {
        Intent sent = new Intent("com.baidu.wear.app.SMS_SENT").putExtra("tel", "10086").putExtra("body", "hi");
        // Sent as an ordered broadcast whose initial result code is RESULT_OK, the code an SMS
        // send reports on success.
        app.sendOrderedBroadcast(sent, null, null, null, Activity.RESULT_OK, null, null);
        for (int i = 0; i < 800 && ShadowToast.getLatestToast() == null; i++) {
            OwsHostRule.idle();
            Thread.sleep(25);
        }
        assertEquals("短信发送成功", ShadowToast.getTextOfLatestToast());
    }
}
