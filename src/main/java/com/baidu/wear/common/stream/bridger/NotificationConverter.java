/*
 * Converts a StreamItemEntry's notification into a wearable data-map request, and rebuilds a local
 * Notification from such a data item. convert keys the request by creator node and entry id, then
 * calls fillPayload. fillPayload writes text as HTML, icons and pictures as assets, wearable
 * extender settings, actions with their remote inputs and, recursively, pages. Many keys are
 * written only when they differ from a default. toNotification parses the key from the item's URI
 * and calls buildNotification, which reads the same keys back using matching defaults. It routes
 * actions and the content intent to NotificationBridgerService, tagged with the remote key.
 */
package com.baidu.wear.common.stream.bridger;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;

import com.baidu.wear.common.mobileclient.AssetLoader;
import com.baidu.wear.common.mobileclient.AssetUtils;
import com.baidu.wear.common.stream.StreamItemEntry;
import com.baidu.wear.common.stream.NotificationUtils;
import com.baidu.wear.common.stream.StreamItem;
import com.baidu.wear.common.stream.StreamItemEntryId;
import com.baidu.wear.common.stream.StreamLog;
import com.baidu.wear.common.stream.StreamManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.norreria.wear.ows.Asset;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.DataMapItem;
import org.norreria.wear.ows.PutDataMapRequest;

/**
 * Used to convert to/from notifications and Wearable API objects.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class NotificationConverter {

    /**
     * buildRemoteInputData writes this one-element array under "choices" whenever an input has
     * choices; buildRemoteInput reads only "choices_html".
     */
    static final String[] dummyChoices = { "Dummy" };

    /**
     * packageContext is used to resolve resource icons and the launcher icon of the posting
     * package. The returned request's path comes from buildStreamKey, and its data map is filled
     * in place.
     */
    public static PutDataMapRequest convert(Context packageContext, StreamItemEntry sbn) {
        Notification n = sbn.getNotification();
        PutDataMapRequest p = PutDataMapRequest.create(buildStreamKey(sbn));
        fillPayload(p.getDataMap(), n, packageContext, sbn);
        return p;
    }

    /**
     * Writes every field into out, which the caller owns. It recurses once per wearable page, with
     * the same sbn, so each page map carries its own icons, app icon and actions.
     */
    private static void fillPayload(DataMap out, Notification n, Context packageContext, StreamItem sbn) {
        NotificationCompat.WearableExtender extender
                = new NotificationCompat.WearableExtender(n);
        Bundle extras = NotificationCompat.getExtras(n);

        // Retrieve basic text.
        CharSequence title = extras.getCharSequence(NotificationCompat.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(NotificationCompat.EXTRA_TEXT);
        CharSequence bigText = NotificationUtils.getBigText(n);
        final String appName = sbn.getTag();

        // See if we need full text extraction.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(text) && TextUtils.isEmpty(bigText)) {
            // Situation 1: Notification with no title, no text, no bigText.
            // Extract information from RemoteViews.
            Pair<CharSequence, CharSequence> texts = NotificationTextExtractor.extractText(packageContext, n);
            // extractText returns trimmed strings and never null parts, only empty ones at worst,
            // so the ticker check below can test either.
            title = texts.first;
            text = texts.second;

            // Situation 1.1: We still haven't got any text.
            // Attempt to extract text from ticker.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(text) && !TextUtils.isEmpty(n.tickerText)) {
                // Decide whether the tickerText should go into the title or text based on length.
                if (NotificationTextExtractor.isShortText(n.tickerText)) {
                    // The cut-off is fewer than 20 characters: a 12-character ticker becomes the
                    // title, while a 40-character one becomes the text.
                    title = n.tickerText;
                } else {
                    text = n.tickerText;
                }
            }
        }
        // honor HTML markup
        out.putString("title_html", HtmlConverter.toHtml(title, ""));
        out.putString("text_html", HtmlConverter.toHtml(text, ""));
        if (!TextUtils.isEmpty(appName)) {
            out.putString("app_name", appName);
        }
        // buildNotification turns the presence of this key into a BigTextStyle.
        if (bigText != null) {
            out.putString("big_text_html", HtmlConverter.toHtml(bigText, ""));
        }
        CharSequence subText = extras.getCharSequence(NotificationCompat.EXTRA_SUB_TEXT);
        if (subText != null) {
            out.putString("sub_text_html", HtmlConverter.toHtml(subText, ""));
        }
        out.putLong("when", n.when);
        out.putInt("priority", n.priority);
        out.putBoolean("uses_chronometer", extras.getBoolean(NotificationCompat.EXTRA_SHOW_CHRONOMETER));
        out.putInt("defaults", n.defaults);
        // Only the presence of a sound crosses over, not its URI; the receiving side adds
        // DEFAULT_SOUND instead.
        out.putBoolean("has_sound", n.sound != null);
        if (n.vibrate != null) {
            out.putLongArray("vibrate", n.vibrate);
        }
        if ((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0) {
            out.putBoolean("only_alert_once", true);
        }
        // A zero icon id means there is no resource, so the package lookup is skipped.
        if (n.icon != 0) {
            // small icon: from the app's resources
            Asset smallIcon = AssetUtils.loadAssetFromPackageWithDefaults(
                    packageContext, sbn.getId().packageName, n.icon);
            if (smallIcon != null) {
                out.putAsset("icon", smallIcon);
            }
        }
        // Every bitmap is cut down to at most 320x320 before it becomes an asset; see scaleBitmap.
        // Since API 23 the large icon may come as an Icon; its drawable gives the bitmap.
        Object largeIconExtra = extras.getParcelable(NotificationCompat.EXTRA_LARGE_ICON);
        if (largeIconExtra instanceof Icon) {
            Drawable drawable = ((Icon) largeIconExtra).loadDrawable(packageContext);
            // Icons whose drawable is not a BitmapDrawable yield null, so no large_icon is written
            // for them.
            largeIconExtra = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        }
        Bitmap largeIcon = (Bitmap) largeIconExtra;
        if (largeIcon != null) {
            // from Bitmap
            out.putAsset("large_icon", AssetUtils.toAsset(
                    scaleBitmap(320, largeIcon)));
        }
        Bitmap bigPicture = (Bitmap) extras.getParcelable(NotificationCompat.EXTRA_PICTURE);
        if (bigPicture != null) {
            out.putAsset("big_picture",
                    AssetUtils.toAsset(scaleBitmap(320, bigPicture)));
        }
        Bitmap bg = extender.getBackground();
        if (bg != null) {
            out.putAsset("background",
                    AssetUtils.toAsset(scaleBitmap(320, bg)));
        }
        if (extender.getContentIcon() != 0) {
            Asset contentIcon = AssetUtils.loadAssetFromPackageWithDefaults(
                    packageContext, sbn.getId().packageName, extender.getContentIcon());
            if (contentIcon != null) {
                out.putAsset("content_icon", contentIcon);
            }
        }
        // Values equal to the extender's defaults are not written. buildNotification reads each of
        // these keys with the same default: END, UNSET_ACTION_INDEX, BOTTOM, SIZE_DEFAULT, 0 and
        // false. A missing key therefore round-trips to the original value.
        if (extender.getContentIconGravity() != Gravity.END) {
            out.putInt("content_icon_gravity", extender.getContentIconGravity());
        }
        if (extender.getContentAction() != NotificationCompat.WearableExtender.UNSET_ACTION_INDEX) {
            out.putInt("content_action_index", extender.getContentAction());
        }
        if (extender.getGravity() != Gravity.BOTTOM) {
            out.putInt("gravity", extender.getGravity());
        }
        if (extender.getCustomSizePreset() != NotificationCompat.WearableExtender.SIZE_DEFAULT) {
            out.putInt("size_preset", extender.getCustomSizePreset());
        }
        if (extender.getCustomContentHeight() != 0) {
            out.putInt("custom_content_height", extender.getCustomContentHeight());
        }
        if (extender.getStartScrollBottom()) {
            out.putBoolean("start_scroll_bottom", true);
        }
        CharSequence[] textLines = extras.getCharSequenceArray(NotificationCompat.EXTRA_TEXT_LINES);
        // Each line is converted to HTML separately, so the array keeps its length and order.
        if (textLines != null) {
            String[] html = new String[textLines.length];
            for (int i = 0; i < textLines.length; i++) {
                html[i] = HtmlConverter.toHtml(textLines[i], "");
            }
            out.putStringArray("inbox_lines", html);
        }

        // app's launcher icon
        Asset appIcon = loadAppIcon(packageContext, sbn.getId().packageName);
        if (appIcon != null) {
            out.putAsset("app_icon", appIcon);
        }

        // wear-only actions
        if (!extender.getActions().isEmpty()) {
            out.putDataMapArrayList("wearable_actions", buildActions(packageContext, sbn, extender.getActions()));
        }

        // build actions
        int numActions = NotificationCompat.getActionCount(n);
        if (numActions > 0) {
            ArrayList<NotificationCompat.Action> actions = new ArrayList<NotificationCompat.Action>(numActions);
            for (int i = 0; i < numActions; ++i) {
                actions.add(NotificationCompat.getAction(n, i));
            }
            // The list is built from the compat accessors so the same code reads actions on every
            // API level.
            out.putDataMapArrayList("actions", buildActions(packageContext, sbn, actions));
        }

        // wear-only stacked pages
        List<Notification> pages = extender.getPages();
        // Nested pages are handled the same way, because fillPayload calls itself for each page.
        if (!pages.isEmpty()) {
            ArrayList<DataMap> pagePayloads = new ArrayList<DataMap>();
            for (Notification page : pages) {
                DataMap pagePayload = new DataMap();
                fillPayload(pagePayload, page, packageContext, sbn);
                pagePayloads.add(pagePayload);
            }
            out.putDataMapArrayList("pages", pagePayloads);
        }

        // Only a flag travels, not the PendingIntent. The receiver builds its own service intent
        // when it sees this flag.
        if (n.contentIntent != null) {
            out.putBoolean("has_content_intent", true);
        }
        String key = NotificationCompat.getGroup(n);
        // is_group_summary is written only together with a group key, and the reader also checks
        // it only inside its group-key branch.
        if (key != null) {
            out.putString("group_key", key);
            out.putBoolean("is_group_summary", NotificationCompat.isGroupSummary(n));
        }
        key = NotificationCompat.getSortKey(n);
        if (key != null) {
            out.putString("sort_key", key);
        }
        if (extender.getHintHideIcon()) {
            out.putBoolean("hint_hide_icon", true);
        }
        if (extender.getHintShowBackgroundOnly()) {
            out.putBoolean("hint_show_background_only", true);
        }
        // Written only when false, because the reader treats a missing key as true.
        if (!sbn.matchesInterruptionFilter()) {
            out.putBoolean("matches_interruption_filter", false);
        }

        String sbKey = null;
        if (sbn instanceof StreamItemEntry) {
            StreamItemEntry statusBarNotification = (StreamItemEntry) sbn;
            if (!TextUtils.isEmpty(statusBarNotification.getExtraInfo())) {
                sbKey = statusBarNotification.getExtraInfo();
            }
        }
        // Always written: the value is the entry's extra info when the item is a StreamItemEntry
        // with non-empty extra info, and null otherwise.
        out.putString("sbkey", sbKey);
    }

    public static String toStreamKey(RemoteStreamItemId remoteKey) {
        return remoteKey.toKey();
    }

    public static String buildStreamKey(StreamItemEntry sbn) {
        // The key joins the creator node with the entry id, so items from different nodes with the
        // same entry id get distinct keys.
        return toStreamKey(new RemoteStreamItemId(sbn.getCreatorNode(), sbn.getEntryId()));
    }

    /**
     * Returns input unchanged when both sides are at most maxSize. Otherwise it crops the centred
     * square of the shorter side and scales that square to maxSize. For example, 640x480 gives
     * scale 320/480, cropX (640-480)/2 = 80 and a 480 square, which results in 320x320. For
     * 400x200 the short side is 200, so the 200 square is enlarged by 1.6 to 320x320.
     */
    private static Bitmap scaleBitmap(int maxSize, Bitmap input) {
        // A null input gives 0x0, which passes the size check, so null comes back as null.
        final int width = input == null ? 0 : input.getWidth();
        final int height = input == null ? 0 : input.getHeight();
        if (width <= maxSize && height <= maxSize) {
            // small enough
            return input;
        }
        int cropX = 0;
        int cropY = 0;
        float scaleFactor;
        if (width > height) {
            scaleFactor = (float) maxSize / height;
            cropX = (int) ((width - height) / 2d);
        } else {
            scaleFactor = (float) maxSize / width;
            cropY = (int) ((height - width) / 2d);
        }
        int cropSize = Math.min(width, height);
        Matrix matrix = new Matrix();
        matrix.setScale(scaleFactor, scaleFactor);
        // The last argument, true, asks for filtered scaling, which gives a smoother result.
        return Bitmap.createBitmap(input, cropX, cropY, cropSize, cropSize, matrix, true);
    }

    /**
     * Rebuilds an action whose tap starts NotificationBridgerService with the remote key, the
     * action's position and the wearable flag. The icon id given to the builder is 0. The actual
     * icon, when present, travels as a scaled bitmap in the action's extras.
     */
    private static NotificationCompat.Action buildAction(Context packageContext, AssetLoader assetLoader,
            RemoteStreamItemId remoteKey, int index, boolean isWearableAction, Bundle actionBundle) {
        CharSequence title = HtmlConverter.fromHtml(actionBundle.getString("title_html"));
        Intent intent = new Intent("com.baidu.wear.common.stream.bridger.NotificationBridgerService.NOTIFICATION_ACTION");
        intent.putExtra("com.baidu.wear.common.stream.REMOTE_STREAM_ITEM_ID", remoteKey.toKey());
        intent.putExtra("action_index", index);
        intent.putExtra("is_wearable_action", isWearableAction);
        // The data URI carries key and index, so each action's PendingIntent differs under
        // Intent.filterEquals. Wearable actions use request code 1 and normal actions 0, so equal
        // indexes in the two lists stay apart. FLAG_CANCEL_CURRENT then replaces only the
        // matching earlier one.
        intent.setData(Uri.fromParts("bridger", remoteKey.toKey() + "/" + index, null));
        intent.setClass(packageContext, NotificationBridgerService.class);
        NotificationCompat.Action.Builder builder = new NotificationCompat.Action.Builder(
                0, title, PendingIntent.getService(packageContext, isWearableAction ? 1 : 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT));
        Asset actionIconAsset = actionBundle.getParcelable("icon");
        if (actionIconAsset != null) {
            Bitmap actionIcon = scaleBitmap(320, AssetUtils.bitmapFromAsset(assetLoader, actionIconAsset));
            builder.getExtras().putParcelable("com.baidu.wear.common.stream.ACTION_ICON_BITMAP", actionIcon);
        }
        // Each stored input is rebuilt through buildRemoteInput in its stored order, so the
        // sender's result keys and choices are kept.
        ArrayList<Bundle> remoteInputsData = actionBundle.getParcelableArrayList("remote_inputs");
        if (remoteInputsData != null) {
            for (Bundle remoteInputData : remoteInputsData) {
                builder.addRemoteInput(buildRemoteInput(remoteInputData));
            }
        }
        // The action is marked as not available offline.
        builder.extend(new NotificationCompat.Action.WearableExtender().setAvailableOffline(false));
        return builder.build();
    }

    /**
     * Returns null, after logging a warning, when the package is not installed. The caller then
     * simply omits app_icon.
     */
    private static Asset loadAppIcon(Context packageContext, String packageName) {
        try {
            Drawable iconDrawable = packageContext.getPackageManager().getApplicationIcon(packageName);
            if (iconDrawable != null) {
                return AssetUtils.drawableToAsset(iconDrawable);
            }
        } catch (PackageManager.NameNotFoundException e) {
            StreamLog.logWarning("StreamItemConverter", "Package name not found.", e);
        }
        return null;
    }

    /**
     * Produces one map per action in input order. Keeping that order keeps the indexes that
     * buildAction later uses as action_index.
     */
    private static ArrayList<DataMap> buildActions(Context packageContext,
            StreamItem sbn, List<NotificationCompat.Action> actions) {
        ArrayList<DataMap> dataItemMaps = new ArrayList<DataMap>(actions.size());
        for (NotificationCompat.Action action : actions) {
            DataMap actionPayload = new DataMap();
            actionPayload.putString("title_html", HtmlConverter.toHtml(action.title, ""));
            RemoteInput[] remoteInputs = action.getRemoteInputs();
            if (remoteInputs != null) {
                ArrayList<DataMap> inputsData = new ArrayList<DataMap>();
                for (RemoteInput remoteInput : remoteInputs) {
                    // A null result means the input cannot be answered, and it is skipped.
                    DataMap data = buildRemoteInputData(sbn.getId().packageName,
                            remoteInput);
                    if (data != null) {
                        inputsData.add(data);
                    }
                }
                // The key is omitted when no input survives, so the reader sees a null list and
                // adds no remote inputs.
                if (!inputsData.isEmpty()) {
                    actionPayload.putDataMapArrayList("remote_inputs", inputsData);
                }
            }
            // action icon: an asset from the app's resources
            Asset actionIcon = AssetUtils.loadAssetFromPackageWithDefaults(
                    packageContext, sbn.getId().packageName, action.icon);
            if (actionIcon != null) {
                actionPayload.putAsset("icon", actionIcon);
            }
            dataItemMaps.add(actionPayload);
        }
        return dataItemMaps;
    }


    /**
     * Reads a payload written by fillPayload. Text and icons go into a NotificationCompat builder,
     * while wear settings and wearable actions go into a WearableExtender that is applied last.
     * Every action and the content intent point back to NotificationBridgerService with remoteKey.
     * Pages are rebuilt by calling this method recursively with the same keys.
     */
    private static Notification buildNotification(Context packageContext, AssetLoader assetLoader,
            Bundle in, RemoteStreamItemId remoteKey, StreamItemEntryId sourceKey) {
        CharSequence title = HtmlConverter.fromHtml(in.getString("title_html"));
        CharSequence text = HtmlConverter.fromHtml(in.getString("text_html"));
        String subText = in.getString("sub_text_html");
        String appName = in.getString("app_name");
        CharSequence csSubText = null;
        if (subText != null) {
            csSubText = HtmlConverter.fromHtml(subText);
        }
        NotificationCompat.Builder b = new NotificationCompat.Builder(packageContext)
                .setContentTitle(title)
                .setContentText(text)
                .setSubText(csSubText)
                .setWhen(in.getLong("when"))
                .setPriority(in.getInt("priority"))
                .setUsesChronometer(in.getBoolean("uses_chronometer"))
                .setDefaults(in.getInt("defaults"));
        NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender();

        Bundle notificationExtras = b.getExtras();

        // set big text style if provided
        CharSequence bigText = HtmlConverter.fromHtml(in.getString("big_text_html"));
        if (bigText != null) {
            b.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText));
        }

        // Local-only keeps the rebuilt notification from being bridged again to other devices.
        b.setLocalOnly(true);
        if (!TextUtils.isEmpty(appName)) {
            notificationExtras.putString("appname", appName);
        }

        // The has_sound flag is honoured by adding DEFAULT_SOUND to the sender's defaults.
        if (in.getBoolean("has_sound")) {
            b.setDefaults(in.getInt("defaults") | Notification.DEFAULT_SOUND);
        }
        b.setVibrate(in.getLongArray("vibrate"));
        if (in.getBoolean("only_alert_once")) {
            b.setOnlyAlertOnce(true);
        }

        // The status-bar icon is this app's own icon resource. The sender's icons cannot be used
        // as resources here, so they go into the extras as bitmaps.
        b.setSmallIcon(packageContext.getApplicationInfo().icon);

        Bitmap smallIcon = null;
        // The sender's launcher icon is preferred, and its notification icon is used only when no
        // app icon bitmap could be loaded.
        Asset appIconAsset = in.getParcelable("app_icon");
        if (appIconAsset != null) {
            smallIcon = scaleBitmap(320, AssetUtils.bitmapFromAsset(assetLoader, appIconAsset));
        }
        if (smallIcon == null) {
            Asset biAsset = in.getParcelable("icon");
            if (biAsset != null) {
                smallIcon = scaleBitmap(320,
                        AssetUtils.bitmapFromAsset(assetLoader, biAsset));
            }
        }
        if (smallIcon != null) {
            notificationExtras.putParcelable("com.baidu.wear.common.stream.ICON_BITMAP", smallIcon);
        }
        Asset biAsset = in.getParcelable("large_icon");
        if (biAsset != null) {
            Bitmap largeIcon = scaleBitmap(320, AssetUtils.bitmapFromAsset(
                    assetLoader,
                    biAsset));
            if (largeIcon != null) {
                b.setLargeIcon(largeIcon);
            }
        }

        // setStyle replaces any earlier style, so when several styles apply, inbox lines win over
        // a big picture, and a big picture wins over big text.
        biAsset = in.getParcelable("big_picture");
        if (biAsset != null) {
            Bitmap bigPicture = scaleBitmap(320, AssetUtils.bitmapFromAsset(assetLoader, biAsset));
            if (bigPicture != null) {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.bigPicture(bigPicture);
                b.setStyle(bigPictureStyle);
            }
        }

        biAsset = in.getParcelable("background");
        if (biAsset != null) {
            Bitmap bg = scaleBitmap(320, AssetUtils.bitmapFromAsset(assetLoader, biAsset));
            if (bg != null) {
                extender.setBackground(bg);
            }
        }

        biAsset = in.getParcelable("content_icon");
        if (biAsset != null) {
            Bitmap contentIconIcon = scaleBitmap(320, AssetUtils.bitmapFromAsset(assetLoader, biAsset));
            if (contentIconIcon != null) {
                notificationExtras.putParcelable("com.baidu.wear.common.stream.CONTENT_ICON_BITMAP", contentIconIcon);
            }
        }
        // These defaults mirror the values fillPayload leaves out.
        extender.setContentIconGravity(in.getInt("content_icon_gravity", Gravity.END));
        extender.setContentAction(in.getInt("content_action_index",
                NotificationCompat.WearableExtender.UNSET_ACTION_INDEX));
        extender.setGravity(in.getInt("gravity", Gravity.BOTTOM));
        extender.setCustomSizePreset(in.getInt("size_preset", NotificationCompat.WearableExtender.SIZE_DEFAULT));
        // A missing custom_content_height reads as 0.
        extender.setCustomContentHeight(in.getInt("custom_content_height"));
        extender.setStartScrollBottom(in.getBoolean("start_scroll_bottom", false));

        String[] inboxLines = in.getStringArray("inbox_lines");
        // buildInboxLines never returns null and may add lines even when inboxLines is null.
        ArrayList<CharSequence> inboxStringLines = buildInboxLines(
                inboxLines, sourceKey, text, remoteKey.entryId.packageName);
        if (inboxStringLines != null && inboxStringLines.size() > 0) {
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            for (int i = 0; i < inboxStringLines.size(); i++) {
                style.addLine(inboxStringLines.get(i));
            }
            b.setStyle(style);
        }

        ArrayList<Bundle> actionsData = in.getParcelableArrayList("actions");
        if (actionsData != null) {
            // i is the action's position in the sender's list, which is what the service receives
            // as action_index.
            for (int i = 0; i < actionsData.size(); i++) {
                b.addAction(buildAction(packageContext, assetLoader, remoteKey, i, false, actionsData.get(i)));
            }
        }
        ArrayList<Bundle> wearActionsData = in.getParcelableArrayList("wearable_actions");
        if (wearActionsData != null) {
            for (int i = 0; i < wearActionsData.size(); i++) {
                extender.addAction(buildAction(packageContext, assetLoader, remoteKey, i, true, wearActionsData.get(i)));
            }
        }
        if (in.getBoolean("has_content_intent", false)) {
            Intent intent = new Intent("com.baidu.wear.common.stream.bridger.NotificationBridgerService.NOTIFICATION_CONTENT_INTENT");
            intent.putExtra("com.baidu.wear.common.stream.REMOTE_STREAM_ITEM_ID", remoteKey.toKey());
            // The URI has no "/index" suffix, so it does not match any action's PendingIntent even
            // though the request code is also 0.
            intent.setData(Uri.fromParts("bridger", remoteKey.toKey(), null));
            intent.setClass(packageContext, NotificationBridgerService.class);
            b.setContentIntent(PendingIntent.getService(packageContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
            extender.setContentIntentAvailableOffline(false);
        }
        ArrayList<Bundle> pagesData = in.getParcelableArrayList("pages");
        if (pagesData != null && pagesData.size() > 0) {
            for (Bundle pageData : pagesData) {
                // Pages reuse remoteKey and sourceKey, so their actions and content intents route
                // to the same remote item.
                Notification page = buildNotification(packageContext, assetLoader, pageData, remoteKey, sourceKey);
                extender.addPage(page);
            }
        }
        String key = in.getString("group_key");
        if (key != null) {
            // Prefixing the package name keeps equal group names from different packages in
            // separate local groups.
            b.setGroup(remoteKey.entryId.packageName + ":" + key);
            if (in.getBoolean("is_group_summary")) {
                b.setGroupSummary(true);
            }
        }
        b.setSortKey(in.getString("sort_key"));

        // These extras record where the notification came from: the creator node, the remote
        // package and the full remote key.
        notificationExtras.putString("com.baidu.wear.common.stream.CREATOR_NODE_ID", remoteKey.creatorNodeId);
        notificationExtras.putString("com.baidu.wear.common.stream.REMOTE_PACKAGE_NAME", remoteKey.entryId.packageName);
        notificationExtras.putString("com.baidu.wear.common.stream.REMOTE_STREAM_ITEM_ID", remoteKey.toKey());

        // The raw inbox lines are also stored as EXTRA_TEXT_LINES, without any lines that
        // buildInboxLines added.
        if (inboxLines != null) {
            CharSequence[] textLines = new CharSequence[inboxLines.length];
            for (int i = 0; i < inboxLines.length; i++) {
                textLines[i] = HtmlConverter.fromHtml(inboxLines[i]);
            }
            notificationExtras.putCharSequenceArray(NotificationCompat.EXTRA_TEXT_LINES, textLines);
        }

        if (in.getBoolean("hint_hide_icon")) {
            extender.setHintHideIcon(true);
        }
        if (in.getBoolean("hint_show_background_only")) {
            extender.setHintShowBackgroundOnly(true);
        }
        // A missing key counts as matching, because fillPayload writes the key only when the value
        // is false.
        if (in.getBoolean("matches_interruption_filter", true)) {
            notificationExtras.putBoolean("com.baidu.wear.common.stream.REMOTE_MATCHES_INTERRUPTION_FILTER", true);
        }
        notificationExtras.putString("sbkey", in.getString("sbkey", null));

        b.extend(extender);
        return b.build();
    }

    /**
     * Converts the received HTML lines back to text. For one package it also appends the text
     * lines of the local source notification found under sourceKey, then the current text. The
     * text is appended without a leading bracketed prefix.
     */
    private static ArrayList<CharSequence> buildInboxLines(
            String[] inboxLines, StreamItemEntryId sourceKey, CharSequence text, String notifypackname) {
        ArrayList<CharSequence> inboxStringLines = new ArrayList<>();
        if (inboxLines != null && inboxLines.length > 0) {
            for (int i = 0; i < inboxLines.length; i++) {
                inboxStringLines.add(HtmlConverter.fromHtml(inboxLines[i]));
            }
        }

        // The lookup may return null when no local item is stored under sourceKey. In that case
        // the local lines are skipped.
        StreamItemEntry statusBarNotification =
                StreamManager.getInstance().getItem(sourceKey);

        // For WeChat, append the lines of the local source notification and the text without its "[...]" prefix
        if ("com.tencent.mm".equals(notifypackname)) {
            if (statusBarNotification != null) {
                Bundle srcNotificationExtras = NotificationCompat.getExtras(statusBarNotification.getNotification());
                CharSequence[] textLines = srcNotificationExtras.getCharSequenceArray(NotificationCompat.EXTRA_TEXT_LINES);
                if (textLines != null && textLines.length > 0) {
                    inboxStringLines.addAll(Arrays.asList(textLines));
                }
            }
            // A text starting with '[' loses everything up to and including the first ']'. For
            // example, "[3]Hi" becomes "Hi", while "Hi [3]" is kept whole.
            inboxStringLines.add(text.toString().indexOf('[') == 0 ? text.subSequence(
                    text.toString().indexOf(']')
                            + 1,
                    text.length()) : text);
        }
        return inboxStringLines;
    }

    public static Notification toNotification(Context packageContext, AssetLoader assetLoader,
            DataMapItem message, StreamItemEntryId sourceKey) {
        // The remote key is parsed from the URI path of the data item. The payload is converted to
        // a Bundle so the same reader serves both pages and the top level.
        RemoteStreamItemId remoteKey = fromUri(message.getUri());
        Bundle in = message.getDataMap().toBundle();
        return buildNotification(packageContext, assetLoader, in, remoteKey, sourceKey);
    }

    /**
     * Rebuilds a RemoteInput from the keys written by buildRemoteInputData. The label and choices
     * are read from their HTML forms.
     */
    private static RemoteInput buildRemoteInput(
            Bundle in) {
        String key = in.getString("return_key");
        CharSequence label = HtmlConverter.fromHtml(in.getString("label_html"));
        boolean allowFreeFormInput = in.getBoolean("allowFreeFormInput");
        RemoteInput.Builder builder = new RemoteInput.Builder(key).setLabel(label).setAllowFreeFormInput(allowFreeFormInput);
        String[] choiceData = in.getStringArray("choices_html");
        if (choiceData != null) {
            CharSequence[] choices = new CharSequence[choiceData.length];
            for (int i = 0; i < choiceData.length; i++) {
                choices[i] = HtmlConverter.fromHtml(choiceData[i]);
            }
            builder.setChoices(choices);
        }
        return builder.build();
    }

    /**
     * Returns null for an input that offers no choices and does not allow free-form input, since
     * such an input cannot be answered. Otherwise it stores the result key, the HTML label, the
     * HTML choices and the free-form flag.
     */
    private static DataMap buildRemoteInputData(
            String packageName,
            RemoteInput remoteInput) {
        if ((remoteInput.getChoices() == null || remoteInput.getChoices().length == 0) &&
                !remoteInput.getAllowFreeFormInput()) {
            StreamLog.logDebug("StreamItemConverter", "Ignoring remote input that has no choices " +
                        "and doesn't allow free form input, package=" + packageName
                        + ", resultKey=" + remoteInput.getResultKey());
            return null;
        }
        DataMap dataMap = new DataMap();
        dataMap.putString("return_key", remoteInput.getResultKey());
        dataMap.putString("label", "Dummy");
        dataMap.putString("label_html", HtmlConverter.toHtml(remoteInput.getLabel()));
        CharSequence[] choices = remoteInput.getChoices();
        if (choices != null) {
            String[] choiceData = new String[choices.length];
            for (int i = 0; i < choices.length; i++) {
                choiceData[i] = HtmlConverter.toHtml(choices[i]);
            }
            dataMap.putStringArray("choices_html", choiceData);
            dataMap.putStringArray("choices", dummyChoices);
        }
        dataMap.putBoolean("allowFreeFormInput", remoteInput.getAllowFreeFormInput());
        return dataMap;
    }

    public static RemoteStreamItemId fromUri(Uri uri) {
        // Only the path of the URI is passed to RemoteStreamItemId.parse.
        return RemoteStreamItemId.parse(uri.getPath());
    }


}
