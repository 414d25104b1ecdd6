/*
 * An activity with a log text view and a clear button, plus an options menu whose single item
 * opens BlueToothManagementActivity. The static currentActivity holds this instance only while it
 * is resumed and is null after onPause.
 */
package com.baidu.wear.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MainActivity extends Activity {
	/**
	 * Set in onResume and cleared in onPause, so it is non-null only for the foreground instance.
	 */
	private static MainActivity currentActivity;
	TextView logTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		logTextView = (TextView) findViewById(R.id.log_tv);
		Button clearlog = (Button) findViewById(R.id.clear_log_btn);
		clearlog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				logTextView.setText("");
				
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		currentActivity = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		currentActivity = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 1 is the one onOptionsItemSelected checks to start the Bluetooth screen.
		menu.add(0, 1, 1, "蓝牙");
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		if (item.getItemId() == 1) {
			startActivity(new Intent(this, BlueToothManagementActivity.class));
		} else {
			// Any other item is passed to the superclass, whose result is returned.
			flag = super.onOptionsItemSelected(item);
		}

		return flag;
	}

}
