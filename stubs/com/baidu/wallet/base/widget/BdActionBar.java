package com.baidu.wallet.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * STAND-IN for the wallet/pay SDK (a payment service, not served): nobody is signed in to the
 * wallet and nothing is paid; only a test's own call to BaiduWallet.setLoggedIn may say otherwise.
 * The title bar: its text is the title, a tap is the back zone.
 */
public class BdActionBar extends TextView {
    public BdActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        setText(title);
    }

    public void setLeftZoneOnClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }
}
