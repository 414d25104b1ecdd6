/*
 * Backs a grid of store apps. It shows the locally stored entries at once and replaces them with a
 * server list when that arrives. The constructor reads the LitePal table, pads it to eight rows,
 * then starts a fetch through AppStoreHelper. On success the first eight results replace the
 * stored table, the list is read back from it, and the grid is told to redraw. getView fills
 * recycled cells from appList, loading icons with Glide or from a bitmap.
 */
package com.baidu.wear.app.appstore;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.wear.api.AppListCallback;
import com.baidu.wear.app.R;
import com.baidu.wear.common.util.Logger;
import com.bumptech.glide.Glide;

import java.util.List;

import org.litepal.crud.DataSupport;

public class AppGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Set in the constructor and swapped for a fresh database read after a successful fetch;
     * getCount and getView read it on every grid pass.
     */
    private List<AppInfo> appList;

    @Override
    public Object getItem(int position) {
        return getAppInfo(position);
    }

    public AppGridAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        // load cache apps from sqlite db
        appList = loadCachedApps();

        // The cached list is assigned first, so the grid has cells before the network answers; the
        // fetch reply later replaces appList and triggers a redraw.
        loadAppsFromNet();
    }

    @Override
    public int getCount() {
        return appList == null ? 0 : appList.size();
    }

    public AppInfo getAppInfo(int position) {
        // Returns null for any position at or past the list size, or when there is no list, so
        // click handlers can test for null; e.g. with 8 rows, position 8 gives null.
        return appList != null && (appList == null || appList.size() > position) ? appList
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.appstore_second_gridview_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.img);
            holder.title = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AppInfo info = appList.get(position);

        // Placeholder rows from loadCachedApps have a null sname, so they take the bitmap branch;
        // with no bitmap, the reused cell's icon is left as it was.
        if (info.getSname() != null) {
            Glide.with(context).load(appList.get(position).getIconSourceUrl())
            .centerCrop().crossFade().into(holder.icon);
        } else {
            Bitmap bmp = info.getIconSourceBitmap();
            if (bmp != null) {
                holder.icon.setImageBitmap(bmp);
            }
        }

        String title = info.getSname();
        // A null title likewise leaves whatever text the reused cell already showed.
        if (title != null) {
            holder.title.setText(title);
        }

        return convertView;
    }

    private void loadAppsFromNet() {
        AppStoreHelper.fetchAppInfos(context, new AppListCallback() {

            @Override
            public void onSuccess(List<AppInfo> apps) {
                Logger.logDebug("SecondAppStoreAdapter", "getAppInfo from net success");
                if (apps != null) {
                    // Only the first eight apps are stored, matching the eight slots that
                    // loadCachedApps pads to; e.g. 12 apps store 8, and 5 apps store all 5.
                    if (apps.size() >= 8) {
                        saveApps(apps.subList(0, 8));
                    } else {
                        saveApps(apps);
                    }
                    // Reading back from the table means the grid shows exactly what was persisted;
                    // this read is not padded, so 5 stored apps give 5 cells.
                    appList = loadSavedApps();
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.logDebug("SecondAppStoreAdapter", error.toString());
            }

        });
    }

    private List<AppInfo> loadCachedApps() {
        List<AppInfo> cachedApps = loadSavedApps();
        // Pads with blank AppInfo objects up to eight, so the grid shows eight cells before the
        // reply; e.g. 3 stored rows gain 5 blanks, which are never saved.
        if (cachedApps.size() < 8) {
            for (int i = cachedApps.size(); i < 8; i++) {
                cachedApps.add(new AppInfo());
            }
        }

        return cachedApps;
    }

    public void saveApps(List<AppInfo> apps) {
        // A null or empty list changes nothing, so an empty server reply keeps the stored apps;
        // deleting first leaves the table holding only the newest batch.
        if (apps != null && apps.size() > 0) {
            DataSupport.deleteAll(AppInfo.class);
            DataSupport.saveAll(apps);
        }
    }

    public List<AppInfo> loadSavedApps() {
        List<AppInfo> allInfos = DataSupport.findAll(AppInfo.class);
        return allInfos;
    }

    private class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
