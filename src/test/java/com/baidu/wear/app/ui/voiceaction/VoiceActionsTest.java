/*
 * Seeds the watch with a voice action whose preferred app is the first of two candidates and opens
 * the voice-action settings. It clicks that action's row, then the second entry of the choose-app
 * dialog, and waits for the watch's data item to carry the new preferred component.
 */
package com.baidu.wear.app.ui.voiceaction;

import static org.junit.Assert.assertEquals;

import android.app.DialogFragment;
import android.content.Intent;
import android.provider.AlarmClock;
import android.widget.ListView;

import com.baidu.wear.app.R;
import com.baidu.wear.app.SettingsActivity;
import com.baidu.wear.testing.AppTest;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.OwsHostRule;
import org.robolectric.Robolectric;

/** The watch's voice actions: choosing another app for one is sent back to the watch. */
public class VoiceActionsTest extends AppTest {

    /**
     * Builds one candidate app in the form the watch sends, a component name and a display label.
     */
    private static DataMap app(String component, String label) {
        DataMap app = new DataMap();
        app.putString("component_name", component);
        app.putString("application_label", label);
        return app;
    }

    @Test
    public void chosenAppIsSentToTheWatch() throws Exception {
        DataMap action = new DataMap();
        action.putString("original_intent", new Intent(AlarmClock.ACTION_SET_ALARM).toUri(0));
        ArrayList<DataMap> apps = new ArrayList<DataMap>();
        apps.add(app("com.a/.Alarm", "闹钟A"));
        apps.add(app("com.b/.Alarm", "闹钟B"));
        action.putDataMapArrayList("application_list", apps);
        action.putString("preferred_component_name", "com.a/.Alarm");
        host.putDataItemFromWatch("/voice_action/set_alarm", action.toByteArray(), Collections.<String, byte[]>emptyMap());
        pairWatch();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.showVoiceActions();
        OwsHostRule.idle();
        VoiceActionsFragment fragment = (VoiceActionsFragment) settings.getFragmentManager().findFragmentByTag("SettingsActvity.voiceactions");
        await("the watch's choice", () -> fragment.findItem("/voice_action/set_alarm") != null
                && "com.a/.Alarm".equals(fragment.findItem("/voice_action/set_alarm").componentName));

        ListView list = (ListView) fragment.getView().findViewById(R.id.list);
        // Measuring and laying the list out tall enough creates child views for every row, which
        // performItemClick needs because the row view is fetched with getChildAt.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // Positions start after the header views, and the walk stops at the row for the first
        // candidate.
        int row = list.getHeaderViewsCount();
        while (!"com.a/.Alarm".equals(((KeyedAppAdapter.AppEntry) list.getItemAtPosition(row)).componentName)) row++;
        list.performItemClick(list.getChildAt(row), row, row);
        OwsHostRule.idle();
        DialogFragment choose = (DialogFragment) settings.getFragmentManager().findFragmentByTag("ChooseAppDialogFragment");
        ListView choices = (ListView) choose.getDialog().findViewById(R.id.app_list);
        choices.measure(0, 0);
        choices.layout(0, 0, 1080, 2000);
        // Position 1 is the second candidate, so the preferred component sent back afterwards must
        // be the second alarm app.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        await("the choice on the watch", () -> host.getLocalData("/voice_action/set_alarm") != null);
        assertEquals("com.b/.Alarm", DataMap.fromByteArray(host.getLocalData("/voice_action/set_alarm")).getString("preferred_component_name"));
    }
}
