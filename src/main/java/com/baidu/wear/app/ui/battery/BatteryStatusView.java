/*
 * Displays one battery stats map in a compound layout: the constructor inflates
 * battery_status_view into this LinearLayout and binds its children, then setStatusDetail fills
 * them. The wave chart's level follows battery_level, and its fill colour changes for a low
 * discharging battery. Texts and label visibility depend on whether the status is full, charging
 * or anything else, which is shown as discharging. A level at most 5 above low_battery_level
 * switches on warning styling.
 */
package com.baidu.wear.app.ui.battery;

import android.content.Context;
import android.graphics.Color;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.wear.app.R;
import com.baidu.wear.app.battery.TimeFormat;

import org.norreria.wear.ows.DataMap;

public class BatteryStatusView extends LinearLayout {

    private BatteryHistoryWaveView historyChart;
    private TextView percentText;
    private TextView batteryLabel;
    private TextView statusText;
    private TextView usedTimeView;
    private TextView remainedTimeView;

    public BatteryStatusView(Context context) {
        this(context, null);
    }

    public BatteryStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BatteryStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, the layout's views become children of this view, and the lookups
        // in onFinishInflate search among them.
        inflater.inflate(R.layout.battery_status_view, this, true);
        // Called right after inflating so the child fields are set before any setStatusDetail
        // call.
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate() {
        // Each id must exist in battery_status_view with the cast type.
        usedTimeView = (TextView) findViewById(R.id.used_time);
        historyChart = (BatteryHistoryWaveView) findViewById(R.id.battery_history_chart);
        percentText = (TextView) findViewById(R.id.percent_text);
        batteryLabel = (TextView) findViewById(R.id.battery_label);
        remainedTimeView = (TextView) findViewById(R.id.remained_time);
        statusText = (TextView) findViewById(R.id.battery_status);
    }

    public void setStatusDetail(DataMap statsInfo) {
        // A null map leaves every child view unchanged.
        if (statsInfo != null) {
            Log.e("BatteryStatusView", statsInfo.toString());
            int status = statsInfo.getInt("status");
            long timeSinceCharged = statsInfo.getLong("time_since_charged");
            int lowBatteryLevel = statsInfo.getInt("low_battery_level");
            // battery_level falls back to 0 and discharging to true; isDischaring is only logged,
            // and the branch below is chosen by status alone.
            int batteryLevel = statsInfo.getInt("battery_level", 0);
            boolean isDischaring = statsInfo.getBoolean("discharging", true);
            long timeRemaining = statsInfo.getLong("time_remaining");
            Log.w("test_battery", "status = " + status + ", isDischaring = " + isDischaring + ", plugged = " + statsInfo.getInt("plugged"));
            // setProgress caps the level at 100, and the wave view reads the new level on its next
            // animation frame.
            historyChart.setProgress(batteryLevel);
            // The default colours are set first, so warning colours from an earlier low-battery
            // call do not remain.
            historyChart.setAboveBlowColor(0xFF7DB800);
            percentText.setTextColor(Color.parseColor("#597041"));
            batteryLabel.setTextColor(Color.parseColor("#597041"));
            statusText.setTextColor(Color.parseColor("#597041"));
            remainedTimeView.setTextColor(Color.parseColor("#597041"));
            // With low_battery_level 15, any level of 20 or less gets the darker status text. This
            // applies in all three branches, while the wave colour and warning texts change only
            // in the last branch.
            if (batteryLevel <= lowBatteryLevel + 5) {
                statusText.setTextColor(Color.parseColor("#333333"));
            } else {
                statusText.setTextColor(Color.parseColor("#597041"));
            }
            if (status == BatteryManager.BATTERY_STATUS_FULL) {
                percentText.setText(batteryLevel + "%");
                batteryLabel.setText(R.string.battery_need_time_to_full);
                statusText.setText(R.string.battery_status_full);
                remainedTimeView.setVisibility(VISIBLE);
                batteryLabel.setVisibility(VISIBLE);
                // A full battery always shows a zero remaining time, in white text.
                remainedTimeView.setText(TimeFormat.formatClock(0));
                remainedTimeView.setTextColor(Color.parseColor("#FFFFFF"));
                usedTimeView.setText(TimeFormat.formatDuration(timeSinceCharged));
            } else if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                percentText.setText(batteryLevel + "%");
                batteryLabel.setText(R.string.battery_need_time_to_full);
                statusText.setText(R.string.battery_status_charging);
                // A remaining time of zero or less hides the time text but keeps its space, and
                // removes the label.
                if (timeRemaining > 0) {
                    remainedTimeView.setVisibility(VISIBLE);
                    batteryLabel.setVisibility(VISIBLE);
                    remainedTimeView.setText(TimeFormat.formatClock(timeRemaining));
                } else {
                    remainedTimeView.setVisibility(INVISIBLE);
                    batteryLabel.setVisibility(GONE);
                }
                usedTimeView.setText(TimeFormat.formatDuration(timeSinceCharged));
            } else {
                percentText.setText(batteryLevel + "%");
                batteryLabel.setText(R.string.battery_time_left);
                statusText.setText(R.string.battery_status_discharging);
                if (timeRemaining > 0) {
                    remainedTimeView.setVisibility(VISIBLE);
                    batteryLabel.setVisibility(VISIBLE);
                    remainedTimeView.setText(TimeFormat.formatClock(timeRemaining));
                }else{
                    remainedTimeView.setVisibility(INVISIBLE);
                    batteryLabel.setVisibility(GONE);
                }
                // Overwrites the label and status text set just above with low-battery warnings
                // and changes the wave and time colours.
                if (batteryLevel <= lowBatteryLevel + 5) {
                    historyChart.setAboveBlowColor(0xFFF36B32);
                    remainedTimeView.setTextColor(Color.parseColor("#F35600"));
                    batteryLabel.setText(R.string.battery_need_to_charge);
                    statusText.setText(R.string.battery_status_warnning);

                }
                usedTimeView.setText(TimeFormat.formatDuration(timeSinceCharged));
            }
        }
    }

}
