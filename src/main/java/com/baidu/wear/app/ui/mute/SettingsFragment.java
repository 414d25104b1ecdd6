/*
 * Shows a settings list built from three parallel resource arrays: row titles, row type codes and
 * row icons. Each row is bound by its type code. Rows are identified by comparing their title with
 * string resources, so the click and toggle handlers dispatch on text. Switch rows, update badges
 * and the login row are cached in fields when their views are created, then refreshed in onResume,
 * on preference changes and on login callbacks. Toggle changes take effect only while
 * StatusActivity reports a connection; otherwise they are reverted. The wrist-gesture state is
 * loaded from default preferences in onCreate and saved back in onPause.
 */
package com.baidu.wear.app.ui.mute;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.baidu.ufosdk.a_2;
import com.baidu.wallet.api.BaiduWallet;
import com.baidu.wear.app.AboutActivity;
import com.baidu.wear.app.BlueToothManagementActivity;
import com.baidu.wear.app.R;
import com.baidu.wear.app.SettingsActivity;
import com.baidu.wear.app.StatusActivity;
import com.baidu.wear.app.packagemanager.PackageUpdateService;
import com.baidu.wear.app.passport.LoginListener;
import com.baidu.wear.app.passport.PassportManager;
import com.baidu.wear.app.passport.UserInfoListener;
import com.baidu.wear.app.ui.RouterSwitcher;
import com.baidu.wear.app.update.UpdateFragment;
import com.baidu.wear.app.update.UpdateManager;
import com.baidu.wear.app.utils.WearSettingsSync;
import com.baidu.wear.common.util.Logger;
import com.baidu.wear.wallet.api.LoginStateListener;
import com.baidu.wear.wallet.api.WalletManager;

/**
 * Also acts as a preference listener and a login listener. The preference listener is registered
 * only between onResume and onPause; the login listener lives from onCreate to onDestroy.
 */
public class SettingsFragment extends Fragment implements
		SharedPreferences.OnSharedPreferenceChangeListener, LoginListener {

	/**
	 * Indexed by list position together with itemTypes and itemIcons, so all three arrays must
	 * have the same length and order.
	 */
	private String[] itemTitles;
	/**
	 * Codes used by getView: 0 separator, 1 row with arrow, 2 switch or checkbox, 3 row without
	 * arrow, 4 update check with badge. Any other code makes getView return null.
	 */
	private int[] itemTypes;
	/**
	 * Read with getResourceId(position, 0), so a missing entry gives resource id 0.
	 */
	private TypedArray itemIcons;
	private ListView listView;
	private CompoundButton muteSwitch;
	private RingerVolumeController muteManager;
	/**
	 * Holds the most recently bound login row. It stays null until getView first renders that row,
	 * so setLoginItemText does nothing before then.
	 */
	private View loginItem;
	private ImageView appUpdateIcon, serviceUpdateIcon;
	private CompoundButton screenOnSwitch;
	/**
	 * One toast is reused, so a new message replaces the text of the visible one instead of
	 * queueing another toast.
	 */
	private Toast toast;
	private RouterSwitcher walletSwitch;

	private RouterSwitcher wristGesturesSwitch;
	/**
	 * In-memory wrist-gesture value. Rows are re-inflated on every bind, so this value restores
	 * the switch each time. It is updated by the toggle and written to preferences in onPause.
	 */
	private boolean wristGesturesEnabled;
	/**
	 * At most one sync dialog is kept; showing a new one cancels the previous one.
	 */
	private Dialog syncDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		itemTitles = getActivity().getResources().getStringArray(
				R.array.settings_list_items);
		itemTypes = getActivity().getResources().getIntArray(
				R.array.settings_list_items_type);
		itemIcons = getActivity().getResources().obtainTypedArray(
				R.array.settings_list_items_icon);

		muteManager = RingerVolumeController
				.getInstance(getActivity());

		// Paired with removeListener in onDestroy, so login callbacks can reach this fragment for
		// its whole lifetime.
		PassportManager.getCurrentInstance().addListener(this);
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// Defaults to true when the preference has never been written.
		wristGesturesEnabled = pref.getBoolean(
				"pref_key_wrist_gestures_enabled", true);

	}

	/**
	 * Never reuses convertView: every getView call inflates a fresh row. The cached switch, badge
	 * and login fields therefore always point at the last row bound for that title.
	 */
	private class SettingsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null title array gives an empty list instead of a crash.
			return itemTitles != null ? itemTitles.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return itemTitles != null ? itemTitles[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// separators (type 0) are not clickable
			return itemTypes[position] != 0
					&& super.isEnabled(position);
		}

		/**
		 * Picks a layout by itemTypes[position], fills the title and icon, and for special titles
		 * stores the row's widgets in fields so other methods can refresh them later.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Logger.logDebug("SettingsFragment", "getView position:" + position);
			View view = null;
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (itemTitles != null) {
				switch (itemTypes[position]) {
				case 0: // separator
					view = inflater.inflate(R.layout.list_separator, parent,
							false);
					TextView separatorText = (TextView) view
							.findViewById(R.id.tv_separator_text);

					separatorText.setText(itemTitles[position]);
					break;
				case 1: // text item with arrow
					view = inflater.inflate(R.layout.list_setting_item, parent,
							false);
					TextView titleView = (TextView) view
							.findViewById(R.id.title);
					titleView.setText(itemTitles[position]);
					// Matched against the login string, not the logout string. updateLoginItem may
					// change the displayed title, but itemTitles keeps the login text, so the
					// click handler still recognises this row.
					if (itemTitles[position]
							.equals(getString(R.string.str_settings_login_account))) {
						loginItem = view;
						updateLoginItem();
					}
					ImageView imageView = (ImageView) view
							.findViewById(R.id.icon);
					imageView.setImageResource(itemIcons.getResourceId(
							position, 0));
					break;

				case 4: // update check item with update badge
					view = inflater.inflate(R.layout.list_setting_item, parent,
							false);
					titleView = (TextView) view.findViewById(R.id.title);
					titleView.setText(itemTitles[position]);
					imageView = (ImageView) view.findViewById(R.id.icon);
					imageView.setImageResource(itemIcons.getResourceId(
							position, 0));
					ImageView moreArrowView = (ImageView) view.findViewById(R.id.more_arrow);
					// The arrow is hidden because this row shows an update badge instead.
					moreArrowView.setVisibility(View.INVISIBLE);

					ImageView iconUpdate = (ImageView) view
							.findViewById(R.id.icon_update);
					// Both update rows share this layout; the title decides which badge field
					// receives the icon_update view.
					if (getString(R.string.str_settings_app_check_verison)
							.equals(itemTitles[position])) {
						appUpdateIcon = iconUpdate;
						refreshAppUpdateIcon();
					} else if (getString(R.string.str_settings_ows_check_verison)
							.equals(itemTitles[position])) {
						serviceUpdateIcon = iconUpdate;
						refreshServiceUpdateIcon();
					}

					break;

				case 2: // item with switch or check box
					// Only the mute row uses the switch layout; every other type-2 row uses the
					// checkbox layout. Both layouts must provide a CompoundButton with the id
					// check_box.
					if (getActivity()
							.getString(R.string.str_settings_mute_phone)
							.equals(itemTitles[position])) {
						view = inflater.inflate(
								R.layout.list_setting_item_switch, parent,
								false);
					} else {
						view = inflater.inflate(R.layout.list_item_checkbox,
								parent, false);
					}

					titleView = (TextView) view.findViewById(R.id.title);
					titleView.setText(itemTitles[position]);
					imageView = (ImageView) view.findViewById(R.id.icon);
					imageView.setImageResource(itemIcons.getResourceId(
							position, 0));
					CompoundButton checkBox = (CompoundButton) view
							.findViewById(R.id.check_box);
					// The title is stored as the tag because checkedChangeListener only receives
					// the button and uses the tag to decide what to change.
					checkBox.setTag(itemTitles[position]);

					if (getString(R.string.str_settings_wrist_gestures).equals(
							itemTitles[position])) {
						// The wrist-gesture and wallet rows cast check_box to RouterSwitcher, so
						// their layout must supply that class or the cast throws.
						wristGesturesSwitch = (RouterSwitcher) checkBox;
						wristGesturesSwitch.setOnCheckedChangeListener(null);
						wristGesturesSwitch.setChecked(wristGesturesEnabled);
					} else if (getActivity().getString(
							R.string.str_settings_mute_phone).equals(
							itemTitles[position])) {
						muteSwitch = checkBox;
						TextView tv = (TextView) view
								.findViewById(R.id.sub_title);
						tv.setText(R.string.str_settings_mute_sub_title);
						refreshMuteSwitch();
					} else if (getActivity().getString(
							R.string.str_settings_screen_on).equals(
							itemTitles[position])) {
						screenOnSwitch = checkBox;
						refreshScreenOnSwitch();
					} else if (getActivity().getString(
							R.string.str_settings_wallet_switch).equals(
							itemTitles[position])) {
						walletSwitch = (RouterSwitcher) checkBox;
						refreshWalletSwitch();
						// When the switch finishes loading, it asks WalletManager for the login
						// state and animates to that result. The wallet tag has no branch in
						// checkedChangeListener, so toggling it only goes through the connection
						// check.
						walletSwitch
								.setOnLoadingListener(new RouterSwitcher.LoadingListener() {

									@Override
									public void onLoadingComplete(
											RouterSwitcher switcher) {
										WalletManager
												.getInstance(getActivity())
												.queryLoginState(new LoginStateListener() {

													@Override
													public void onResult(
															boolean loginState) {
														walletSwitch
																.animateChecked(loginState);
													}
												});

									}
								});
					}

					// The listener is attached last, so the setChecked calls made while restoring
					// state on this fresh button do not send anything to the device.
					checkBox.setOnCheckedChangeListener(checkedChangeListener);
					break;

				case 3: // text item without arrow
					view = inflater.inflate(R.layout.list_setting_item, parent,
							false);
					titleView = (TextView) view.findViewById(R.id.title);
					titleView.setText(itemTitles[position]);
					imageView = (ImageView) view.findViewById(R.id.icon);
					imageView.setImageResource(itemIcons.getResourceId(
							position, 0));
					moreArrowView = (ImageView) view.findViewById(R.id.more_arrow);
					moreArrowView.setVisibility(View.INVISIBLE);
					break;

				}
			}

			return view;
		}
	}

	private SettingsAdapter adapter;

	/**
	 * Compares the clicked row's entry from itemTitles against each string resource in turn; the
	 * first match runs, and titles with no branch, such as separators, do nothing.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Activity activity = getActivity();
			if (parent.getItemAtPosition(position).equals(
					activity.getString(R.string.str_settings_resync_all_apps))) {
				showSyncDialog(activity);
			} else if (parent
					.getItemAtPosition(position)
					.equals(activity
							.getString(R.string.str_settings_watch_screenshot))) {
				// The screenshot needs the connection; otherwise the same disconnected toast used
				// elsewhere is shown.
				if (StatusActivity.isConnected()) {
					((SettingsActivity) getActivity()).captureScreenshot();
				} else {
					showToast(
							getActivity(),
							activity.getString(R.string.str_home_toast_disconnected));
				}
			} else if (parent
					.getItemAtPosition(position)
					.equals(activity
							.getString(R.string.str_settings_voice_command))) {
				((SettingsActivity) getActivity()).showVoiceActions();
			} else if (parent.getItemAtPosition(position).equals(
					activity.getString(R.string.str_settings_battery))) {
				if (StatusActivity.isConnected()) {
					((SettingsActivity) getActivity()).showBatteryStatus();
				} else {
					showToast(
							getActivity(),
							getActivity().getString(
									R.string.str_home_toast_disconnected));
				}
				// The statistics event is logged whether or not the device is connected.
				StatService.onEvent(getActivity(), "011005", "查看手表电量");
			} else if (parent.getItemAtPosition(position).equals(
					activity.getString(R.string.str_settings_pair_with_new))) {
				Intent intents = new Intent(activity, BlueToothManagementActivity.class);
				intents.putExtra("from", "SettingsFragment");
				activity.startActivity(intents);
				StatService.onEvent(getActivity(), "011001", "连接一个新的设备");
			} else if (parent.getItemAtPosition(position).equals(
					activity.getString(R.string.str_settings_login_account))) {

				// A single row toggles between asking for logout confirmation and starting the
				// login flow.
				if (PassportManager.getCurrentInstance().isLoggedIn()) {
					showLogoutDialog();
				} else {
					PassportManager.getCurrentInstance().launchLogin(
							getActivity());
				}
				StatService.onEvent(getActivity(), "011006", "登录百度账号");
			} else if (parent.getItemAtPosition(position).equals(
					activity.getString(R.string.str_settings_wallet_entrance))) {
				BaiduWallet.getInstance().startWallet(getActivity());
				StatService.onEvent(getActivity(), "010105", "用手表炫酷支付");
			} else if (parent
					.getItemAtPosition(position)
					.equals(activity
							.getString(R.string.str_settings_help_and_feedback))) {
				Intent i = a_2.c(getActivity().getApplicationContext());
				startActivity(i);
				StatService.onEvent(getActivity(), "011007", "帮助和意见反馈");
			} else if (parent.getItemAtPosition(position).equals(
					activity.getString(R.string.str_settings_about))) {
				startActivity(new Intent(activity, AboutActivity.class));
				StatService.onEvent(getActivity(), "011009", "关于");
			} else if (parent
					.getItemAtPosition(position)
					.equals(activity
							.getString(R.string.str_settings_app_check_verison))) {

				StatService.onEvent(getActivity(), "011008", "手表助手检查更新");

				// Added as a fragment with a tag but no container. Only the second constructor
				// flag differs from the service-update branch below.
				UpdateFragment updateFragment = new UpdateFragment(false, false);
				getFragmentManager().beginTransaction()
						.add(updateFragment, "UpdateFragment").commit();

				// Hides the badge and clears the stored update flag, so refreshAppUpdateIcon keeps
				// it hidden on later resumes. appUpdateIcon is non-null here because this row was
				// rendered before it could be clicked.
				checkAppUpdate();

				UpdateManager.cancelNotify(getActivity()
						.getApplicationContext());
			} else if (parent
					.getItemAtPosition(position)
					.equals(activity
							.getString(R.string.str_settings_ows_check_verison))) {

				StatService.onEvent(getActivity(), "011010", "手表连接服务检查更新");
				UpdateFragment updateFragment = new UpdateFragment(false, true);
				getFragmentManager().beginTransaction()
						.add(updateFragment, "UpdateFragment").commit();

				checkServiceUpdate();

				UpdateManager.cancelNotify(getActivity()
						.getApplicationContext());
			}
		}
	};

	/**
	 * Handles every switch and checkbox row, telling them apart by the title stored in the
	 * button's tag.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (!StatusActivity.isConnected()) {
				// revert the change silently while disconnected
				buttonView.setOnCheckedChangeListener(null);
				// The listener is detached around setChecked so that reverting does not call this
				// method again. Example: the user turns mute on while disconnected, so isChecked
				// is true; the button is set back to false and a toast is shown.
				buttonView.setChecked(!isChecked);
				buttonView.setOnCheckedChangeListener(checkedChangeListener);
				showToast(
						getActivity(),
						getString(R.string.str_home_toast_disconnected));
			} else {
				String tag = buttonView.getTag().toString();
				if (getActivity().getString(R.string.str_settings_mute_phone)
						.equals(tag)) {
					// The switch is the inverse of the controller's disabled flag: checked means
					// setDisabled(false).
					if (isChecked) {
						muteManager.setDisabled(false);
					} else {
						muteManager.setDisabled(true);
					}
					StatService.onEvent(getActivity(), "011002", "将连接的手机静音");
				} else if (getActivity().getString(
						R.string.str_settings_screen_on).equals(tag)) {
					// The screen-on switch is the inverse of disabling doze, matching
					// refreshScreenOnSwitch, which shows the switch as checked when
					// settings.disable_doze is false.
					WearSettingsSync.getInstance(getActivity()).setDisableDoze(
							!isChecked, true);
					StatService.onEvent(getActivity(), "011003", "手表在暗屏下显示时间");
				} else if (getString(R.string.str_settings_wrist_gestures)
						.equals(tag)) {
					// The field is updated so later rebinds show the new value; the value is
					// persisted in onPause, not here.
					wristGesturesEnabled = isChecked;
					WearSettingsSync.getInstance(getActivity())
							.sendWristGesturesEnabled(isChecked);
				}

			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Builds the list and connects the adapter and click handler; rows themselves are created
		// lazily by SettingsAdapter.getView.
		View root = inflater.inflate(R.layout.fragment_settings_list,
				container, false);
		listView = (ListView) root.findViewById(R.id.settings_list);
		adapter = new SettingsAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		TextView tv = (TextView) root.findViewById(R.id.tv_title);
		tv.setText(R.string.str_settings_title);
		return root;
	}

	/**
	 * Re-reads every cached switch and badge, because these states can change while the fragment
	 * is paused. Refresh calls on fields that are still null do nothing.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refreshMuteSwitch();
		refreshScreenOnSwitch();
		refreshWalletSwitch();
		refreshAppUpdateIcon();
		refreshServiceUpdateIcon();

		PreferenceManager.getDefaultSharedPreferences(getActivity())
				.registerOnSharedPreferenceChangeListener(this);
		a_2.b(Color.BLACK);
		a_2.a(Color.WHITE);
		a_2.a(getActivity().getApplicationContext());
		scrollListToBottom();
	}

	@Override
	public void onPause() {
		// Saved from the switch itself, not the field. commit writes synchronously. The preference
		// listener is still registered at this point, but the value it reads equals the switch
		// state, so onSharedPreferenceChanged does not toggle anything.
		if (wristGesturesSwitch != null) {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			pref.edit()
					.putBoolean("pref_key_wrist_gestures_enabled",
							wristGesturesSwitch.isChecked()).commit();
		}
		PreferenceManager.getDefaultSharedPreferences(getActivity())
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();

		// Cancelling here keeps the sync dialog from outliving the visible fragment.
		cancelSyncDialog();
	}

	@Override
	public void onDestroy() {
		// Paired with addListener in onCreate.
		PassportManager.getCurrentInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Keeps the screen-on switch in step when settings.disable_doze changes elsewhere.
		if ("settings.disable_doze".equals(key)) {
			refreshScreenOnSwitch();
		}

		if ("pref_key_wrist_gestures_enabled".equals(key)) {
			if (wristGesturesSwitch != null) {
				boolean pref = sharedPreferences.getBoolean(
						"pref_key_wrist_gestures_enabled", true);
				// toggle() fires checkedChangeListener, so an outside change is also sent to the
				// device if it is connected, and reverted with a toast if it is not. Toggling only
				// on a mismatch avoids a redundant send.
				if (pref != wristGesturesSwitch.isChecked()) {
					wristGesturesSwitch.toggle();
				}
			}
		}
	}

	/**
	 * Reads the scrollToBottom extra from the hosting activity's intent. The scroll is posted so
	 * that it runs after the list has been laid out.
	 */
	private void scrollListToBottom() {
		Activity activity = getActivity();
		final boolean scrollToBottom = activity.getIntent().getBooleanExtra(
				"scrollToBottom", false);
		Logger.logDebug("SettingsFragment", "scrollToBottom:" + scrollToBottom);
		if (scrollToBottom) {
			listView.post(new Runnable() {

				@Override
				public void run() {
					Logger.logDebug("SettingsFragment",
							"listview scroll to bottom");
					listView.setSelection(listView.getBottom());
				}
			});
		}
	}

	/**
	 * Checked exactly when the mute controller is not disabled.
	 */
	private void refreshMuteSwitch() {
		if (muteSwitch != null) {
			if (muteManager.isDisabled()) {
				muteSwitch.setChecked(false);
			} else {
				muteSwitch.setChecked(true);
			}
		}
	}

	/**
	 * The default of false shows the switch as checked when the preference has never been written.
	 */
	private void refreshScreenOnSwitch() {
		if (screenOnSwitch != null) {
			boolean doze = PreferenceManager.getDefaultSharedPreferences(
					getActivity()).getBoolean(
					"settings.disable_doze", false);
			screenOnSwitch.setChecked(!doze);
		}
	}

	/**
	 * When the wallet is unavailable, the switch is both disabled and unchecked. When it is
	 * available, it shows WalletManager's checked state.
	 */
	private void refreshWalletSwitch() {

		boolean supportWalletOnWatch = WalletManager.getInstance(getActivity()).isAvailable();
		if (walletSwitch != null) {
			if (supportWalletOnWatch) {
				boolean isLoginWallet = WalletManager.getInstance(getActivity()).isChecked();
				walletSwitch.setEnabled(true);
				walletSwitch.setChecked(isLoginWallet);
			} else {
				walletSwitch.setEnabled(false);
				walletSwitch.setChecked(false);
			}
		}
	}

	/**
	 * Updates the row immediately from the current login state, then, if logged in, fetches user
	 * info asynchronously. A true result shows a toast, logs out and resets the row to the
	 * logged-out text.
	 */
	private void updateLoginItem() {
		Logger.logDebug("SettingsFragment", "updateLoginItem");
		final PassportManager manager = PassportManager.getCurrentInstance();
		final boolean isLogin = manager.isLoggedIn();
		Logger.logDebug("SettingsFragment", "isLogin:" + isLogin);
		setLoginItemText(isLogin);
		if (isLogin) {
			PassportManager.getCurrentInstance().fetchUserInfo(
					new UserInfoListener() {

						@Override
						public void onUserInfo(boolean haha) {
							if (haha) {
								Logger.logDebug("SettingsFragment",
										"This is a third part account");
							} else {
								Logger.logDebug("SettingsFragment",
										"This is not a third part account");
							}
							if (haha) {
								showToast(
										getActivity(),
										"不支持第三方账号登陆");
								manager.logout();
								setLoginItemText(false);
							}

						}
					});
		}
	}

	/**
	 * Logged in: shows the logout title and the display name, and hides the arrow. Logged out:
	 * restores the login title, clears the subtitle and shows the arrow.
	 */
	private void setLoginItemText(boolean isLogin) {
		if (loginItem != null) {
			TextView title = (TextView) loginItem.findViewById(R.id.title);
			TextView subTitle = (TextView) loginItem
					.findViewById(R.id.sub_title);
			View arrow = loginItem.findViewById(R.id.more_arrow);
			if (isLogin) {
				title.setText(R.string.str_settings_logout_account);
				subTitle.setText(PassportManager.getCurrentInstance()
						.getDisplayName());
				arrow.setVisibility(View.INVISIBLE);
			} else {
				title.setText(R.string.str_settings_login_account);
				subTitle.setText(null);
				arrow.setVisibility(View.VISIBLE);
			}
		}
	}

	private void checkAppUpdate() {
		appUpdateIcon.setVisibility(View.INVISIBLE);
		UpdateManager.setManagerUpdateState(getActivity()
				.getApplicationContext(), false);
	}

	/**
	 * Same pattern as checkAppUpdate, for the service badge and its stored flag.
	 */
	private void checkServiceUpdate() {
		serviceUpdateIcon.setVisibility(View.INVISIBLE);
		UpdateManager.setOwsUpdateState(getActivity().getApplicationContext(),
				false);
	}

	/**
	 * Badge visibility follows UpdateManager's stored flag, which checkAppUpdate clears.
	 */
	private void refreshAppUpdateIcon() {
		if (appUpdateIcon != null) {
			if (UpdateManager.isManagerNeedUpdate(getActivity()
					.getApplicationContext())) {
				appUpdateIcon.setVisibility(View.VISIBLE);
			} else {
				appUpdateIcon.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void refreshServiceUpdateIcon() {
		if (serviceUpdateIcon != null) {
			if (UpdateManager.isOwsNeedUpdate(getActivity()
					.getApplicationContext())) {
				serviceUpdateIcon.setVisibility(View.VISIBLE);
			} else {
				serviceUpdateIcon.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Reuses an existing dialog found by tag and shows it only if it is not already added, so
	 * repeated clicks do not stack dialogs.
	 */
	private void showLogoutDialog() {
		DialogFragment dialogFragment = (DialogFragment) getFragmentManager()
				.findFragmentByTag("logout_dialog");
		if (dialogFragment == null) {
			dialogFragment = new LogoutDialog();
		}
		if (!dialogFragment.isAdded()) {
			dialogFragment.show(getFragmentManager(), "logout_dialog");
		}
	}

	/**
	 * A public static class, so the framework can create it again after a rotation. Its button
	 * updates the settings fragment shown when it is pressed.
	 */
	public static class LogoutDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle ss) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setMessage(R.string.str_settings_logout_dialog_hint);
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							PassportManager.getCurrentInstance()
									.logout();
							// Relies on the host adding this fragment under the tag
							// Settings.settingsFragment.
							SettingsFragment settings = (SettingsFragment) getFragmentManager()
									.findFragmentByTag("Settings.settingsFragment");
							settings.setLoginItemText(false);
							settings.refreshWalletSwitch();
						}
					});
			builder.setNegativeButton(android.R.string.cancel, null);
			AlertDialog dialog = builder.create();
			return dialog;
		}

	}

	/**
	 * After login, the row text and the wallet switch are both re-read, because the wallet state
	 * depends on the account.
	 */
	@Override
	public void onLoginSuccess() {
		updateLoginItem();
		refreshWalletSwitch();
	}

	@Override
	public void onLoginFailed(int arg0, String arg1) {

	}

	@Override
	public boolean onForgetPassword() {

		return false;
	}

	/**
	 * The Context from the first call is kept with the cached toast; later calls only change its
	 * text.
	 */
	private void showToast(Context context, String msg) {
		if (toast == null) {
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	/**
	 * Returns without doing anything if the activity is null or finishing. Otherwise it cancels
	 * any open sync dialog before building a new one, so at most one exists.
	 */
	public void showSyncDialog(final Activity activity) {
		Logger.logDebug("SettingsFragment", "show sync dialog");
		if (activity == null || ((activity != null && activity.isFinishing()))) {
			return;
		}
		if (syncDialog != null) {
			syncDialog.cancel();
			syncDialog = null;
		}
		Context appContext = activity.getApplicationContext();
		// setCancelable(false) means only the two buttons can close this dialog; the negative
		// button does nothing beyond closing it.
		syncDialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.sync_dialog_title)
				.setMessage(R.string.sync_dialog_desp)
				.setPositiveButton(
						appContext.getString(R.string.sync_dialog_confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								syncAllApps(activity);
							}
						})
				.setNegativeButton(R.string.sync_dialog_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).setCancelable(false).create();

		syncDialog.show();
	}

	public void cancelSyncDialog() {
		Logger.logDebug("SettingsFragment", "cancel sync dialog:" + syncDialog);
		if (syncDialog != null) {
			syncDialog.cancel();
			syncDialog = null;
		}
	}

	/**
	 * The sync request is made even while disconnected; only the toast text depends on the
	 * connection state.
	 */
	private void syncAllApps(Activity activity) {
		PackageUpdateService.syncAllAppsOnForceInstall(getActivity()
				.getApplicationContext());
		if (StatusActivity.isConnected()) {
			Toast.makeText(
					getActivity(),
					activity.getString(R.string.str_settings_sync_all_apps),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(),
					activity.getString(R.string.str_home_toast_disconnected),
					Toast.LENGTH_SHORT).show();
		}
		StatService.onEvent(getActivity(), "011004", "重新向手表同步所有app");
	}
}
