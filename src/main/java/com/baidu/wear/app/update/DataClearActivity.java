/*
 * Offers options to erase the app's local data, chosen by checkboxes in a list built from two
 * paired string arrays. Clicking a row toggles its checkbox. The clear button starts out disabled
 * and is enabled by message 0 on the handler. That message is sent when the configuration query
 * succeeds, when the connection is suspended or fails with code 1, or 10 seconds after resume.
 * Clearing removes app files based on the first two rows, deletes every connection configuration
 * recorded by refreshConfigurations, shows a toast and ends the process 400 ms later. The
 * ApiClient connects in onCreate and disconnects in onDestroy.
 */
package com.baidu.wear.app.update;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.baidu.wear.app.R;
import com.baidu.wear.app.StatusActivity;
import com.baidu.wear.common.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.norreria.wear.ows.Wearable;
import org.norreria.wear.ows.ApiClient;
import org.norreria.wear.ows.common.ConnectionResult;
import org.norreria.wear.ows.common.ResultCallback;
import org.norreria.wear.ows.connection.ConnectionApi;
import org.norreria.wear.ows.internal.ConnectionConfiguration;

public class DataClearActivity extends ListActivity {
	private final static String TAG = "DataClearActivity";

	private ApiClient connection = null;
	private Button clearButton;
	private Handler handler;
	private ListView listView;

	/**
	 * Holds the names of all connection configurations from the last successful query, not the
	 * user's choices. clearPreferences deletes each of them.
	 */
	private Set<String> selectedConfigs = new HashSet<String>();

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_clear);


		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		// The titles and descs arrays are paired by index, so descs needs at least as many items
		// as titles.
		String[] titles = getResources().getStringArray(R.array.dataclear_item_titles);
		String[] descs = getResources().getStringArray(R.array.dataclear_item_descs);
		for (int i = 0, len = titles.length; i < len; i++) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("title", titles[i]);
			item.put("descs", descs[i]);
			items.add(item);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.data_clear_items,
			new String[] {"title", "descs"},
			new int[] {R.id.data_clear_item_title, R.id.data_clear_item_desc});
		setListAdapter(adapter);

		listView = getListView();
		listView.setOnItemClickListener(new ItemClickListener());

		findViewById(R.id.data_clear_btn_select_all).setOnClickListener(new SelectAllClickListener());

		clearButton = (Button) findViewById(R.id.data_clear_btn_clear);
		clearButton.setEnabled(false);
		clearButton.setOnClickListener(new ClearClickListener());

		findViewById(R.id.data_clear_btn_cancel).setOnClickListener(new CancelClickListener());

		connection = new ApiClient.Builder(this)
				.addConnectionCallbacks(new ApiClient.ConnectionCallbacks() {

					@Override
					public void onConnected(Bundle arg0) {
						Logger.logDebug(TAG, "onConnected: " + arg0);
					}

					@Override
					public void onConnectionSuspended(int cause) {
						Logger.logWarning(TAG, "onConnectionSuspended: " + cause);
						// Cause 1 is treated as a reason to allow clearing without waiting for the
						// timer.
						if (cause == 1) {
							handler.sendEmptyMessage(0);
						}
					}

				})
				.addOnConnectionFailedListener(new ApiClient.OnConnectionFailedListener() {

					@Override
					public void onConnectionFailed(ConnectionResult result) {
						Logger.logError(TAG, "onConnectionFailed: " + result);
						if (result.getErrorCode() == 1) {
							handler.sendEmptyMessage(0);
						}
					}
				})
				.addApi(Wearable.API).build();
		connection.connect();

		// Message 0 is the only message it acts on: it enables the clear button.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
					case 0:
						clearButton.setEnabled(true);
					default:
						break;
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshConfigurations();
		// Fallback, so the button is enabled after 10 seconds even if the configuration query
		// never answers.
		handler.sendEmptyMessageDelayed(0, 10 * 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops the pending delayed enable so it cannot fire while the activity is paused.
		handler.removeMessages(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		connection.disconnect();
		selectedConfigs.clear();
	}

	private boolean clearSelectedData() {
		// getChildAt indexes the currently visible row views. The first row's checkbox controls
		// file clearing and the second row's controls preference clearing.
		CheckBox configSelector = (CheckBox) listView.getChildAt(0).findViewById(R.id.data_clear_item_check);
		boolean isClearConfigs = configSelector.isChecked();
		CheckBox pluginSelector = (CheckBox) listView.getChildAt(1).findViewById(R.id.data_clear_item_check);
		boolean isClearPlugins = pluginSelector.isChecked();

		if (isClearConfigs || isClearPlugins) {
			// The toast is shown before anything is deleted. Nothing happens unless at least one
			// of the two boxes is checked.
			Toast.makeText(this, R.string.data_clear_success, Toast.LENGTH_SHORT).show();
			clearConfigFiles(isClearConfigs);
			clearPreferences(isClearPlugins);
			// exit the process shortly after clearing
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					System.exit(0);
				}
			}, 400);
		}
		// Returns false on every path, so ClearClickListener never calls finish(); the delayed
		// System.exit ends the app instead.
		return false;
	}

	private void clearConfigFiles(boolean clear) {
		if (clear) {
			try {
				// The parent of the files directory is the app's data directory. Every entry in it
				// except ".config" and "shared_prefs" is removed recursively.
				String filePath = getFilesDir().getParent() + File.separator;
				File dir = new File(filePath);
				if (dir.isDirectory()) {
					String[] subFiles = dir.list();
					if (null != subFiles) {
						int length = subFiles.length;
						for (int i = 0; i < length; ++i) {
							if (!(".config".equals(subFiles[i]) || "shared_prefs".equals(subFiles[i]))) {
								Logger.logVerbose(TAG, "fileLength:" + length + " delete file:" + subFiles[i]);
								deleteDirectory(getFilesDir().getParent() + File.separator + subFiles[i]);
							}
						}
					}
				}
			} catch (Exception e) {
				Logger.logDebugWithThrowable(TAG, "clear configs caught error", e);
			}
		}
	}

	private void clearPreferences(boolean clear) {
		if (clear) {
			try {
				StatusActivity.clearPrefs();
				// Each file directly inside shared_prefs is deleted after
				// StatusActivity.clearPrefs() runs.
				String sharedDirPath = getFilesDir().getParent() + File.separator + "shared_prefs" + File.separator;
				File sharedDir = new File(sharedDirPath);
				if (sharedDir.isDirectory()) {
					File[] files = sharedDir.listFiles();
					int length = files.length;
					for (int i = 0; i < length; ++i) {
						Logger.logVerbose(TAG, "fileLength:" + length + " file: "
								+ files[i]);
						removeFile(files[i].toString());
					}
				}

				// If no configuration query has succeeded yet, the set is empty and no
				// configuration is deleted.
				for (String name : selectedConfigs) {
					Wearable.ConnectionApi.deleteConfiguration(connection, name);
				}
			} catch (Exception e) {
				Logger.logDebugWithThrowable(TAG, "clear configs caught error", e);
			}
		}
	}

	public void removeFile(String filePath) {
		File file = new File(filePath);
		try {
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			Logger.logDebugWithThrowable(TAG, "delete file caught error", e);
		}
	}

	/**
	 * Deletes depth first: children, then subfolders, then the directory itself. A path to a plain
	 * file skips the loop and is removed by the last delete, because File drops the trailing
	 * separator.
	 */
	public void deleteDirectory(String filePath) {
		if (filePath == null) {
			return;
		}
		if (!filePath.endsWith(File.separator)) {
			filePath = filePath + File.separator;
		}

		File dirFile = new File(filePath);

		if (dirFile.exists() && dirFile.isDirectory()) {
			String[] filePathList = dirFile.list();

			for (String element : filePathList) {
				String currentPath = filePath + element;
				File currentFile = new File(currentPath);
				if (currentFile.isDirectory()) {
					deleteDirectory(currentPath);
				} else {
					currentFile.delete();
				}
			}
		}
		dirFile.delete();
	}

	private void refreshConfigurations() {
		Wearable.ConnectionApi.getConfigurations(connection)
				.setResultCallback(new ResultCallback<ConnectionApi.GetConfigurationsResult>() {

					@Override
					public void onResult(ConnectionApi.GetConfigurationsResult result) {
						// On failure the set is left as it was and the button waits for the timer.
						if (result.getStatus().isSuccess()) {
							// Replaces, rather than adds to, the names from any earlier query.
							if (selectedConfigs.size() != 0) {
								selectedConfigs.clear();
							}
							ConnectionConfiguration[] configs = result.getConfigurations();
							if (configs != null && configs.length > 0) {
								for (ConnectionConfiguration element : configs) {
									if (element.getName() != null) {
										selectedConfigs.add(element.getName());
									}
								}
							}
							handler.sendEmptyMessage(0);
						}
					}

				});
	}

	class ClearClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if (clearSelectedData()) {
				finish();
			}
		}
	}

	class SelectAllClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Checks the box in every row, using the item count to index the row views.
			int length = listView.getCount();
			for (int i = 0; i < length; ++i) {
				CheckBox actionCheckBox = (CheckBox) listView.getChildAt(i).findViewById(R.id.data_clear_item_check);
				actionCheckBox.setChecked(true);
			}
		}
	}

	class CancelClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	class ItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Logger.logDebug(TAG, "onItemClicked positioin=" + position);
			CheckBox actionCheckBox = (CheckBox) view.findViewById(R.id.data_clear_item_check);
			actionCheckBox.setChecked(!actionCheckBox.isChecked());
		}
	}
}
