/*
 * Exercises the settings list, finding each row by its title string and tapping it, then checks
 * what the row opens: a started activity, an added fragment with a known tag, or a confirm dialog
 * that starts a forced package sync. Setup pairs a watch, marks it connected and builds the status
 * screen before the settings screen, then lays the list out so every row has a view. The sign-out
 * test uses AppTest's signIn and signOutAfterARotation helpers with this screen's controller.
 */
package com.baidu.wear.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.baidu.ufosdk.FeedbackActivity;
import com.baidu.wear.app.packagemanager.PackageUpdateService;
import com.baidu.wear.app.passport.PassportLoginActivity;
import com.baidu.wear.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.norreria.wear.ows.OwsHostRule;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings list: each row opens its screen or does its action. */
public class SettingsTest extends AppTest {
    private ActivityController<SettingsActivity> screen;
    private SettingsActivity settings;
    private ListView list;

    @Before
    public void openSettings() {
        pairWatch();
        app.getSharedPreferences("device", 0).edit().putBoolean("is_connected", true).commit();
        Robolectric.buildActivity(StatusActivity.class).setup();
        screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings = screen.get();
        OwsHostRule.idle();
        list = (ListView) settings.findViewById(R.id.settings_list);
        list.measure(0, 0);
        // The 10000-pixel height lays out every row, so child i is the view for position i, which
        // tap relies on.
        list.layout(0, 0, 1080, 10000);
    }

    /** Taps the row with that title. */
    private void tap(int title) {
        String text = app.getString(title);
        for (int i = 0; i < list.getCount(); i++) {
            // A row matches when the adapter's item at that position equals the title text; the
            // child view, position and id passed to the click all use i.
            if (text.equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getChildAt(i), i, i);
                OwsHostRule.idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private String nextScreen() {
        Intent next = shadowOf(settings).getNextStartedActivity();
        // Null when no activity was started since the last call, because each call takes the next
        // intent off the queue.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void rowsOpenTheirScreensOrDoTheirActions() {
        // The row count must equal the number of entries in the string array, one row per title.
        assertEquals(app.getResources().getStringArray(R.array.settings_list_items).length, list.getCount());
        tap(R.string.str_settings_login_account);
        assertEquals(PassportLoginActivity.class.getName(), nextScreen());
        tap(R.string.str_settings_pair_with_new);
        assertEquals(BlueToothManagementActivity.class.getName(), nextScreen());
        tap(R.string.str_settings_help_and_feedback);
        assertEquals(FeedbackActivity.class.getName(), nextScreen());
        tap(R.string.str_settings_about);
        assertEquals(AboutActivity.class.getName(), nextScreen());
        tap(R.string.str_settings_wallet_entrance);
        assertEquals(com.baidu.paysdk.ui.WebViewActivity.class.getName(), nextScreen());
        tap(R.string.str_settings_voice_command);
        assertNotNull(settings.getFragmentManager().findFragmentByTag("SettingsActvity.voiceactions"));
        tap(R.string.str_settings_battery);
        assertNotNull(settings.getFragmentManager().findFragmentByTag("Settings.batterystatusfragment"));

        tap(R.string.str_settings_resync_all_apps);
        // Confirms the resync dialog; the forced sync is expected only after this click.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        OwsHostRule.idle();
        // the app's own start queued a first sync before it
        Intent sync;
        do {
            // Started PackageUpdateService intents are taken in order until one carries the
            // FORCE_INSTALL action.
            sync = nextStartedService(PackageUpdateService.class.getName());
        } while (!"com.baidu.android.wearable.FORCE_INSTALL".equals(sync.getAction()));
    }

    @Test
    public void signOutAskedBeforeARotationStillSignsOut() {
        signIn();
        // The account row is tapped while signed in, then this screen's controller is handed to
        // the shared helper.
        tap(R.string.str_settings_login_account);
        signOutAfterARotation(screen);
    }
}
