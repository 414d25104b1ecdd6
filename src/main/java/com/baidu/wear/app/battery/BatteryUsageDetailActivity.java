/*
 * Shows the battery-usage detail screen. It reads the time since charge and a parceled list of
 * per-app battery entries from the launching intent, puts the time into a summary line, and hands
 * the list to a BatteryUsageAdapter for the list view. The back arrow and the hardware back key
 * both go through closeActivity, so both leave with the same animation.
 */
package com.baidu.wear.app.battery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.wear.app.R;

import java.util.ArrayList;

public class BatteryUsageDetailActivity extends Activity {
    private View backBar;
    private ListView appListView;
    private TextView summaryText;
    private ArrayList<WearableBatteryEntry> appList;
    private long usedTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_usage_detail_activity);
        Intent intent = getIntent();
        this.usedTime = intent.getLongExtra("used_time", 0);
        // The class loader must be set before the list is read so the extras can unmarshal
        // WearableBatteryEntry objects; a missing used_time extra reads as 0.
        intent.setExtrasClassLoader(WearableBatteryEntry.class.getClassLoader());
        this.appList = intent.getParcelableArrayListExtra("app_list");
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.battery_has_detail_button_text);
        ((ImageView) findViewById(R.id.iv_back_arrow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BatteryUsageDetailActivity.this.closeActivity();
            }
        });
        this.backBar = findViewById(R.id.battery_detail_backbar);
        this.summaryText = (TextView) findViewById(R.id.battery_summary_textview);
        this.appListView = (ListView) findViewById(R.id.battery_usage_app_listview);
        this.summaryText.setText(getString(R.string.battery_since_charged) + TimeFormat.formatDuration(this.usedTime));
        this.appListView.setAdapter(new BatteryUsageAdapter(this, this.appList));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back-key press (key code 4 with action 0, i.e. down) is consumed here; other keys
        // and the key-up go to the default handling.
        if (4 != event.getKeyCode() || event.getAction() != 0) {
            return super.onKeyDown(keyCode, event);
        }
        closeActivity();
        return true;
    }

    private void closeActivity() {
        finish();
        // Called right after finish so that this closing uses these two animations.
        overridePendingTransition(R.anim.battery_alpha_in, R.anim.battery_slide_out_from_top);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
