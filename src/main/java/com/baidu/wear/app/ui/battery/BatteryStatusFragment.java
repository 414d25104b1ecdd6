/*
 * Shows a watch's battery status: it asks a BatteryStore, bound to the node id from its arguments,
 * for battery data and switches between loading, status and error panels as the store reports
 * back. The store is created in onCreate, registered in onResume and unregistered in onPause.
 * onResume asks the store to refresh with true until a data item has been received, and with false
 * after that. StatsLoadTask parses the received DataItem off the main thread into the stats map
 * and a merged, sorted list of per-app entries, then hands them back to the fragment. The fragment
 * fills the status view and enables the button that opens the usage detail activity with those
 * entries. The load_complete flag survives recreation through the saved state.
 */
package com.baidu.wear.app.ui.battery;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.wear.app.R;
import com.baidu.wear.app.WearApplication;
import com.baidu.wear.app.battery.BatteryStore;
import com.baidu.wear.app.battery.BatteryUsageDetailActivity;
import com.baidu.wear.app.battery.WearableBatteryEntry;
import com.baidu.wear.app.battery.WearableHistoryItem;
import com.baidu.wear.common.mobileclient.AssetLoader;
import com.baidu.wear.common.mobileclient.AssetUtils;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.common.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.norreria.wear.ows.Asset;
import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.DataMapItem;

public class BatteryStatusFragment extends Fragment implements BatteryStore.Listener {
    private String nodeId;
    private BatteryStatusView statusView;

    private View detailBar;
    private Button detailButton;
    private TextView detailTips;

    private View progressView;
    private View errorView;
    private BatteryStore dataManager;
    private boolean loadComplete;
    private ArrayList<WearableBatteryEntry> entries;
    private long usedTime;
    /**
     * Asks the store for new battery data; StatsLoadTask calls this when a received item has no
     * stats_info map.
     */
    private void refreshData() {
        Logger.logDebug("BatteryStatusFragment", "refresh");
        dataManager.requestBattery();
    }

    // 1: loading, 2: show status, 3: error
    private void setViewState(int state) {
        // All three panels are hidden first, so exactly one is visible afterwards for states 1 to
        // 3 and none for any other value. The detail bar is shown only with the status panel, and
        // an unknown state leaves it as it was.
        statusView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        switch (state) {
            case 1: 
                detailBar.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                break;
                
            case 2: 
                detailBar.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.VISIBLE);
                break;
            case 3:
                detailBar.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                break;
            default:
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onDataReceived(DataItem item) {
        // A null item is handled like a failed request. Otherwise loadComplete is set before
        // parsing, so a later onResume calls refresh(false) even if parsing then fails.
        if (item == null) {
            setViewState(3);
        } else {
            Logger.logDebug("BatteryStatusFragment", "onBatteryDataItem Uri:" + item.getUri().toString());
            loadComplete = true;
            // Parsing runs in StatsLoadTask on a background thread, and the task holds this
            // fragment only weakly.
            new StatsLoadTask(this).execute(item);
        }
    }

    @Override
    public void onRequestStarted() {
        setViewState(1);
    }
    
    /**
     * Copies the entries into the fragment's own list, the one openDetailActivity later passes on.
     * An empty list shows the no-detail tips in a lighter grey and disables the detail button so
     * it cannot be tapped.
     */
    public void updateEntries(long usedTime, ArrayList<WearableBatteryEntry> entries) {
        this.usedTime = usedTime;
        this.entries.clear();
        this.entries.addAll(entries);
        if (this.entries.size() > 0) {
            detailTips.setTextColor(Color.parseColor("#ff666666"));
            detailTips.setText(R.string.battery_has_detail_tips);
            detailButton.setEnabled(true);
            detailButton.setText(R.string.battery_has_detail_button_text);
        } else {
            detailTips.setTextColor(Color.parseColor("#ff999999"));
            detailTips.setText(R.string.battery_no_detail_tips);
            detailButton.setEnabled(false);
            detailButton.setText(R.string.battery_no_detail_button_text);
        }
        detailTips.invalidate();
    }
    
    protected void openDetailActivity() {
        // usedTime is the time_since_charged value and goes out as used_time, and the entries go
        // out as app_list, which needs the entries to be Parcelable. The transition call comes
        // after startActivity so it replaces that start's default animation.
        Intent intent = new Intent(getActivity(), BatteryUsageDetailActivity.class);
        intent.putExtra("used_time", usedTime);
        intent.putParcelableArrayListExtra("app_list", entries);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.battery_slide_in_from_bottom, R.anim.battery_alpha_in);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment needs arguments containing EXTRA_NODE_ID, because getArguments() is
        // dereferenced here.
        nodeId = getArguments().getString("EXTRA_NODE_ID");
        // The store gets the application context rather than the activity, and this fragment is
        // its listener.
        dataManager = new BatteryStore(getActivity().getApplicationContext(), nodeId, this);
        dataManager.restoreState(savedInstanceState);
        // The list is created once here; updateEntries only clears and refills it, and the detail
        // intent passes this same instance.
        entries = new ArrayList<WearableBatteryEntry>();
        if (savedInstanceState != null) {
            // Restores whether data was already received, which picks the refresh flag in
            // onResume.
            loadComplete = savedInstanceState.getBoolean("load_complete");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.battery_status_fragment, container, false);
        statusView = (BatteryStatusView) root.findViewById(R.id.battery_status_view);
        progressView = root.findViewById(R.id.progress);
        errorView = root.findViewById(R.id.error);
        detailBar = root.findViewById(R.id.battery_detail_bar);
        detailButton = (Button) root.findViewById(R.id.battery_detail_button);
        detailTips = (TextView) root.findViewById(R.id.battery_detail_tips);
        TextView mTextTitle = (TextView) root.findViewById(R.id.tv_title);
        mTextTitle.setText(R.string.str_home_list_watch_power);
        detailButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                openDetailActivity();
            }
        });
        // The fragment starts in the loading state until the store reports data or a failure.
        setViewState(1);
        return root;
    }

    @Override
    public void onRequestFailed() {
        setViewState(3);
    }
    
    @Override
    public void onPause() {
        // Unregistering here and re-registering in onResume limits the store's listening to while
        // the fragment is resumed.
        dataManager.unregister();
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        dataManager.registerIfNeeded();
        // Once data has arrived the store is asked for refresh(false), and before that for
        // refresh(true); the store decides what the flag changes.
        if (loadComplete) {
            Logger.logDebug("BatteryStatusFragment", "no refresh data");
            dataManager.refresh(false);
        } else {
            Logger.logDebug("BatteryStatusFragment", "refresh data");
            dataManager.refresh(true);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both the store's state and load_complete are saved, and onCreate restores them.
        dataManager.saveState(outState);
        outState.putBoolean("load_complete", loadComplete);
    }
    
    /**
     * Takes one DataItem. Its fields are written in doInBackground and read in applyResult, which
     * AsyncTask runs on the main thread after the background work finishes.
     */
    private static class StatsLoadTask extends AsyncTask<DataItem, Void, Boolean> {
        private DataMap statsInfo;
        private ArrayList<WearableBatteryEntry> entries;
        private ArrayList<WearableHistoryItem> historyItems;
        /**
         * Separates a missing stats_info map, which triggers a new request, from a failed asset
         * read, which ends with nothing applied.
         */
        private boolean missingStats;
        /**
         * If the fragment has been collected by the time the task finishes, applyResult does
         * nothing.
         */
        private WeakReference<BatteryStatusFragment> fragmentRef;

        public StatsLoadTask(BatteryStatusFragment fragment) {
            fragmentRef = new WeakReference<BatteryStatusFragment>(fragment);
        }

        @Override
        protected Boolean doInBackground(DataItem... params) {
            return loadBatteryData(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            applyResult(result);
        }
        
        protected Boolean loadBatteryData(final DataItem... dataItem) {
            // Only the first DataItem passed to execute is read.
            missingStats = false;
            final DataMap dataMap = DataMapItem
                    .fromDataItem(dataItem[0]).getDataMap();
            DataMap statsInfo = (DataMap) dataMap.get("stats_info");
            if (statsInfo == null) {
                missingStats = true;
                return false;
            }
            this.statsInfo = statsInfo;
            // 读取耗电统计
            entries = new ArrayList<WearableBatteryEntry>();
            HashMap<String, WearableBatteryEntry> entryMap =  new HashMap<String, WearableBatteryEntry>();
            ArrayList<DataMap> rawEntries = (ArrayList<DataMap>) dataMap.get("sippers");
            AssetLoader cache = WearableManager.getInstance(WearApplication.getInstance().getApplicationContext()).getCache();
            // Sippers sharing the same key are merged: the first entry is kept, and each later
            // duplicate's stats are folded into it through updateStats. For example, two sippers
            // with equal name and package produce one entry.
            for (DataMap item : rawEntries) {
                WearableBatteryEntry wearableBatteryEntry = WearableBatteryEntry.fromDataMap(cache, item);
                // The key is the name followed directly by the package, with no separator between
                // them.
                String key = wearableBatteryEntry.name + wearableBatteryEntry.packageName;
                Logger.logDebug("BatteryStatusFragment", "map key = " + key + ", app = " + wearableBatteryEntry.name + ", package = " + wearableBatteryEntry.packageName + ", precent total = " + wearableBatteryEntry.stats.batteryPercentageTotal + ", precent max = " + wearableBatteryEntry.stats.batteryPercentageMax);
                if (entryMap.containsKey(key)) {
                    WearableBatteryEntry find = entryMap.get(key);
                    find.updateStats(wearableBatteryEntry.stats);
                    entryMap.put(key, find);
                } else {
                    entryMap.put(key, wearableBatteryEntry);
                }
            }
            entries.addAll(entryMap.values());
            // The order comes from WearableBatteryEntry's own compareTo.
            Collections.sort(entries);
            // 读取历史记录
            Asset asset = dataMap.getAsset("asset_map");
            // History is optional: without asset_map the method still returns true and
            // historyItems stays null. An unreadable asset returns false with missingStats false.
            if (asset != null) {
                final DataMap assetMap = AssetUtils.readAssetBytes(cache, asset);
                if (assetMap == null) {
                    return false;
                }
                ArrayList<DataMap> historyItems = assetMap.getDataMapArrayList("history");
                this.historyItems = new ArrayList<WearableHistoryItem>();
                for (DataMap item : historyItems) {
                    this.historyItems.add(WearableHistoryItem.fromDataMap(item));
                }
            }
            return true;
        }

        protected void applyResult(final Boolean result) {
            BatteryStatusFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // On false, only a missing stats map leads to a new request. On true, the stats
                // fill the status view, the status panel is shown, and the entries are applied
                // with time_since_charged as the used time.
                if (result == false) {
                    if (missingStats) {
                        fragment.refreshData();
                    }
                } else {
                    fragment.statusView.setStatusDetail(statsInfo);
                    fragment.setViewState(2);
                    fragment.updateEntries(statsInfo.getLong("time_since_charged"), entries);
                }
            }
        }
    }
}
