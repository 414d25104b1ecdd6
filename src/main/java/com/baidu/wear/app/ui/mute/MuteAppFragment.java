/*
 * Lets the user choose which apps have their notifications muted. Muted apps appear as list header
 * rows, and all other apps appear as the adapter's body, grouped by the pinyin initial of each
 * label under a pinned section header. onCreateView builds the muted rows from MutedAppsList at
 * once and starts LoadAppsTask, which gathers installed phone apps plus MuteAppManager's entries
 * off the UI thread and then fills the adapter and sets dataLoaded. Flipping a row's switch calls
 * onSwitchChanged, which mutes or unmutes through MutedAppsList, moves the entry between mutedApps
 * and candidateApps, and redraws both parts. Icons come from the package manager or from watch
 * assets decoded in IconLoadTask, and are shared through MuteAppIconCache.
 */
package com.baidu.wear.app.ui.mute;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.baidu.wear.app.R;
import com.baidu.wear.app.mute.MuteAppComparator;
import com.baidu.wear.app.mute.MuteAppEntry;
import com.baidu.wear.app.mute.MuteAppIconCache;
import com.baidu.wear.app.mute.MuteAppManager;
import com.baidu.wear.app.mute.PinnedHeaderListView;
import com.baidu.wear.app.ui.RouterSwitcher;
import com.baidu.wear.common.mobileclient.AssetUtils;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.common.stream.MutedAppsList;
import com.baidu.wear.common.stream.SystemPackages;
import com.baidu.wear.common.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.norreria.wear.ows.Asset;

public class MuteAppFragment extends Fragment implements MutedAppsList.MutedAppsListener {

    private static final String TAG = "MuteApp";

    /**
     * Its header views hold the muted rows and separators, its adapter body holds the unmuted
     * apps, and it draws a pinned header that AppListAdapter configures.
     */
    private PinnedHeaderListView listView;

    private MutedAppsList streamManager;

    /**
     * Entries from MuteAppManager. createAppInfo falls back to them for packages the phone's
     * package manager cannot find, and LoadAppsTask removes each phone app it adds so the
     * remaining ones can be appended without duplicates.
     */
    private ArrayList<MuteAppEntry> allApps = new ArrayList<MuteAppEntry>();
    /**
     * Muted entries shown as header rows. refreshList sorts this list in place, so the index a
     * muted row's switch carries is that entry's index here.
     */
    private ArrayList<MuteAppEntry> mutedApps = new ArrayList<MuteAppEntry>();

    /**
     * Every header view currently added to listView. clearHeaders removes them through it, and its
     * size is the offset between list positions and adapter positions in getHeaderState and
     * configureHeader, so any header added must also be recorded here.
     */
    private ArrayList<View> headerViews = new ArrayList<View>();
    
    private AppListAdapter appAdapter;

    private MuteAppComparator appComparator;

    /**
     * Unmuted entries shown by the adapter. After setApps this is the same list object the adapter
     * holds and sorts, so an adapter position is also an index into it.
     */
    private ArrayList<MuteAppEntry> candidateApps = new ArrayList<MuteAppEntry>();

    private LayoutInflater inflater;

    private Context context;
    
    /**
     * Set when LoadAppsTask delivers a non-null result; until then onMutedAppsChanged does
     * nothing.
     */
    private boolean dataLoaded = false;

    /**
     * Shows the muted rows straight away while the adapter is still empty, then starts
     * LoadAppsTask to fill the unmuted part. The inflater used for every later row is built from
     * the application context.
     */
    @Override
    public View onCreateView(LayoutInflater inflaterIn, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflaterIn.inflate(R.layout.fragment_mute_all_phone_app, container,
                false);

        context = this.getActivity().getApplicationContext();
        inflater = LayoutInflater.from(context);
        streamManager = MutedAppsList.getInstance();
        allApps = MuteAppManager.getInstance().getEntries();
        appComparator = new MuteAppComparator();

        appAdapter = new AppListAdapter(context, candidateApps);

        listView = (PinnedHeaderListView) view.findViewById(R.id.list);
        // This must run after allApps is assigned, because createAppInfo falls back to it for
        // packages not installed on the phone.
        mutedApps = loadMutedApps();
        refreshList(mutedApps);
        listView.setAdapter(appAdapter);
        // The adapter doubles as the scroll listener so the pinned header is reconfigured on every
        // scroll.
        listView.setOnScrollListener(appAdapter);
        listView.setPinnedHeaderView(inflater.inflate(R.layout.mute_app_listview_head, listView,
                false));

        new LoadAppsTask().execute();
        return view;
    }
    
	/**
	 * The fragment hears muted-list changes only between onResume and onPause, when it is
	 * registered as a listener.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getActivity().setTitle(R.string.str_home_list_manage_notification);
		streamManager.addListener(this);
	}

	@Override
	public void onPause() {
        streamManager.removeListener(this);
		super.onPause();
	}

    /**
     * Rebuilds the muted header rows from the current muted set and drops from the unmuted list
     * any entry that is now muted. The work is posted to the UI thread because it touches views.
     */
    @Override
    public void onMutedAppsChanged() {
        this.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
                // Changes arriving before LoadAppsTask finishes are skipped here; loadApps checks
                // the muted set itself while it builds its list.
                if (dataLoaded) {
					mutedApps = loadMutedApps();
					refreshList(mutedApps);

					// opened apps may have changed
					Iterator<MuteAppEntry> i = candidateApps.iterator();
					while (i.hasNext()) {
						MuteAppEntry entry = i.next();
						if (streamManager.getMutedApps().contains(entry.getPackageName())) {
							i.remove();
						}
					}
                    // setApps re-sorts the list and rebuilds the sections, whose start offsets the
                    // removals made stale.
                    appAdapter.setApps(candidateApps);
				}
			}
		});
		
    }

    /**
     * Turns each muted package name into an entry through createAppInfo, skips names known neither
     * to the phone nor to MuteAppManager, and gives each entry its sort keys.
     */
    private ArrayList<MuteAppEntry> loadMutedApps() {
        ArrayList<MuteAppEntry> apps = new ArrayList<MuteAppEntry>();
        Iterator<String> iter = streamManager.getMutedApps().iterator();

        while (iter.hasNext()) {
            MuteAppEntry app = createAppInfo(context, iter.next());
            if (app != null) {
                prepareSortKeys(app);
                apps.add(app);
            }
        }
        return apps;
    }

    /**
     * Rebuilds every header row: the muted-apps separator, then either an empty-state row or one
     * row per muted app in sorted order, then the separator that introduces the unmuted list. A
     * null list gets only the two separators.
     */
    private void refreshList(List<MuteAppEntry> apps) {

        if (apps != null && apps.size() > 1) {
            // Sorting in place keeps this list's indices equal to the row index i given to each
            // SwitchListener below.
            Collections.sort(apps, appComparator);
        }

        clearHeaders();

        addSeparator(R.string.mute_app_close_title);

        if (apps != null && apps.isEmpty()) {
            View head = inflater.inflate(R.layout.mute_app_head_empty, null);
            listView.addHeaderView(head);
            headerViews.add(head);
            
            addSeparator(R.string.mute_app_open_title);

        } else {
            Drawable defaultDrawable = null;
            int i = 0;
            if (apps != null) {
                for (MuteAppEntry entry : apps) {
                    View view = inflater.inflate(R.layout.list_item_mute_app_add, null);
                    TextView titleText = (TextView) view.findViewById(R.id.title);
                    titleText.setText(entry.getLabel());
                    ImageView iconView = (ImageView) view.findViewById(R.id.icon);
                    TextView appFrom = (TextView) view.findViewById(R.id.app_from);
                    final RouterSwitcher switcher = (RouterSwitcher) view.findViewById(R.id.add);
                    // The state number, read back right after it is set, is what SwitchListener
                    // hands to onSwitchChanged, which treats 1 as a mute request and any other
                    // value as an unmute request.
                    switcher.setStateNumber(2);
                    switcher.setOnCheckedChangeListener(new SwitchListener(entry, i, switcher
                            .getStateNumber()));
                    RelativeLayout catalogLayout = (RelativeLayout) view
                            .findViewById(R.id.catalog_layout);
                    // Section labels belong to the adapter rows only, so they are hidden on muted
                    // rows.
                    catalogLayout.setVisibility(View.GONE);

                    // An entry with an icon asset is shown as coming from the watch, and its icon
                    // is taken from the cache or decoded in the background.
                    if (entry.getIcon() != null) {
                        appFrom.setText("来自手表");
                        Drawable cached = MuteAppIconCache.INSTANCE.get(entry.getPackageName());
                        if (cached == null) {
                            new IconLoadTask(iconView, entry.getIcon(), entry.getPackageName())
                                    .execute();
                        } else {
                            iconView.setImageDrawable(cached);
                        }

                    } else {
                        // Other entries are shown as phone apps; on a cache miss, loadAppIcon
                        // fetches the icon and also stores it in the cache.
                        appFrom.setText("来自手机");
                        defaultDrawable = MuteAppIconCache.INSTANCE.get(entry.getPackageName());
                        if (defaultDrawable == null) {
                            Logger.logDebug(TAG, "watchDrawable == null");
                            defaultDrawable = loadAppIcon(entry.getPackageName());
                        }
                        iconView.setImageDrawable(defaultDrawable);
                    }
                    listView.addHeaderView(view);
                    headerViews.add(view);
                    i++;
                }
            }
            
            addSeparator(R.string.mute_app_open_title);
            
        }

    }

    /**
     * Adds a titled separator as a header and records it in headerViews so the next refresh
     * removes it.
     */
    private void addSeparator(int id) {
        View separator = inflater.inflate(R.layout.mute_app_separator_layout, null);
        TextView title = (TextView) separator.findViewById(R.id.mute_app_separator_title);
        title.setText(id);
        listView.addHeaderView(separator);
        headerViews.add(separator);
    }
    
    /**
     * Removing every recorded header lets refreshList start from an empty header area and keeps
     * headerViews.size() equal to the number of headers in the list.
     */
    private void clearHeaders() {
        if (!headerViews.isEmpty()) {
            for (View v : headerViews) {
                listView.removeHeaderView(v);
            }
            headerViews.clear();
        }
    }

    /**
     * Returns the installed phone packages that may be muted. It drops those in
     * SystemPackages.packages, those whose label is just the package name, and those whose
     * application info can't be fetched. It is called from LoadAppsTask's background thread.
     */
    private ArrayList<String> filterInstalledPackages(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_META_DATA);
        ArrayList<String> filteredPackages = new ArrayList<String>(packages.size());

        for (PackageInfo info : packages) {
            String packageName = info.packageName;
            if (SystemPackages.packages.contains(packageName)) {
                Logger.logDebug(TAG, "filtered out '" + packageName + "' because it is unmutable");
                continue;
            }
            try {
                String label = pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
                if (label == null || label.equals(packageName)) {
                    StringBuilder log = new StringBuilder();
                    log.append("filtered out '").append(packageName).append("' because ");
                    if (label.equals(packageName)) {
                        log.append("its label equals its packageName");
                    }
                    Logger.logDebug(TAG, log.toString());
                    continue;
                }
                filteredPackages.add(packageName);
            } catch (NameNotFoundException e) {
                Logger.logDebugWithThrowable(TAG, "filtered out '" + packageName
                        + "' because of an error fetching its name", e);
            }
        }

        return filteredPackages;
    }

    /**
     * Builds an entry from the phone's package manager when the package is installed there.
     * Otherwise the finally block reuses the allApps entry with the same package name. Returns
     * null when the context is null or neither source knows the package.
     */
    protected MuteAppEntry createAppInfo(Context context, String packageName) {
        if (context == null) {
            return null;
        }
        MuteAppEntry entry = null;

        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            entry = new MuteAppEntry(packageName, info.loadLabel(pm).toString(), null);
        } catch (NameNotFoundException e) {
            // not installed on the phone; look it up among the known entries below
        } finally {
            if (entry == null) {
                for (MuteAppEntry app : allApps) {
                    if (packageName.equals(app.getPackageName())) {
                        entry = app;
                        break;
                    }
                }
            }
        }
        return entry;

    }

    /**
     * Stores the uppercase pinyin of the trimmed label and, as sort key, its first letter, or #
     * when that is not A to Z. For a label 时钟 the pinyin becomes SHIZHONG and the key S; for 3D
     * Maps the key is #; an empty label gives empty pinyin and the key #.
     */
    private void prepareSortKeys(MuteAppEntry entry) {
        String name = entry.getLabel().trim();
        String pinyin = toPinyin(name);
        String title = "";

        if (!TextUtils.isEmpty(pinyin)) {
            title = pinyin.substring(0, 1).toUpperCase();
        }

        entry.setPinyin(pinyin.toUpperCase());

        if (title.matches("[A-Z]")) {
            entry.setSortKey(title.toUpperCase());
        } else {
            entry.setSortKey("#");
        }
    }

    /**
     * Replaces each ideograph in U+4E00 to U+9FA5 with its first toneless lowercase pinyin
     * reading, writing ü as v, and copies every other character unchanged, so 时钟2 becomes
     * shizhong2. A character with several readings takes the first one.
     */
    private String toPinyin(String input) {
        char[] charArray = input.toCharArray();
        String pinyinName = "";

        // 设置汉字拼音输出的格式

        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

        format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);

        try {
            for (int i = 0, len = charArray.length; i < len; i++) {
                if (java.lang.Character.toString(charArray[i]).matches("[\\u4E00-\\u9FA5]+")) {

                    String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(charArray[i], format);
                    pinyinName += pinyin[0];

                } else {
                    pinyinName += java.lang.Character.toString(charArray[i]);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e1) {
            // On a format error the pinyin built so far is returned.
            e1.printStackTrace();
        }

        return pinyinName;
    }

    /**
     * Returns the installed app's icon, or the no-app drawable when the package isn't installed,
     * and caches whichever it got under the package name. A missing package therefore gets the
     * placeholder from later cache hits too.
     */
    private Drawable loadAppIcon(String packageName) {
        Drawable defaultDrawable = null;
        PackageManager pm = context.getPackageManager();
        try {
            defaultDrawable = pm.getApplicationIcon(packageName);
        } catch (NameNotFoundException e) {
            defaultDrawable = context.getResources().getDrawable(R.drawable.ic_list_no_app);
        }
        MuteAppIconCache.INSTANCE.put(packageName, defaultDrawable);
        return defaultDrawable;
    }

    /**
     * Binds a switch to its entry, the entry's index in the list its row belongs to, and the
     * switch's state number, and forwards every check change to onSwitchChanged whatever the new
     * checked value is.
     */
    public class SwitchListener implements OnCheckedChangeListener {
        private MuteAppEntry app;

        private int position;

        private int switchStatus;

        public SwitchListener(MuteAppEntry app, int position, int status) {
            this.app = app;
            this.position = position;
            this.switchStatus = status;
        }

        public void onCheckedChanged(CompoundButton view, boolean isCheck) {

            onSwitchChanged(app, position, switchStatus);
        }
    }

    /**
     * Status 1 comes from adapter rows: the package is muted and the entry moves from
     * candidateApps to mutedApps. Any other status comes from muted rows: the package is unmuted,
     * the entry is removed from mutedApps by index, given sort keys and appended to candidateApps.
     * Positions past the end of the list are ignored. Both parts are then redrawn, which re-sorts
     * each list.
     */
    protected void onSwitchChanged(MuteAppEntry app, int position, int status) {
        Logger.logDebug(TAG, "switchStatus: " + status);

        if (status == 1) { // change from open app mode to close app mode
            if (position >= candidateApps.size()) {
                return;
            }
            MutedAppsList.getInstance().mute(app.getPackageName());
            // The adapter's list and candidateApps are the same object after setApps, so reading
            // the item and then removing by the same index moves exactly that entry.
            mutedApps.add(((MuteAppEntry) appAdapter.getItem(position)));
            candidateApps.remove(position);

        } else { // change to open app mode
            if (position >= mutedApps.size()) {
                return;
            }
            MutedAppsList.getInstance().unmute(app.getPackageName());
            mutedApps.remove(position);
            prepareSortKeys(app);
            candidateApps.add(app);
        }
        refreshList(mutedApps);
        appAdapter.setApps(candidateApps);
    }

    /**
     * Supplies the unmuted entries to the list, groups them into sections by pinyin initial, and
     * tells PinnedHeaderListView how to draw its floating header. Positions it receives from the
     * list include the header rows, which it subtracts.
     */
    public class AppListAdapter extends BaseAdapter implements OnScrollListener, SectionIndexer,
            PinnedHeaderListView.PinnedHeaderAdapter {

        private List<MuteAppEntry> apps = null;

        private int lastPinnedPosition = -1;

        private Context context;

        /**
         * Section keys in the order they first appear in the sorted list.
         */
        private List<String> sectionTitles = new ArrayList<String>();

        private Map<String, List<MuteAppEntry>> sectionMap = new HashMap<String, List<MuteAppEntry>>();

        /**
         * Adapter position where each section in sectionTitles begins. The values are ascending,
         * so they can be binary-searched.
         */
        private List<Integer> sectionStarts = new ArrayList<Integer>();

        public AppListAdapter(Context context, List<MuteAppEntry> original) {
            this.context = context;
            this.apps = original;
        }

        /**
         * Sorts the given list in place, then rebuilds the sections, which must come after the
         * sort because their starts are counted in that order.
         */
        public void setApps(List<MuteAppEntry> apps) {
            this.apps = apps;
            Collections.sort(this.apps, appComparator);
            buildSections();
            notifyDataSetChanged();
        }

        public int getCount() {
            return apps.size();
        }

        public Object getItem(int pos) {
            return apps.get(pos);
        }

        public long getItemId(int pos) {
            return pos;
        }

        /**
         * Reuses a recycled row through its ViewHolder, shows the section label only on the first
         * row of its section, and rebinds icon, source text, title and switch listener for the
         * entry at pos.
         */
        public View getView(final int pos, View view, ViewGroup parent) {
            MuteAppEntry entry = apps.get(pos);

            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.list_item_mute_app_add, null);

                holder.titleText = (TextView) view.findViewById(R.id.title);
                holder.catalogText = (TextView) view.findViewById(R.id.catalog);
                holder.appFromText = (TextView) view.findViewById(R.id.app_from);
                holder.iconView = (ImageView) view.findViewById(R.id.icon);

                holder.switcher = (RouterSwitcher) view.findViewById(R.id.add);
                holder.catalogLayout = (RelativeLayout) view.findViewById(R.id.catalog_layout);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Adapter rows use state number 1, which onSwitchChanged treats as a mute request.
            holder.switcher.setStateNumber(1);

            Integer section = getSectionForPosition(pos);

            // Only a section's first row shows its sort key. With starts 0, 3 and 7, the label
            // appears on rows 0, 3 and 7.
            if (pos == getPositionForSection(section)) {
                holder.catalogLayout.setVisibility(View.VISIBLE);
                holder.catalogText.setText(entry.getSortKey());
            } else {
                holder.catalogLayout.setVisibility(View.GONE);
            }

            // Tagging the icon view with the package lets an IconLoadTask started for an earlier
            // entry on this recycled view see that the view has moved on and leave the bitmap
            // alone.
            holder.iconView.setTag(entry.getPackageName());
            if (entry.getIcon() != null) {
                holder.appFromText.setText("来自手表");
                Drawable cached = MuteAppIconCache.INSTANCE.get(entry.getPackageName());
                if (cached == null) {
                    new IconLoadTask(holder.iconView, entry.getIcon(), entry.getPackageName()).execute();
                } else {
                    holder.iconView.setImageDrawable(cached);
                }

            } else {
                holder.appFromText.setText("来自手机");
                // Phone-app icons go through loadAppIcon on every bind, which rewrites their cache
                // entry each time.
                Drawable pkgDrawable = loadAppIcon(entry.getPackageName());
                holder.iconView.setImageDrawable(pkgDrawable);
            }

            holder.switcher
                    .setOnCheckedChangeListener(new SwitchListener(entry, pos, holder.switcher
                            .getStateNumber()));
            holder.titleText.setText(apps.get(pos).getLabel());
            return view;
        }

        final class ViewHolder {
            TextView titleText;

            TextView catalogText;

            TextView appFromText;

            ImageView iconView;

            RouterSwitcher switcher;

            RelativeLayout catalogLayout;

        }

        /**
         * Finds the section with the greatest start not above position. Arrays.binarySearch
         * returns the index on an exact hit, else minus the insertion point minus one, so minus
         * index minus two is the section before the insertion point. With starts 0, 3, 7 and
         * position 5, the search returns -3 and the section is 1. Returns -1 outside 0 to
         * getCount() - 1.
         */
        @Override
        public int getSectionForPosition(int position) {

            if (position < 0 || position >= getCount()) {

                return -1;

            }

            int index = Arrays.binarySearch(sectionStarts.toArray(), position);

            return index >= 0 ? index : -index - 2;

        }

        /**
         * Returns -1 for an index outside sectionTitles, which getHeaderState reads as no next
         * section.
         */
        @Override
        public int getPositionForSection(int section) {
            if (section < 0 || section >= sectionTitles.size()) {
                return -1;

            }
            return (sectionStarts.get(section));
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        /**
         * Passes the first visible position, which counts header rows, to the list so it can
         * redraw the pinned header.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            if (view instanceof PinnedHeaderListView) {
                PinnedHeaderListView listView = (PinnedHeaderListView) view;
                listView.configureHeaderView(firstVisibleItem);
            }
        }

        // 0: header hidden, 1: header visible, 2: header pushed up by the next section
        @Override
        public int getHeaderState(int pos) {
            // pos counts header rows, so subtracting their number gives the adapter position. A
            // position still inside the header area keeps the pinned header hidden.
            int realPos = pos - headerViews.size();
            if (realPos < 0 || (lastPinnedPosition != -1 && lastPinnedPosition == realPos)) {
                return 0;
            }

            lastPinnedPosition = -1;

            int section = getSectionForPosition(realPos);

            // State 2 marks the last row before the next section. With starts 0, 3, 7 and five
            // header views, list position 7 is adapter row 2, the next section starts at 3, and 2
            // is returned. In the last section the next start is -1, so 1 is returned.
            int nextSectionPosition = getPositionForSection(section + 1);

            if (nextSectionPosition != -1 && realPos == nextSectionPosition - 1) {
                return 2;
            }

            return 1;
        }

        @Override
        public void configureHeader(View header, int position, int alpha) {
            // Fills the pinned header with the sort key of the first entry in the section holding
            // this list position, after the header offset is removed. It leaves the header
            // unchanged for header-area positions and unknown sections.
            int realPos = position - headerViews.size();
            if (realPos < 0) {
                return;
            }

            int section = getSectionForPosition(realPos);

            int position1 = getPositionForSection(section);

            if (position1 > -1) {

                String title = apps.get(position1).getSortKey();

                TextView headerText = (TextView) header.findViewById(R.id.list_header_text);

                headerText.setText(title);

            }
        }

        /**
         * Groups entries by the first character of their pinyin, putting every non-letter initial
         * under #, then turns the group sizes into running start offsets: sizes 3, 4 and 2 give
         * starts 0, 3 and 7. The offsets match list positions only if the sorted list keeps each
         * initial's entries together, in the same order in which the sections first appear.
         */
        private void buildSections() {
            sectionTitles.clear();
            sectionMap.clear();
            sectionStarts.clear();
            for (int i = 0; i < apps.size(); i++) {

                String key = "";

                // Empty pinyin, as from an empty label, leaves the key empty, so the entry falls
                // under #.
                if (!TextUtils.isEmpty(apps.get(i).getPinyin())) {
                    key = apps.get(i).getPinyin().substring(0, 1);
                }

                if (key.matches("^[a-z,A-Z].*$")) {

                    if (!sectionTitles.contains(key)) {
                        sectionTitles.add(key);
                        List<MuteAppEntry> list = new ArrayList<MuteAppEntry>();
                        list.add(apps.get(i));
                        sectionMap.put(key, list);
                    } else {
                        sectionMap.get(key).add(apps.get(i));
                    }

                } else {
                    if (!sectionTitles.contains("#")) {
                        sectionTitles.add("#");
                        List<MuteAppEntry> list = new ArrayList<MuteAppEntry>();
                        list.add(apps.get(i));
                        sectionMap.put("#", list);
                    } else {
                        sectionMap.get("#").add(apps.get(i));
                    }
                }
            }

            int start = 0;
            for (int j = 0; j < sectionTitles.size(); j++) {

                sectionStarts.add(start);

                start += sectionMap.get(sectionTitles.get(j)).size();
            }
        }

    }

    /**
     * Builds the unmuted app list off the UI thread and hands it to onAppsLoaded on the UI thread.
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, ArrayList<MuteAppEntry>> {

        @Override
        protected ArrayList<MuteAppEntry> doInBackground(Void... params) {
            return loadApps();
        }

        @Override
        protected void onPostExecute(ArrayList<MuteAppEntry> appInfos) {
            onAppsLoaded(appInfos);
        }

        protected ArrayList<MuteAppEntry> loadApps() {
            // Collects unmuted entries: first every filtered phone package, each one removed from
            // allApps once added, then whatever allApps still holds. Returns null when there is no
            // context.
            if (context == null) {
                return null;
            }

            Iterator<String> iter = filterInstalledPackages(context).iterator();
            MuteAppEntry entry;
            // This builds a separate list on the background thread. onAppsLoaded merges it with
            // the field on the UI thread and passes it to setApps.
            ArrayList<MuteAppEntry> loaded = new ArrayList<MuteAppEntry>();
            while (iter.hasNext()) {
                entry = createAppInfo(context, iter.next());
                if (entry != null && !streamManager.getMutedApps().contains(entry.getPackageName())) {
                    prepareSortKeys(entry);
                    loaded.add(entry);
                    // Removing the entry here stops the loop below from adding the same package a
                    // second time from allApps.
                    removeFromAllApps(entry);
                }
            }

            // add remaining apps
            for (int i = 0; i < allApps.size(); i++) {
                // Entries still left in allApps were not added from the phone list, for instance
                // packages not installed on the phone.
                if (allApps.get(i) != null && !streamManager.getMutedApps().contains(allApps.get(i).getPackageName())) {
                    prepareSortKeys(allApps.get(i));
                    loaded.add(allApps.get(i));
                }
            }

            return loaded;
        }
        
        /**
         * Keeps any entry already in candidateApps that the loaded list lacks, matched by package
         * name, so apps unmuted before loading finished are kept. The merged list then replaces
         * candidateApps and becomes the adapter's list. A null result changes nothing and leaves
         * dataLoaded false.
         */
        protected void onAppsLoaded(ArrayList<MuteAppEntry> apps) {
            if (apps != null) {
                dataLoaded = true;
                for (MuteAppEntry app : candidateApps) {
                    boolean found = false;
                    for (MuteAppEntry a : apps) {
                        if (a.getPackageName().equals(app.getPackageName())) {
                            found = true;
                        }
                    }
                    if (!found) {
                        apps.add(app);
                    }
                }
                candidateApps = apps;
                refreshList(mutedApps);
                appAdapter.setApps(apps);
            }
        }
        
        /**
         * Removes from allApps every entry that has this entry's package name.
         */
        private void removeFromAllApps(MuteAppEntry app) {
            Iterator<MuteAppEntry> i = allApps.iterator();
            while(i.hasNext()) {
                String packageName = app.getPackageName();
                if (packageName.equals(i.next().getPackageName())) {
                    i.remove();
                }
            }
        }
    }

    /**
     * Decodes a watch-supplied icon asset in the background, sets it on the row only if the row
     * still shows the same package, and caches it in both cases.
     */
    private class IconLoadTask extends AsyncTask<Void, Void, Bitmap> {

        private ImageView iconView;
        private Asset asset;
        private String packageName;

        public IconLoadTask(ImageView iconView, Asset asset, String packageName) {
            this.asset = asset;
            this.iconView = iconView;
            this.packageName = packageName;
            // Tagging here claims the view for this package until a later bind retags it.
            iconView.setTag(packageName);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return loadIcon();
        }

        @Override
        protected void onPostExecute(Bitmap icon) {
            setIcon(icon);
        }

        protected Bitmap loadIcon() {
            if (context == null) {
                return null;
            }
            return AssetUtils.bitmapFromAsset(WearableManager.getInstance(context).getCache(),
                    asset);
        }

        protected void setIcon(Bitmap bmp) {
            // A failed decode caches nothing, so the next bind of that entry starts another task.
            if (bmp == null) {
                return;
            }
            if (packageName.equals(iconView.getTag())) {
                iconView.setImageBitmap(bmp);
            }
            BitmapDrawable bmpDrawable = new BitmapDrawable(bmp);

            MuteAppIconCache.INSTANCE.put(packageName, bmpDrawable);
        }
    }
}
