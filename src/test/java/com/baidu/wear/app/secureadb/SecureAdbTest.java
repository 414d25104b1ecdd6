/*
 * Tests the confirmation flow for a debugging key the watch sends on /secureadb/companion_service.
 * register routes secureadb messages to the listener. confirmationFor sends a request, waits for
 * the first sent message and returns the activity intent the listener started. With a token,
 * allowing with the whitelist box checked sends allow, whitelist and the same token back and
 * finishes the screen; without a token the screen finishes and nothing more is sent.
 */
package com.baidu.wear.app.secureadb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import com.baidu.wear.app.R;
import com.baidu.wear.common.mobileclient.WatchTest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.OwsHostRule;
import org.norreria.wear.ows.internal.WearableServiceHost;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SecureAdbTest extends WatchTest {

    @Before
    public void register() {
        // Registered before each test with the Robolectric application, so every request in the
        // test reaches it.
        manager.getMessageManager().addMessageHandler("secureadb", new SecureAdbMessageListener(RuntimeEnvironment.getApplication()));
    }

    private Intent confirmationFor(DataMap data) throws Exception {
        request("/secureadb/companion_service", data);
        // Only after the first sent message is the started activity checked.
        awaitSent(1);
        // getNextStartedActivity consumes the intent, which must name the confirmation activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SecureAdbConfirmationActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void allowingGoesBackToTheWatch() throws Exception {
        DataMap data = new DataMap();
        data.putString("confirm_fingerprint", "AB:CD:EF");
        data.putString("confirm_public_key", "key");
        // The answer must carry this token back.
        data.putLong("confirm_token", 99L);
        ActivityController<SecureAdbConfirmationActivity> screen =
                Robolectric.buildActivity(SecureAdbConfirmationActivity.class, confirmationFor(data)).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's message must show the fingerprint.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("AB:CD:EF"));
        ((CheckBox) shadowOf(dialog).getView().findViewById(R.id.whitelist_checkbox)).setChecked(true);
        // Allow is the positive button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OwsHostRule.idle();
        // The answer is the second sent message, after the one from the request.
        WearableServiceHost.SentMessage answer = awaitSent(2);
        assertEquals("/secureadb/companion_service", answer.path);
        DataMap sent = payload(answer);
        assertTrue(sent.getBoolean("allow"));
        assertTrue(sent.getBoolean("whitelist"));
        assertEquals(99L, sent.getLong("confirm_token"));
        // Answering finishes the screen.
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void requestWithoutTokenClosesWithoutAnswer() throws Exception {
        DataMap data = new DataMap();
        data.putString("confirm_fingerprint", "AB:CD:EF");
        data.putString("confirm_public_key", "key");
        SecureAdbConfirmationActivity screen =
                Robolectric.buildActivity(SecureAdbConfirmationActivity.class, confirmationFor(data)).setup().get();
        assertTrue(screen.isFinishing());
        // A short sleep and a host idle give any late answer time to go out. The count must still
        // be only the first message.
        Thread.sleep(200);
        OwsHostRule.idle();
        assertEquals(1, host.getSentMessages().size());
    }
}
