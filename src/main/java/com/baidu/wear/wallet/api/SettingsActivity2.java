/*
 * Shows a wallet settings list built from three resource arrays read by list position: titles,
 * type codes and icons, where type 1 is a plain row and type 2 is a switch row. Tapping the login
 * row opens a logout confirmation if logged in, or starts login otherwise; tapping the wallet
 * entrance row opens the wallet. The activity registers itself with PassportManager as a login
 * listener while it exists, and login success refreshes the account row and the switch. The
 * adapter stores the login row view and the switch in fields as it builds them, and the refresh
 * methods do nothing until those fields are set.
 */
package com.baidu.wear.wallet.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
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

import com.baidu.wallet.api.BaiduWallet;
import com.baidu.wear.app.passport.LoginListener;
import com.baidu.wear.app.passport.PassportManager;
import com.baidu.wear.app.passport.UserInfoListener;
import com.baidu.wear.common.util.Logger;
import com.baidu.wear.resources.ids.ResourceIds.LayoutIds;
import com.baidu.wear.resources.ids.ResourceIds.MiscIds;
import com.baidu.wear.resources.ids.ResourceIds.StringIds;
import com.baidu.wear.resources.ids.ResourceIds.ViewIds;

public class SettingsActivity2 extends Activity implements
        AdapterView.OnItemClickListener, LoginListener {

    private ListView listView;
    private SettingsAdapter adapter;

    /**
     * Row titles, also used as row identity: click handling and login-row detection compare
     * against string resources.
     */
    private String[] itemTitles;
    /**
     * Type code per row: 1 builds a plain row, 2 a switch row, and any other value makes getView
     * return null.
     */
    private int[] itemTypes;
    private TypedArray itemIcons;

    private ImageView backButton;

    /**
     * Set by the adapter when it builds the row titled with the login string; null until that row
     * is drawn.
     */
    private View loginItemView;

    /**
     * The switch from the most recently built type-2 row; each rebuild replaces it.
     */
    private RouterSwitcher routerSwitcher;

    /**
     * Kept so a new message replaces the text of the visible toast instead of queuing another.
     */
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews looks up views in it.
        setContentView(LayoutIds.activity_wallet_setting);

        // Must run before initViews, which attaches the adapter created here.
        loadResources();
        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads wallet state on every return to the screen, so the switch reflects changes made
        // while another screen was in front.
        refreshSwitchState();
    }

    @Override
    public void onDestroy() {
        // Pairs with addListener in bindListeners, so PassportManager stops calling back into this
        // destroyed activity.
        PassportManager.getCurrentInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * load resources here
     */
    private void loadResources() {
        itemTitles = getResources().getStringArray(
                MiscIds.wallet_settings_list_items);

        // getView reads itemTypes and itemIcons at each title position, so these arrays need at
        // least as many entries as itemTitles.
        itemTypes = getResources().getIntArray(
                MiscIds.wallet_settings_list_items_type);

        itemIcons = getResources().obtainTypedArray(
                MiscIds.wallet_settings_list_items_icon);

        adapter = new SettingsAdapter();
    }

    private void initViews() {
        listView = (ListView) findViewById(ViewIds.wallet_settings_list);
        listView.setAdapter(adapter);

        backButton = (ImageView) findViewById(ViewIds.title_back);
    }

    private void bindListeners() {
        // The null checks leave a layout without a back button or list working, just without that
        // handler.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        if (listView != null) {
            listView.setOnItemClickListener(this);
        }
        PassportManager.getCurrentInstance().addListener(this);
    }

    private void showToast(Context context, String string) {
        // The toast is created with the first context passed; later calls only change its text.
        if (toast == null) {
            toast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
        } else {
            toast.setText(string);
        }
        toast.show();
    }

    private void showLogoutDialog() {
        // Looking up by tag reuses a dialog already present, for example one restored after
        // recreation, so repeated taps do not stack dialogs.
        DialogFragment fragment = (DialogFragment) getFragmentManager()
                .findFragmentByTag("logout_dialog");
        if (fragment == null) {
            fragment = new LogoutDialog();
        }
        if (!fragment.isAdded()) {
            fragment.show(getFragmentManager(), "logout_dialog");
        }
    }

    /**
     * A public static class, so the framework can create it again after a rotation. Its button
     * updates the screen it is shown on when it is pressed.
     */
    public static class LogoutDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The cast assumes this fragment is always shown by SettingsActivity2.
            final SettingsActivity2 activity = (SettingsActivity2) getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    activity);
            builder.setMessage(StringIds.str_settings_logout_dialog_hint);
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // After logout, the row switches to its login text and the switch is
                            // re-read from WalletManager.
                            PassportManager.getCurrentInstance()
                                    .logout();
                            activity.updateAccountItem(false);
                            activity.refreshSwitchState();
                        }
                    });
            builder.setNegativeButton(android.R.string.cancel, null);
            return builder.create();
        }
    }

    /**
     * if current account is thirdPartAccount,it will be logout
     */
    private void refreshLoginState() {
        // Shows the current login state at once; if logged in, it then fetches user info and, for
        // a third-party account, shows a message, logs out and resets the row.
        final PassportManager manager = PassportManager.getCurrentInstance();
        boolean isLogin = manager.isLoggedIn();
        Logger.logDebug("WalletSettingActivity","isLogin:" + isLogin);
        updateAccountItem(isLogin);
        if (isLogin) {
            PassportManager.getCurrentInstance().fetchUserInfo(
                    new UserInfoListener() {
                        @Override
                        public void onUserInfo(boolean isThirdPartAccount) {
                            if (isThirdPartAccount) {
                                Logger.logDebug("WalletSettingActivity",
                                        "This is a third part account");
                            } else {
                                Logger.logDebug("WalletSettingActivity",
                                        "This is not a third part account");
                            }
                            if (isThirdPartAccount) {
                                showToast(getApplicationContext(),
                                        "不支持第三方账号登陆");
                                // Uses the manager captured before the asynchronous call rather
                                // than fetching the instance again.
                                manager.logout();
                                updateAccountItem(false);
                            }
                        }
                    });
        }
    }

    /**
     * Logged in: logout title, display name as subtitle, arrow hidden. Logged out: login title,
     * subtitle cleared, arrow shown. Does nothing before the login row exists.
     */
    private void updateAccountItem(boolean isLogin) {
        if (loginItemView != null) {
            TextView t = (TextView) loginItemView
                    .findViewById(ViewIds.item_title);
            TextView st = (TextView) loginItemView
                    .findViewById(ViewIds.item_sub_title);
            View arrow = loginItemView.findViewById(ViewIds.item_arrow);
            if (isLogin) {
                t.setText(StringIds.str_settings_logout_account);
                st.setText(PassportManager.getCurrentInstance()
                        .getDisplayName());
                arrow.setVisibility(View.INVISIBLE);
            } else {
                t.setText(StringIds.str_settings_login_account);
                st.setText(null);
                arrow.setVisibility(View.VISIBLE);
            }
        }
    }

    private void refreshSwitchState() {
        boolean isAvailable = WalletManager.getInstance(getApplicationContext()).isAvailable();
        if (routerSwitcher != null) {
            // When the wallet is unavailable the switch is disabled and unchecked whatever the
            // stored checked value is.
            if (isAvailable){
                boolean isChecked = WalletManager.getInstance(getApplicationContext()).isChecked();
                routerSwitcher.setEnabled(true);
                routerSwitcher.setChecked(isChecked);
            }else {
                routerSwitcher.setEnabled(false);
                routerSwitcher.setChecked(false);
            }
        }
    }
    /*
     * callback of Login
     */
    @Override
    public void onLoginSuccess() {
        // Refreshes both the account row and the switch after a login.
        refreshLoginState();
        refreshSwitchState();
    }

    /**
     * A failed login leaves the row and switch as they were.
     */
    @Override
    public void onLoginFailed(int errorCode, String msg) {
    }

    @Override
    public boolean onForgetPassword() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (adapter != null) {
            Object o = adapter.getItem(position);
            // The adapter item is the original resource title, not the row's displayed text, so
            // after login changes the text to the logout string this row still matches the login
            // string.
            if (o.equals(getString(StringIds.str_settings_login_account))) {
                if (PassportManager.getCurrentInstance().isLoggedIn()) {
                    showLogoutDialog();
                } else {
                    PassportManager.getCurrentInstance().launchLogin(
                            getApplicationContext());
                }
            } else if (parent.getItemAtPosition(position).equals(
                    getString(StringIds.str_settings_wallet_entrance))) {
                BaiduWallet.getInstance().startWallet(getApplicationContext());
            }
        }
    }

    private class SettingsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // With no titles the list is empty, so no click can reach a null item.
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
            return super.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // convertView is not used; every call inflates a new row view.
            LayoutInflater cover = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (itemTitles != null) {

                // Chooses the row layout from the type code at the same position as the title.
                switch (itemTypes[position]) {
                    case 1:
                        View viePosition1 = cover.inflate(
                                LayoutIds.wallet_list_item_normal, parent,
                                false);
                        TextView textPosition1 = (TextView) viePosition1
                                .findViewById(ViewIds.item_title);
                        textPosition1.setText(itemTitles[position]);
                        // Each time the login row is built it becomes the stored row and triggers
                        // refreshLoginState, which fetches user info again if logged in.
                        if (itemTitles[position]
                                .equals(getString(StringIds.str_settings_login_account))) {
                            loginItemView = viePosition1;
                            refreshLoginState();
                        }
                        ImageView imagePosition1 = (ImageView) viePosition1
                                .findViewById(ViewIds.item_icon);
                        // An icon entry that is missing or not a resource gives id 0.
                        imagePosition1.setImageResource(itemIcons.getResourceId(
                                position, 0));
                        return viePosition1;
                    case 2:
                        View viePosition2 = cover.inflate(
                                LayoutIds.wallet_list_item_checkbox, parent,
                                false);
                        TextView textPosition2 = (TextView) viePosition2
                                .findViewById(ViewIds.item_title);
                        textPosition2.setText(itemTitles[position]);
                        ImageView imagePosition2 = (ImageView) viePosition2
                                .findViewById(ViewIds.item_icon);
                        imagePosition2.setImageResource(itemIcons
                                .getResourceId(position, 0));
                        CompoundButton checkBox = (CompoundButton) viePosition2
                                .findViewById(ViewIds.item_check_box);
                        checkBox.setTag(itemTitles[position]);
                        // The cast requires the check-box view in this layout to be a
                        // RouterSwitcher.
                        routerSwitcher = (RouterSwitcher) checkBox;
                        // Syncs the new switch with WalletManager before it is shown.
                        refreshSwitchState();
                        routerSwitcher
                                .setOnLoadingListener(new RouterSwitcher.LoadingListener() {

                                    @Override
                                    public void onLoading(RouterSwitcher switcher) {
                                        // While the switch is loading, the wallet login state is
                                        // queried and the switch animates to checked or unchecked
                                        // from the result; the callback uses the routerSwitcher
                                        // field, so it acts on the most recently built switch.
                                        WalletManager.getInstance(
                                                getApplicationContext())
                                                .queryLoginState(
                                                        new LoginStateListener() {

                                                            @Override
                                                            public void onResult(
                                                                    boolean isLoggedIn) {
                                                                routerSwitcher
                                                                        .animateCheck(isLoggedIn);
                                                            }
                                                        });
                                    }

                                });
                        return viePosition2;
                    default:
                        // Unknown type codes give no view for the row.
                        return null;
                }
            }
            return null;
        }
    }

}
