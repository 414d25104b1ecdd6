/*
 * Shows app entries in a list while also indexing them by a key, which is the data item's URI path
 * or a fallback key. putEntry and the overridden add update only the key map, replacing an entry
 * with the same key unless its component matches. addEntry appends to the displayed list. Removal
 * goes by key and drops the entry from both the map and the list. Rows show the label and the
 * loaded icon, and only entries with intents are enabled.
 */
package com.baidu.wear.app.ui.voiceaction;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.baidu.wear.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.norreria.wear.ows.Asset;
import org.norreria.wear.ows.DataItem;

public class KeyedAppAdapter extends ArrayAdapter {
    public static class AppEntry implements FetchIconsAsyncTask.AppItem {
        public ArrayList<Bundle> intents;
        public String componentName;
        public Drawable icon;
        public String label;
        public String name;
        public String tag;
        public DataItem dataItem;
        public String fallbackKey;
        public Asset iconAsset;

        public int getIntentCount() {
            return (intents != null) ? intents.size() : 0;
        }

        @Override
        public Asset getIcon() {
           return iconAsset;
        }

        @Override
        public String getComponentName() {
           return componentName;
        }

        public String getKey() {
            // An entry with a data item uses that item's URI path, so entries from the same data
            // item share a key.
            return (dataItem != null) ? dataItem.getUri().getPath() : fallbackKey;
        }

        @Override
        public boolean isValid() {
            // An entry with no intents, or with a null list, is invalid. The icon task gives it
            // the no-app icon, and isEnabled disables its row.
            return getIntentCount() > 0;
        }

        @Override
        public boolean needsIcon() {
            return icon == null;
        }

        @Override
        public void setIcon(Drawable newIcon) {
            this.icon = newIcon;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    private Map<String, AppEntry> entriesByKey = new HashMap<String, AppEntry>();

    public KeyedAppAdapter(Context context, int layout, int id) {
        super(context, layout, id);
    }

    public void addEntry(AppEntry item) {
        super.add(item);
    }

    @Override
    public void add(Object item) {
        // Updates only the key map. ArrayAdapter's own add is reached through addEntry.
        putEntry((AppEntry)item);
    }

    @Override
    public void remove(Object item) {
        removeEntry((AppEntry)item);
    }

    public void putEntry(AppEntry item) {
        final String key = item.getKey();
        AppEntry existingItem = entriesByKey.get(key);
        // Example: an existing entry with component a.B under a key is kept when a new a.B entry
        // arrives, but it is replaced when an a.C entry arrives. An existing entry with a null
        // component is always replaced.
        if (existingItem == null
                || existingItem.componentName == null
                || !existingItem.componentName.equals(item.componentName)) {
            if (existingItem != null) {
                // Drops the old entry from both the map and the displayed list before the new
                // entry is mapped.
                removeEntry(existingItem);
            }
            entriesByKey.put(key, item);
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public void clear() {
        super.clear();
        entriesByKey.clear();
    }

    public AppEntry findEntry(String key) {
        return entriesByKey.get(key);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter binds the entry's toString result, which is its label, to the text view
        // chosen in the constructor.
        View v = super.getView(position, convertView, parent);
        final AppEntry entry = (AppEntry)getItem(position);
        ImageView appIcon = (ImageView)v.findViewById(R.id.application_icon);
        appIcon.setImageDrawable(entry.icon);
        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        AppEntry entry = (AppEntry)getItem(position);
        return entry != null && entry.getIntentCount() > 0;
    }

    public void removeEntry(AppEntry item) {
        removeEntryByKey(item.getKey());
    }

    public void removeEntryByKey(String key) {
        final AppEntry entry = entriesByKey.get(key);
        // Only entries found in the map are removed from the list. A list item that has no map
        // entry stays in the list.
        if (entry != null) {
            entriesByKey.remove(key);
            super.remove(entry);
        }
    }
}
