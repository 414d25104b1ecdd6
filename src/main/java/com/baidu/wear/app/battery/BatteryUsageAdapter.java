/*
 * Shows one list row per WearableBatteryEntry, with an icon, a name and the entry's total battery
 * percentage shown both as a bar and as text. The list is held by reference, not copied, so
 * changes to it appear once the adapter is refreshed. Rows are recycled through a ViewHolder kept
 * in each view's tag, so child lookups happen once per inflated row.
 */
package com.baidu.wear.app.battery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.wear.app.R;

import java.util.ArrayList;

public class BatteryUsageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<WearableBatteryEntry> entries;
    private Drawable defaultIcon;
    private String unknownAppName;

    @Override public Object getItem(int position) {
        return getEntry(position);
    }

    BatteryUsageAdapter(Context context, ArrayList<WearableBatteryEntry> entries) {
        super();
        this.entries = entries;
        inflater = LayoutInflater.from(context);
        defaultIcon = context.getResources().getDrawable(R.drawable.battery_item_icon_default);
        unknownAppName = context.getResources().getString(R.string.battery_unknown_app);
    }

    @Override public int getCount() {
        return entries.size();
    }

    public WearableBatteryEntry getEntry(int pos) {
        return entries.get(pos);
    }

    /**
     * The position doubles as the id, so ids are not stable when the list changes.
     */
    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        ViewHolder holder = null;

        if (convertView == null) {
            // Inflated with a null parent, so layout parameters set on the row's root in the
            // layout file are not applied.
            view = inflater.inflate(R.layout.battery_usage_listitem, null);

            holder = new ViewHolder(view);

            view.setTag(holder);

        } else {
            view = convertView;

            // A recycled view carries a ViewHolder because rows are only created in the branch
            // above.
            holder = (ViewHolder) view.getTag();

        }

        WearableBatteryEntry item = entries.get(position);

        if (item.icon != null) {
            holder.iconView.setImageBitmap(item.icon);
        } else {
            holder.iconView.setImageDrawable(defaultIcon);
        }

        // The name falls back from the entry's name to its package name and then to the
        // unknown-app string, skipping values that are null or empty.
        String appName = unknownAppName;
        if (!TextUtils.isEmpty(item.name)) {
            appName = item.name;
        } else if (!TextUtils.isEmpty(item.packageName)) {
            appName = item.packageName;
        }

        holder.nameView.setText(appName);

        // The cast truncates, so 12.7 sets the bar to 12 while the text shows "12.7%";
        // String.format uses the default locale's decimal separator.
        holder.progressBar.setProgress((int) item.stats.batteryPercentageTotal);
        holder.percentView.setText(String.format("%1$.1f%%", item.stats.batteryPercentageTotal));

        return view;
    }

    /**
     * Caches the four child views of one row so getView does not search for them on every bind.
     */
    private static class ViewHolder {

        ViewHolder(View view) {
            iconView = (ImageView) view.findViewById(R.id.appIcon);
            nameView = (TextView) view.findViewById(R.id.appName);
            progressBar = (ProgressBar) view.findViewById(R.id.usage_progress);
            percentView = (TextView) view.findViewById(R.id.usage_percent);
        }

        ImageView iconView;
        TextView nameView;
        ProgressBar progressBar;
        TextView percentView;
    }

}
