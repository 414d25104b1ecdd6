/*
 * Shows the store grid and opens an app's detail page when a cell is tapped. onCreateView finds
 * the grid, and onActivityCreated then builds the adapter on the application context. Each tap
 * passes a one-second repeat guard before AppStoreHelper.openDetail runs.
 */
package com.baidu.wear.app.appstore;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.baidu.wear.app.R;

public class AppStoreFragment extends Fragment {

    private GridView gridView;
    private AppGridAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.appstore_second_fragment, container, false);
        gridView = (GridView) view.findViewById(R.id.grid);
        gridView.setFocusable(false);
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With the application context, the adapter and its fetch callback hold no reference to
        // the activity.
        adapter = new AppGridAdapter(getActivity().getApplicationContext());
        gridView.setAdapter(adapter);
        
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppInfo info = adapter.getAppInfo(position);
                // Placeholder cells have no package name, so taps on them do nothing.
                if (info != null && info.getPackageName() != null) {
                    if (!isDoubleClick()) {
                        AppStoreHelper.openDetail(getActivity(), info.getPackageName(),
                            info.getUrl());
                    }
                }
            }
        });
    }
    
    private long lastClickTime = 0;
    
    //适当阻止二次点击
    public boolean isDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A tap within 1000 ms of the last accepted one counts as a repeat and does not move the
        // clock; e.g. after an accepted tap at t, taps at t+600 and t+1200 give true, then false.
        // A negative gap, as after the clock moves back, is accepted.
        if (0 <= timeD && timeD <= 1000) {
            return true;
        } else {
            lastClickTime = time;
            return false;
        }
    }
}
