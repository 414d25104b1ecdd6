/*
 * Shows the welcome screen with a single next arrow. Tapping the arrow opens
 * BlueToothManagementActivity and then stores false through GlobalSettings.setFirstRun.
 */
package com.baidu.wear.app.ui.home;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.wear.app.BlueToothManagementActivity;
import com.baidu.wear.app.GlobalSettings;
import com.baidu.wear.app.R;
import com.baidu.wear.app.StatusActivity;

public class WelcomeFragment extends Fragment {

    private ImageView welcomeNextIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_welcome, container, false);
        welcomeNextIcon = (ImageView) layout.findViewById(R.id.iv_welcom_next);
        welcomeNextIcon.setOnClickListener(nextClickListener);
        return layout;
    }

    /**
     * Only iv_welcom_next has this listener attached; other ids fall through and are ignored.
     */
    private View.OnClickListener nextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.iv_welcom_next:
                    ((StatusActivity)getActivity()).startActivity(
                        new Intent(getActivity(), BlueToothManagementActivity.class));
                    GlobalSettings.setFirstRun(getActivity(), false);
                    break;
                default:
                    break;
            }

        }
    };

}
