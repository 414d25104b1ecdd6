/*
 * Shows a dialog that lists candidate apps for an action and reports the user's pick to the host
 * activity. newInstance packs the id, title, app bundles, preferred component and intent URI into
 * the fragment arguments. onCreateDialog reads them back, wraps each bundle in an entry, binds the
 * entries to the list and starts a background icon fetch. When the icons arrive, onIconsLoaded
 * redraws the list. A tap hands the chosen entry's bundle and icon to the activity and dismisses
 * the dialog.
 */
package com.baidu.wear.app.ui.voiceaction;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.wear.app.R;

import java.util.ArrayList;

import org.norreria.wear.ows.Asset;

public class ChooseAppDialog extends DialogFragment implements AdapterView.OnItemClickListener,
                                                               FetchIconsAsyncTask.IconsLoadedListener {

    /**
     * The host activity must implement this interface, because onItemClick casts the activity to
     * this type without checking.
     */
    public static interface OnAppChosenListener {
        void onAppChosen(String uniqueId,
                         Bundle appItem,
                         Drawable icon);
    }

    /**
     * Binds each entry's name and icon into the list item layout. The icon view stays empty while
     * an entry's icon is still null.
     */
    private static class ChooseAppListAdapter extends ArrayAdapter<DialogAppEntry> {
        private String preferredComponent;

        public ChooseAppListAdapter(
                Context context,
                DialogAppEntry[] objects,
                String preferredComponent) {
            super(context, 0, objects);
            this.preferredComponent = preferredComponent;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when the list supplies no recycled row, so rows are reused while
            // scrolling.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.choose_app_list_item, parent, false);
            }
            final DialogAppEntry entry = (DialogAppEntry)getItem(position);
            TextView title = (TextView)convertView.findViewById(R.id.application_name);
            title.setText(entry.getApplicationName());
            ImageView icon = (ImageView)convertView.findViewById(R.id.application_icon);
            icon.setImageDrawable(entry.icon);
            return convertView;
        }
    }

    /**
     * Reads its name, component and icon asset from the app bundle. It also holds the loaded
     * drawable, which FetchIconsAsyncTask sets through setIcon.
     */
    private class DialogAppEntry implements FetchIconsAsyncTask.AppItem {
        public final Bundle bundle;
        public Drawable icon;

        public DialogAppEntry(Bundle aBundle) {
            this.bundle = aBundle;
        }

        @Override
        public Asset getIcon() {
            return bundle.getParcelable("application_icon");
        }

        @Override
        public String getComponentName() {
           return bundle.getString("component_name");
        }

        public String getApplicationName() {
            return bundle.getString("application_name");
        }

        @Override
        public boolean isValid() {
           // Every entry counts as valid, so the icon task never gives these entries the no-app
           // icon. An entry with a null component name, or one under the app's own package, still
           // gets the default icon.
           return true;
        }

        @Override
        public boolean needsIcon() {
           // Stays true until the icon task sets a drawable, so loadIcons skips entries that
           // already have one.
           return this.icon == null;
        }

        @Override
        public void setIcon(Drawable icon) {
           this.icon = icon;

        }
    }

    private String intentUri;
    private ChooseAppListAdapter adapter;

    /**
     * Needs the app_list key in the arguments. The array keeps the order of the bundles, and that
     * is the order the list shows.
     */
    private DialogAppEntry[] getAppItems(Bundle bundle) {
        ArrayList<Bundle> bundleArray = bundle.getParcelableArrayList("app_list");
        DialogAppEntry[] items = new DialogAppEntry[bundleArray.size()];
        final int size = bundleArray.size();
        for (int i = 0; i < size; i++) {
            items[i] = new DialogAppEntry(bundleArray.get(i));
        }
        return items;
    }

    private void loadIcons() {
        ArrayList<FetchIconsAsyncTask.AppItem> items = new ArrayList<FetchIconsAsyncTask.AppItem>();
        int count = this.adapter.getCount();
        for (int i = 0; i < count; i++) {
            if (adapter.getItem(i).needsIcon()) {
               items.add(adapter.getItem(i));
            }
        }
        // No task is started when every entry already has an icon, and none is started for an
        // empty list.
        if (!items.isEmpty()) {
            // The task fills in the icons on a background thread and then calls onIconsLoaded back
            // on the main thread.
            new FetchIconsAsyncTask(getActivity(), items, this).execute();
        }
    };

    /**
     * Keeps all inputs in the fragment arguments so that onCreateDialog can rebuild the list when
     * the fragment is recreated.
     */
    public static ChooseAppDialog newInstance(
            String uniqueId,
            String title,
            ArrayList<Bundle> items,
            String preferredComponent,
            String intentUri) {
        ChooseAppDialog dialog = new ChooseAppDialog();
        Bundle args = new Bundle();
        args.putString("unique_id", uniqueId);
        args.putString("action_title", title);
        args.putParcelableArrayList("app_list", items);
        args.putString("preferred_component_name", preferredComponent);
        args.putString("intent_uri", intentUri);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        View contentView = activity.getLayoutInflater().inflate(R.layout.choose_app_dialog_list, null);

        this.intentUri = getArguments().getString("intent_uri");
        adapter = new ChooseAppListAdapter(activity,
                this.getAppItems(getArguments()),
                getArguments().getString("preferred_component_name"));

        ListView lv = (ListView)contentView.findViewById(R.id.app_list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(STYLE_NO_TITLE);
        dialog.setContentView(contentView);
        TextView title = (TextView)contentView.findViewById(R.id.choose_app_title);
        title.setText(getArguments().getString("action_title"));

        // Runs after the adapter exists, since loadIcons reads the adapter's entries and
        // onIconsLoaded refreshes it.
        loadIcons();

        return dialog;
    }

    @Override
    public void onIconsLoaded() {
        // Redraws the rows so that icons set on the entries in the background become visible.
        this.adapter.notifyDataSetChanged();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Activity activity = getActivity();
        // Skips the callback when the fragment is detached, but the dialog is still dismissed.
        if (activity != null) {
            final DialogAppEntry entry = adapter.getItem(position);
            ((OnAppChosenListener)activity)
                .onAppChosen(getArguments().getString("unique_id"),
                             entry.bundle,
                            entry.icon);
        }
        dismiss();
    }
}
