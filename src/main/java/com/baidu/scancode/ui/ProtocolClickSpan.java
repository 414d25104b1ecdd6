package com.baidu.scancode.ui;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.baidu.paysdk.ui.WebViewActivity;
import com.baidu.scancode.ScanCodeUrls;

/**
 * The protocol words at the end of the open screen's text: a tap opens the pay-code rules page.
 */
class ProtocolClickSpan extends ClickableSpan {
    final OpenScanCodeActivity activity;

    ProtocolClickSpan(OpenScanCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(activity.getActivity(), WebViewActivity.class);
        intent.putExtra("jump_url", ScanCodeUrls.getRulesUrl(activity.getActivity()));
        activity.getActivity().startActivity(intent);
    }
}
