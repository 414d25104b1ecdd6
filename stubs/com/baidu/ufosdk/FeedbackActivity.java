package com.baidu.ufosdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * STAND-IN for the feedback SDK's screen: the feedback service can't be reached here, so it only
 * says so, in the colours the app set.
 */
public class FeedbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("意见反馈服务暂不可用");
        text.setTextColor(a_2.textColor);
        text.setBackgroundColor(a_2.backgroundColor);
        text.setPadding(48, 48, 48, 48);
        setContentView(text);
    }
}
