/*
 * Builds one page of the voice intro pager from an Item passed in the fragment arguments, setting
 * that item's icon and text resources on an inflated layout.
 */
package com.baidu.sapi2.demo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.sapi2.demo.standard.R;

public class VoiceIntroFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle extras) {
        // The arguments must contain the Item under "ITEM". If there are no arguments or no such
        // entry, a NullPointerException is thrown here or when item's fields are read.
        VoiceIntroActivity.IntroFragmentAdapter.Item item = getArguments().getParcelable("ITEM");
        // Inflated with no parent, and the view is returned as the fragment's root.
        View itemContent = View.inflate(getActivity(), R.layout.layout_sapi_voice_pwd_intro_item, null);
        ((ImageView) itemContent.findViewById(R.id.intro_icon)).setImageResource(item.iconRes);
        ((TextView) itemContent.findViewById(R.id.intro_text)).setText(getString(item.textRes));
        return itemContent;
    }

}
