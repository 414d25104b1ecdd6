/*
 * Exercises the notification stream from collector to watch. Notifications posted into the
 * collector service pass the stream manager's filter, which is built with the muted apps list, and
 * are bridged to the watch as data items under "/bridger/stream_item". Actions on the watch side
 * flow back as deleted items or as RPC requests. Setup builds each singleton in order and waits
 * until no bridged items remain; teardown clears the four singleton fields by reflection, so each
 * test starts with none. Most checks poll the host store, because bridging is asynchronous.
 */
package com.baidu.wear.common.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;
import com.baidu.wear.common.mobileclient.WatchTest;
import com.baidu.wear.common.stream.bridger.NotificationBridger;
import com.baidu.wear.common.stream.sort.OngoingFirstComparator;
import com.baidu.wear.testing.AppTest;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.OwsHostRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notification stream wired as WearApplication wires it, fed by the collector as the system feeds it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationBridgeTest extends WatchTest {
    private Application app;
    private MutedAppsList muted;
    private NotificationCollectorService collector;
    private int nextId = 1;

    @Before
    public void wireStream() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The muted list is created on the data manager and also registered as the listener for
        // items whose first segment is "mutedapps".
        muted = MutedAppsList.initializeInstance(app, manager.getDataManager());
        manager.getDataManager().addListener("mutedapps", muted);
        // The stream manager is built with a filterer over the muted list and installed as the
        // singleton. The bridger is then bound to it, installed and started last.
        StreamManager streamManager = new StreamManager(app, manager, new StreamFiltererImpl(app, muted));
        StreamManager.setInstance(streamManager);
        NotificationBridger bridger = new NotificationBridger(app, manager, NotificationManagerCompat.from(app));
        bridger.setStreamManager(streamManager);
        bridger.setEnabled(false);
        NotificationBridger.setInstance(bridger);
        bridger.start();

        // The collector is created and bound the way the system binds a notification listener, and
        // only after the stream is in place.
        collector = Robolectric.buildService(NotificationCollectorService.class).create().get();
        collector.onBind(new Intent("android.service.notification.NotificationListenerService"));
        // Lets items left over from startup clear: it waits up to 100 × 10 ms for the bridged
        // paths to empty, then pauses and idles again so nothing in flight lands during the test.
        OwsHostRule.idleFor(Duration.ofSeconds(2));
        for (int i = 0; i < 100 && !bridgedPaths().isEmpty(); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        OwsHostRule.idle();
    }

    @After
    public void forgetStream() throws Exception {
        // ReadStateTracker's singleton is cleared too, so none of the four outlives the test.
        for (Class<?> type : new Class<?>[] {MutedAppsList.class, StreamManager.class, NotificationBridger.class,
                ReadStateTracker.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private List<String> bridgedPaths() {
        List<String> paths = new ArrayList<String>();
        for (String path : host.getLocalPaths()) {
            if (path.startsWith("/bridger/stream_item")) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * Polls up to 200 × 25 ms for exactly count items and returns the list as it stands, so
     * callers assert the size themselves.
     */
    private List<String> awaitBridged(int count) throws InterruptedException {
        for (int i = 0; i < 200 && bridgedPaths().size() != count; i++) {
            OwsHostRule.idle();
            Thread.sleep(25);
        }
        return bridgedPaths();
    }

    private StatusBarNotification post(String pkg, Notification notification) {
        return post(pkg, "chat", notification);
    }

    private StatusBarNotification post(String pkg, String tag, Notification notification) {
        // Each post takes a fresh id from nextId, so two posts with the same package and tag stay
        // separate notifications instead of one replacing the other.
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, nextId++, tag, Process.myUid(), 0,
                notification, UserHandle.getUserHandleForUid(Process.myUid()), null, notification.when);
        collector.onNotificationPosted(sbn);
        return sbn;
    }

    private NotificationCompat.Builder message(String text) {
        // Builds a plain message with the given text and a fixed title, timestamped now.
        return new NotificationCompat.Builder(app).setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle("李四").setContentText(text).setWhen(System.currentTimeMillis());
    }

    @Test
    public void postedNotificationIsBridgedAndItsRemovalDeletesIt() throws Exception {
        StatusBarNotification sbn = post("com.example.chat", message("晚上一起吃饭").build());
        List<String> bridged = awaitBridged(1);
        assertEquals(1, bridged.size());
        // Title and text are stored as HTML, so they are parsed back to plain text before
        // comparing.
        DataMap item = DataMap.fromByteArray(host.getLocalData(bridged.get(0)));
        assertEquals("晚上一起吃饭", android.text.Html.fromHtml(item.getString("text_html")).toString());
        assertEquals("李四", android.text.Html.fromHtml(item.getString("title_html")).toString());

        // Removing the notification through the collector, as the system would, must delete the
        // bridged item.
        collector.onNotificationRemoved(sbn);
        assertTrue(awaitBridged(0).isEmpty());
    }

    @Test
    public void cancelAllTakesEveryNotificationOfThePackageOffTheWatch() throws Exception {
        post("com.example.chat", message("晚上一起吃饭").build());
        post("com.example.chat", message("七点见").build());
        assertEquals(2, awaitBridged(2).size());
        // what the side channel hands on when the app cancels all its notifications
        StreamManager.getInstance().onNotificationCancelAll("com.example.chat");
        assertTrue(awaitBridged(0).isEmpty());
    }

    @Test
    public void dismissOnTheWatchFiresTheDeleteIntentAndCancelsThePhonesNotification() throws Exception {
        PendingIntent deleted = PendingIntent.getBroadcast(app, 0, new Intent("com.example.chat.DELETED"), 0);
        // a tag with a colon in it, as in the key the watch hands back
        post("com.example.chat", "chat:42", message("晚上一起吃饭").setDeleteIntent(deleted).build());
        // Deleting the bridged item from the watch side acts as the dismiss. The phone must then
        // broadcast the delete intent and start the collector with its cancel-with-manager action.
        host.deleteDataItemFromWatch(awaitBridged(1).get(0));
        AppTest.await("the delete intent and the cancel", () -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.example.chat.DELETED".equals(intent.getAction()))
                && shadowOf(app).getAllStartedServices().stream().anyMatch(intent ->
                        NotificationCollectorService.CANCEL_WITH_MANAGER.equals(intent.getAction())));
    }

    @Test
    public void mutingTakesTheAppOffTheWatchAndUnmutingLetsItThrough() throws Exception {
        post("com.example.noisy", message("广告").build());
        assertEquals(1, awaitBridged(1).size());
        // Muting writes a "/mutedapps/<package>" item to the store and takes the app's bridged
        // notification off the watch.
        muted.mute("com.example.noisy");
        AppTest.await("the muted app on the watch", () -> host.getLocalData("/mutedapps/com.example.noisy") != null);
        assertTrue(awaitBridged(0).isEmpty());

        // A new post from the muted app is filtered out, while one from another app passes. The
        // pause gives the filtered post time to be handled before counting, so exactly one item,
        // the chat one, is expected.
        post("com.example.noisy", message("广告").build());
        post("com.example.chat", message("你好").build());
        Thread.sleep(300);
        List<String> bridged = awaitBridged(1);
        assertEquals(1, bridged.size());
        assertEquals("你好", android.text.Html.fromHtml(DataMap.fromByteArray(host.getLocalData(bridged.get(0)))
                .getString("text_html")).toString());

        // Unmuting deletes the store item and drops the package from the list. After the pause and
        // idle, a fresh post from the package is bridged again next to the chat item, making two.
        muted.unmute("com.example.noisy");
        AppTest.await("the unmuted app off the watch", () -> host.getLocalData("/mutedapps/com.example.noisy") == null);
        assertFalse(muted.getMutedApps().contains("com.example.noisy"));
        Thread.sleep(300);
        OwsHostRule.idle();
        post("com.example.noisy", message("新广告").build());
        assertEquals(2, awaitBridged(2).size());
    }

    @Test
    public void watchRpcFiresTheActionWithTheReply() throws Exception {
        PendingIntent reply = PendingIntent.getBroadcast(app, 0, new Intent("com.example.chat.REPLY"), 0);
        // The action carries a remote input keyed "reply_text", and the RPC below answers that
        // key.
        NotificationCompat.Action action = new NotificationCompat.Action.Builder(0, "回复", reply)
                .addRemoteInput(new RemoteInput.Builder("reply_text").setLabel("回复").build()).build();
        post("com.example.chat", message("在吗").addAction(action).build());
        String path = awaitBridged(1).get(0);

        DataMap results = new DataMap();
        DataMap typedReply = new DataMap();
        typedReply.putString("char_sequence_html", "在的");
        results.putDataMap("reply_text", typedReply);
        // The command names the bridged item by its path and picks the first action with index 0.
        // It marks that action as a phone action rather than a wearable one, and it supplies the
        // typed reply as HTML text under the remote input's key.
        DataMap command = new DataMap();
        command.putString("rpc_command", "bridged_action");
        command.putString("remote_stream_item_id", path);
        command.putInt("action_index", 0);
        command.putBoolean("is_wearable_action", false);
        command.putDataMap("remote_input_results", results);
        request("/bridger/rpc", command);
        Intent fired = null;
        // Polls up to 200 × 25 ms for the reply broadcast and keeps the last matching intent.
        for (int i = 0; i < 200 && fired == null; i++) {
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if ("com.example.chat.REPLY".equals(intent.getAction())) {
                    fired = intent;
                }
            }
            OwsHostRule.idle();
            Thread.sleep(25);
        }
        // The reply text is read back from the fired intent's results with the framework's
        // RemoteInput.
        Bundle typed = android.app.RemoteInput.getResultsFromIntent(fired);
        assertEquals("在的", typed.getCharSequence("reply_text").toString());
    }

    @Test
    public void groupSummaryAndOngoingTakeTheirBranches() throws Exception {
        post("com.example.chat", message("第一条").setGroup("g").build());
        post("com.example.chat", message("2 条新消息").setGroup("g").setGroupSummary(true).build());
        post("com.example.music", message("正在播放").setOngoing(true).build());
        // Waits before counting so that all three posts have been processed; only two of them are
        // expected on the watch.
        Thread.sleep(300);
        List<String> bridged = awaitBridged(2);
        StreamManager stream = StreamManager.getInstance();
        StreamItemEntry summary = null;
        StreamItemEntry playing = null;
        StreamItemEntry chat = null;
        // Sorts the stream's items into the summary, the ongoing music item and the ordinary chat
        // member.
        for (StreamItemEntry item : stream.getItems()) {
            if (item.isGroupSummary()) {
                summary = item;
            } else if (item.getOriginalPackageName().equals("com.example.music")) {
                playing = item;
            } else {
                chat = item;
            }
        }
        StreamItemGroup group = stream.getGroup(summary.getGroupId());
        // getMembers counts only the one ordinary member, while getAllMembers also includes the
        // summary.
        assertEquals(1, group.getMembers().size());
        assertEquals(2, group.getAllMembers().size());
        assertEquals(summary, group.getSummary());
        // The ongoing item sorts ahead of the ordinary one, so compare returns a negative number.
        assertTrue(new OngoingFirstComparator().compare(playing, chat) < 0);
        // the group's summary and member go to the watch; an ongoing notification stays on the phone
        assertEquals(2, bridged.size());
        for (String path : bridged) {
            assertFalse(path.contains("com.example.music"));
        }
    }
}
