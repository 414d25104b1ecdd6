package com.baidu.wear.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.wallet.api.BaiduWallet;
import com.baidu.wallet.core.plugins.pluginmanager.WalletPluginActivity;
import com.baidu.wear.app.SettingsActivity;
import com.baidu.wear.resources.ids.ResourceIds;
import com.baidu.wear.testing.AppTest;
import com.baidu.wear.wallet.api.SettingsActivity2;
import com.baidu.wear.wallet.api.WalletManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.OwsHostRule;
import org.norreria.wear.ows.internal.WearableServiceHost;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Pay codes for the watch through the wallet stand-in and a wallet server on this machine. */
public class WatchPayTest extends AppTest {
    /**
     * The JDK's built-in HTTP server, started per test in walletServer and stopped in stop.
     */
    private HttpServer server;
    /**
     * Counts requests to query_trans_by_paycode; the handler answers pending until the second one,
     * so a test can assert exactly two polls.
     */
    private int polls;

    @Before
    public void walletServer() throws Exception {
        // Port 0 lets the system choose a free port, read back below to build the wallet_host
        // value.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Create-code reply: pay code PC1, with the balance method enabled and selected.
        server.createContext("/o2o/0/b2c/0/create_code/0", exchange -> answer(exchange, "{\"ret\":0,\"content\":{\"pay_code\":\"PC1\","
                + "\"pay_type\":\"1\",\"more_card\":\"0\",\"pay\":{\"balance\":{\"enabled\":\"1\",\"display_name\":\"余额\",\"selected\":\"1\"}}}}"));
        // ++polls runs before the comparison, so the first request (polls becomes 1) gets
        // trans_status 0 and the second and later ones (polls 2, 3…) get the finished reply with
        // total_amount 1250.
        server.createContext("/o2o/0/b2c/0/query_trans_by_paycode/0", exchange -> answer(exchange,
                ++polls < 2 ? "{\"ret\":0,\"content\":{\"trans_status\":0}}"
                        : "{\"ret\":0,\"content\":{\"trans_status\":65215,\"trans_info\":{\"total_amount\":\"1250\"}}}"));
        server.start();
        // The app reads its wallet server address from this preference, so it is written before
        // the watch is paired and any request is made.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("wallet_host", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        // Pairing saves the watch address 00:11:22:33:44:55 that the allow key and the plugin
        // extras below reuse.
        pairWatch();
    }

    /**
     * Sends json as a UTF-8 body with status 200.
     */
    private static void answer(com.sun.net.httpserver.HttpExchange exchange, String json) throws java.io.IOException {
        byte[] body = json.getBytes("UTF-8");
        // The length is the byte count, not the character count, which differs here because the
        // create-code reply holds non-ASCII text.
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        // Closing the exchange finishes the response for the client.
        exchange.close();
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once.
        server.stop(0);
        // The wallet instance outlives the test, so its login flag is reset for the next one.
        BaiduWallet.getInstance().setLoggedIn(false);
    }

    /** The wallet signed in, and this watch allowed to pay (what the switch stores). */
    private void signedInAndAllowed() {
        BaiduWallet.getInstance().setLoggedIn(true);
        // Key is written as it stands: "null_" followed by the paired watch address.
        app.getSharedPreferences("baiduwallet_for_scancode", 0).edit().putBoolean("null_00:11:22:33:44:55", true).commit();
    }

    /** Signed in and allowed, the watch asks for a pay code and is told it is being paid with (102). */
    private void payCodeOnTheWatch() throws Exception {
        signedInAndAllowed();
        fromWatch(1, false);
        // Waits until state 102 is among the states the phone has sent.
        await("the pay code", () -> states().contains(102));
    }

    /**
     * Builds the request a watch sends: an inner map with requestcode and payexit, wrapped in an
     * envelope whose id is the request code, whose type is 1 and whose data holds the inner map's
     * bytes.
     */
    private void fromWatch(int requestCode, boolean payExit) throws Exception {
        DataMap data = new DataMap();
        data.putInt("requestcode", requestCode);
        data.putBoolean("payexit", payExit);
        DataMap envelope = new DataMap();
        envelope.putInt("id", requestCode);
        envelope.putByte("type", (byte) 1);
        envelope.putByteArray("data", data.toByteArray());
        // Delivered as a message from the watch, reaching the app through the listener bound in
        // connectWatch.
        host.sendMessageFromWatch("/baiduwalletclient/request", envelope.toByteArray());
    }

    /** The states the phone told the watch, in order. */
    private List<Integer> states() {
        List<Integer> states = new ArrayList<Integer>();
        // Reads every message sent so far, in send order, so states from earlier in the test stay
        // in the list.
        for (WearableServiceHost.SentMessage sent : host.getSentMessages()) {
            DataMap envelope = DataMap.fromByteArray(sent.data);
            // Only type-1 envelopes on /baiduwalletservice carry a state; other messages are
            // skipped.
            if (sent.path.equals("/baiduwalletservice") && envelope.getByte("type") == 1)
                states.add(DataMap.fromByteArray(envelope.getByteArray("data")).getInt("state"));
        }
        return states;
    }

    @Test
    public void payCodeWithoutWalletSignInEndsInTheLoginErrorState() throws Exception {
        // The wallet is not signed in here, so the request is expected to end in state 109.
        fromWatch(1, false);
        await("the login error state", () -> states().contains(109));
    }

    @Test
    public void payCodeIsPolledToItsResultForTheWatch() throws Exception {
        signedInAndAllowed();
        fromWatch(1, false);
        // State 104 can only follow the second poll, since the first one answers pending.
        await("the pay result", () -> states().contains(104));
        // The first state sent is 102, before any polling result.
        assertEquals(102, (int) states().get(0));
        assertEquals(2, polls);
    }

    @Test
    public void afterTheWatchAppExitsTheResultIsAPhoneNotification() throws Exception {
        payCodeOnTheWatch();
        // Request code 3 with payexit true; the result is then expected as a phone notification
        // rather than as state 104.
        fromWatch(3, true);
        // notification matches either the title extra or the ticker text.
        await("the pay notification", () -> notification("支付成功") != null);
        assertFalse(states().contains(104));
    }

    @Test
    public void payOnTheWatchReportsNoAuthorisationAndOpensSettings() throws Exception {
        payCodeOnTheWatch();
        // Request code 2 while a pay code is shown; the next started activity must be
        // SettingsActivity.
        fromWatch(2, false);
        await("the settings screen", () -> {
            // Peeking leaves the intent queued, so the condition can be checked repeatedly.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && SettingsActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void switchQueryAnswersFromTheWallet() throws Exception {
        // A one-element array lets the callback lambda store its result.
        Boolean[] answer = new Boolean[1];
        WalletManager.getInstance(app).queryLoginState(result -> answer[0] = result);
        await("the answer", () -> answer[0] != null);
        // The wallet is signed out, so the answer is false and a toast with the expected text is
        // shown.
        assertFalse(answer[0]);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payCodePluginScreensRefuseWithoutSignIn() throws Exception {
        // Without wallet sign-in, this plugin screen must finish itself and show the refusal
        // toast.
        WalletPluginActivity plugin = Robolectric.buildActivity(WalletPluginActivity.class, new Intent()
                .putExtra(WalletPluginActivity.PACKAGE_NAME, "com.baidu.scancode")
                .putExtra(WalletPluginActivity.COMPONENT_NAME, "WalletPlugin")
                .putExtra("baiduwatch_deviceid_key", "00:11:22:33:44:55")).setup().get();
        await("the refusal", () -> plugin.isFinishing() && "未登录".equals(ShadowToast.getTextOfLatestToast()));

        // The opening screen stays usable without sign-in: its protocol text is present and
        // pressing next does not close it.
        WalletPluginActivity open = Robolectric.buildActivity(WalletPluginActivity.class, new Intent()
                .putExtra(WalletPluginActivity.PACKAGE_NAME, "com.baidu.scancode.ui")
                .putExtra(WalletPluginActivity.COMPONENT_NAME, "OpenScanCodeActivity")
                .putExtra("baiduwatch_deviceid_key", "00:11:22:33:44:55")).setup().get();
        TextView protocol = (TextView) open.findViewById(com.baidu.wear.app.R.id.ebpay_protocol_text);
        assertTrue(protocol.getText().toString().contains("付款码服务协议"));
        open.findViewById(com.baidu.wear.app.R.id.next_btn).performClick();
        assertFalse(open.isFinishing());
    }

    @Test
    public void walletSettingsSignOutAskedBeforeARotationStillSignsOut() {
        signIn();
        // setup runs create, start and resume, so the list is laid out before the click.
        ActivityController<SettingsActivity2> screen = Robolectric.buildActivity(SettingsActivity2.class).setup();
        ListView list = (ListView) screen.get().findViewById(ResourceIds.ViewIds.wallet_settings_list);
        // Finds the sign-in row by its label in the string array, so the test does not depend on
        // row order.
        int row = Arrays.asList(app.getResources().getStringArray(ResourceIds.MiscIds.wallet_settings_list_items))
                .indexOf(app.getString(ResourceIds.StringIds.str_settings_login_account));
        // Clicking the row asks to sign out; signOutAfterARotation then rotates the screen and
        // confirms.
        list.performItemClick(null, row, row);
        signOutAfterARotation(screen);
    }
}
