/*
 * Shows a fixed set of voice actions, defined here, and fills each one with app choices read from
 * the paired watch's data items. The defaults are kept in a table keyed by Intent.filterHashCode
 * and copied into the adapter when the view is built. On every resume a background task reads all
 * data items and keeps those whose URI authority equals the activity's peer id and whose first
 * path segment is "voice_action". On the main thread it merges each kept item into the default
 * entry with the same intent hash. Entries still lacking an icon are then handed to
 * FetchIconsAsyncTask, which calls back onIconsLoaded to redraw the list. The host activity is
 * cast to SettingsActivity throughout.
 */
package com.baidu.wear.app.ui.voiceaction;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.AlarmClock;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.wear.app.R;
import com.baidu.wear.app.SettingsActivity;
import com.baidu.wear.common.mobileclient.DataManager;
import com.baidu.wear.common.mobileclient.WearableException;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.common.util.Logger;

import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

import org.norreria.wear.ows.Asset;
import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.DataMapItem;

/**
 * The voice actions fragment.
 */
public class VoiceActionsFragment extends Fragment implements FetchIconsAsyncTask.IconsLoadedListener {

    private static final String TAG = "VoiceActionsFragment";

    /**
     * Built lazily by getOrCreateAdapter and used both by the list and by the async callbacks that
     * refresh it.
     */
    private KeyedAppAdapter adapter;

    private final Collator collator = Collator.getInstance();

    private Handler handler = new Handler();

    /**
     * Acts as a whitelist: only data items whose parsed intent has the same filterHashCode as a
     * key registered here are shown. It is filled once per view creation by
     * registerDefaultActions.
     */
    private SparseArray<KeyedAppAdapter.AppEntry> itemsByIntent = new SparseArray<KeyedAppAdapter.AppEntry>();

    protected ListView listView;

    /**
     * Set in onCreateView and read later on the background thread in loadVoiceActions.
     */
    private DataManager dataClient;

    /**
     * Adds the header to the ListView. The default implementation simply adds
     * an instructions header.
     */
    protected void addListHeader(ListView listView, LayoutInflater inflater) {
        // add instructions header
        listView.addHeaderView(
                inflater.inflate(R.layout.list_header_voice_actions, listView, false /* attachToRoot */),
                null, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the adapter is filled, since the loop below copies these entries. It
        // calls getActivity(), so the fragment must be attached.
        registerDefaultActions();

        View view = inflater.inflate(R.layout.fragment_parallax_list, container, false);

        listView = (ListView) view.findViewById(R.id.list);
        addListHeader(listView, inflater);

        adapter = (KeyedAppAdapter) getOrCreateAdapter();
        // SparseArray keeps keys in ascending order, so this walks the entries from the highest
        // intent hash to the lowest.
        for (int i=itemsByIntent.size()-1; i>=0; i--){
            adapter.addEntry(itemsByIntent.valueAt(i));
        }
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int headerViewsCount = listView.getHeaderViewsCount();
                // List positions count header views, but adapter indexes do not. For example, with
                // one header, a tap at position 1 opens adapter item 0.
                int correctedPosition = position - headerViewsCount;
                openItem(correctedPosition);
            }
        });

        // Obtained here so that it already exists when the background load started in onResume
        // calls getDataItems.
        dataClient = WearableManager.getInstance(getActivity()).getDataManager();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        final SettingsActivity activity = (SettingsActivity) getActivity();
        // doInBackground runs the data query off the main thread, and onPostExecute merges the
        // result on the main thread.
        new AsyncTask<Void, Void, List<DataItem>>() {
            @Override
            protected List<DataItem> doInBackground(Void... params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(List<DataItem> result) {
                applyResults(result);
            }

            protected List<DataItem> loadInBackground(Void... args) {
                return loadVoiceActions();
            }

            protected void applyResults(List<DataItem> dataItems) {
                updateVoiceActions(dataItems);
            }
        }.execute();
        // Runs at once, before the background result arrives; updateVoiceActions and onIconsLoaded
        // refresh the list again later.
        adapter.notifyDataSetChanged();
        // Assumes the host activity's layout contains a tv_title view.
        TextView title = (TextView) activity.findViewById(R.id.tv_title);
        title.setText(R.string.str_settings_voice_command);
    }

    private void openItem(int position) {
    	SettingsActivity activity = (SettingsActivity) getActivity();
        if (activity != null) {
            activity.showVoiceActionDetail((KeyedAppAdapter.AppEntry) adapter.getItem(position));
        }
    }

    protected ListAdapter getOrCreateAdapter() {
        if (adapter == null) {
        	adapter = new KeyedAppAdapter(getActivity(),
                R.layout.voice_action_disambiguation_row,
                R.id.voice_action_cue);
        }

        return adapter;
    }

    /**
     * A data item is used only if its "original_intent" parses and its filter hash matches a
     * registered default. Its app list then replaces that entry's intents list.
     */
    private void addVoiceAction(DataItem dataItem) {
        DataMap config = DataMapItem.fromDataItem(dataItem).getDataMap();
        Intent intent = parseIntent(config);
        if(intent == null){
            return;
        }
        // For example, an item whose URI parses to ACTION_SET_ALARM gives the same filterHashCode
        // as the Intent built in registerDefaultActions, so it finds that entry. Any other action
        // gives null and the item is skipped.
        KeyedAppAdapter.AppEntry entry = itemsByIntent.get(intent.filterHashCode());
        if(entry==null){
            Logger.logInfo(TAG, "Filter out unneccessary items");
            return;
        }

        entry.dataItem = dataItem;
        entry.tag = config.getString("original_intent");

        ArrayList<DataMap> apps = config.getDataMapArrayList("application_list");
        String packageName = config.getString("preferred_component_name");

        // Rebuilt on each call, so a repeated item replaces the previous choices instead of adding
        // to them.
        entry.intents = new ArrayList<Bundle>();

        for (DataMap item : apps) {
            String componentName = item.getString("component_name");
            String applicationLabel = item.getString("application_label");
            Asset applicationIcon = item.getAsset("application_icon");
            Bundle intentDetails = new Bundle();
            intentDetails.putString("component_name", componentName);
            intentDetails.putString("application_name", applicationLabel);
            intentDetails.putParcelable("application_icon", applicationIcon);

            // The app whose component equals "preferred_component_name" becomes the entry's
            // displayed app. If none matches, the entry keeps whatever component, name and icon it
            // already held.
            if(componentName.equals(packageName)){
                entry.componentName = componentName;
                entry.name = applicationLabel;
                entry.iconAsset = applicationIcon;
            }

            entry.intents.add(intentDetails);
        }
        adapter.putEntry(entry);
    }

    /**
     * Returns null when the stored URI string is absent or malformed; addVoiceAction then skips
     * the item.
     */
    private Intent parseIntent(DataMap config) {
        try {
            String original_intent = config.getString("original_intent");
            Intent intent = Intent.parseUri(original_intent,0);
            return intent;
        }catch (URISyntaxException ex){
            Logger.logDebugWithThrowable(TAG, "Error parsing Intent uri.", ex);
        }catch (NullPointerException ex){
            Logger.logDebugWithThrowable(TAG, "Error parsing Intent uri.", ex);
        }
        return null;
    }


    private void updateVoiceActions(List<DataItem> dataItems) {
    	// The background task can finish after the fragment has left its activity; nothing is
    	// touched in that case.
    	if (getActivity() != null) {
            // Resets the adapter and re-adds every default entry, so the list still shows all
            // default actions when the load returned null.
            adapter.clear();

            for (int i = itemsByIntent.size() - 1; i >= 0; i--) {
                adapter.addEntry(itemsByIntent.valueAt(i));
            }
    	    if (dataItems != null) {
    	        for (DataItem dataItem : dataItems) {
                    addVoiceAction(dataItem);
                }
                adapter.notifyDataSetChanged();
    	    }
            // Runs even when no data items arrived, so entries that still need an icon are
            // retried.
            loadMissingIcons();
        }
    }

    private List<DataItem> loadVoiceActions() {
    	SettingsActivity activity = (SettingsActivity) getActivity();
    	if (activity == null) {
    		return null;
    	}

        // Without a peer id no item could pass the authority check in matchesVoiceAction, so the
        // query is skipped.
        if (activity.getPeerId() == null) {
            return null;
        }

        try {
            // Called from doInBackground. Either exception is logged and turned into a null
            // result.
            Iterable<DataItem> dataItems = dataClient.getDataItems();
            List<DataItem> voiceActions = new ArrayList<DataItem>();
            for (DataItem dataItem : dataItems) {
                if (matchesVoiceAction(dataItem)) {
                    voiceActions.add(dataItem);
                }
            }
            return voiceActions;
        } catch (RemoteException e) {
            Logger.logDebugWithThrowable(TAG, "RemoteException error", e);
        } catch (WearableException e) {
            Logger.logDebugWithThrowable(TAG, "WearableException error", e);
        }
        return null;
    }

    private boolean matchesVoiceAction(DataItem dataItem) {
    	SettingsActivity activity = (SettingsActivity) getActivity();
        return dataItem != null
                && dataItem.getUri() != null
                && dataItem.getUri().getAuthority() != null
                && activity != null
                && dataItem.getUri().getAuthority().equals(activity.getPeerId())
                && hasPathSegment(dataItem.getUri(), "voice_action");
    }

    /**
     * Only the first segment counts. For example, "/voice_action/x" matches, but "/x/voice_action"
     * and an empty path do not.
     */
    private boolean hasPathSegment(Uri uri, String segment) {
        List<String> segments = uri.getPathSegments();
        return !segments.isEmpty() && segments.get(0).equals(segment);
    }

    private void loadMissingIcons() {
        ArrayList<FetchIconsAsyncTask.AppItem> entries = new ArrayList<FetchIconsAsyncTask.AppItem>();
        // Collects every adapter entry whose needsIcon() is true. No task is started when the list
        // is empty.
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            if (((KeyedAppAdapter.AppEntry) adapter.getItem(i)).needsIcon()) {
                entries.add(((KeyedAppAdapter.AppEntry) adapter.getItem(i)));
            }
        }
        if (!entries.isEmpty()) {
            FetchIconsAsyncTask fetchIconsAsyncTask = new FetchIconsAsyncTask(getActivity(),
                    entries, this);
            fetchIconsAsyncTask.execute();
        }
    }

    @Override
    public void onIconsLoaded() {
        adapter.notifyDataSetChanged();
    }


    public KeyedAppAdapter.AppEntry findItem(String intent) {
    	return adapter.findEntry(intent);
    }

    /**
     * Each entry gets a label from resources and is keyed by its intent's filterHashCode. The two
     * fitness entries share an action but have different MIME types, so they get distinct keys.
     */
    private void registerDefaultActions() {

        KeyedAppAdapter.AppEntry setAlarm = new KeyedAppAdapter.AppEntry();
        setAlarm.label = getActivity().getString(R.string.str_voice_actions_set_alarm);
        Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
        itemsByIntent.put(intent.filterHashCode(), setAlarm);

        KeyedAppAdapter.AppEntry viewAlarm = new KeyedAppAdapter.AppEntry();
        viewAlarm.label = getActivity().getString(R.string.str_voice_actions_view_alarm);
        intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        itemsByIntent.put(intent.filterHashCode(), viewAlarm);

        KeyedAppAdapter.AppEntry setTimer = new KeyedAppAdapter.AppEntry();
        setTimer.label = getActivity().getString(R.string.str_voice_actions_set_timer);
        intent = new Intent(AlarmClock.ACTION_SET_TIMER);
        itemsByIntent.put(intent.filterHashCode(), setTimer);

        KeyedAppAdapter.AppEntry stopWatch = new KeyedAppAdapter.AppEntry();
        stopWatch.label = getActivity().getString(R.string.str_voice_actions_stop_watch);
        intent = new Intent("com.google.android.wearable.action.STOPWATCH");
        itemsByIntent.put(intent.filterHashCode(), stopWatch);

        KeyedAppAdapter.AppEntry countSteps = new KeyedAppAdapter.AppEntry();
        countSteps.label = getActivity().getString(R.string.str_voice_actions_count_steps);
        intent = new Intent("vnd.google.fitness.VIEW");
        // setTypeAndNormalize stores the type in its normalized form, which affects the filter
        // hash a matching parsed intent must reproduce.
        intent.setTypeAndNormalize("vnd.google.fitness.data_type/com.google.step_count.cumulative");
        itemsByIntent.put(intent.filterHashCode(), countSteps);

        KeyedAppAdapter.AppEntry heartBeat = new KeyedAppAdapter.AppEntry();
        heartBeat.label = getActivity().getString(R.string.str_voice_actions_heart_rate);
        intent = new Intent("vnd.google.fitness.VIEW");
        intent.setTypeAndNormalize("vnd.google.fitness.data_type/com.google.heart_rate.bpm");
        itemsByIntent.put(intent.filterHashCode(), heartBeat);

        KeyedAppAdapter.AppEntry setupCalendar = new KeyedAppAdapter.AppEntry();
        setupCalendar.label = getActivity().getString(R.string.str_voice_actions_set_calendar);
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_CALENDAR);
        itemsByIntent.put(intent.filterHashCode(), setupCalendar);
    }

    /**
     * Looks the entry up by its intent string through the adapter, sets the drawable and redraws
     * the list.
     */
    public void setItemIcon(String intent, Drawable drawable) {
    	Logger.logVerbose("VoiceActionsFragment","updateIcon, " + drawable.hashCode());
        KeyedAppAdapter.AppEntry item = findItem(intent);
        item.icon = drawable;
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the given component on the matching entry and redraws the list.
     */
    public void setItemComponent(String intent, String packageName) {
        KeyedAppAdapter.AppEntry item = findItem(intent);
        item.componentName = packageName;
        adapter.notifyDataSetChanged();
    }
}
