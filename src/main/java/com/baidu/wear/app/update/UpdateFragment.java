/*
 * Runs an app update check and offers any new version to the user. In normal mode onCreate
 * configures ClientUpdater with date, type, product, channel and package version before calling
 * checkUpdate; in OWS mode UpdateDownloader runs the check instead. Both report to one
 * ClientUpdateListener, which stores the result and skips a version whose code matches the ignored
 * one. For status 1 it shows a dialog whose update button calls startDownload. Automatic non-OWS
 * checks run only when UpdateUtil says one is due, automatic mode suppresses toasts, and manual or
 * OWS checks show a blocking progress dialog until the listener answers.
 */
package com.baidu.wear.app.update;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.clientupdate.ClientUpdater;
import com.baidu.clientupdate.appinfo.AppSearchInfo;
import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RecommandAppInfo;
import com.baidu.clientupdate.ClientUpdateListener;
import com.baidu.wear.ows.OwsVersionInfo;
import com.baidu.wear.ows.UpdateDownloader;
import com.baidu.wear.app.R;
import com.baidu.wear.app.WearApplication;
import com.baidu.wear.common.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateFragment extends Fragment {

    private static final String TAG = "UpdateFragment";
    private Context context;
    /**
     * True runs a silent check gated by UpdateUtil.isUpdateDue; false is a user-started check with
     * a progress dialog and result toasts.
     */
    private boolean isAuto = true;

    /**
     * Selects the OWS flow: UpdateDownloader runs the check, OwsVersionInfo supplies the ignored
     * version, and UpdateService is not started.
     */
    private boolean isOws = false;
    
    private ClientUpdater clientUpdater;

    /**
     * Shown for manual and OWS checks; the listener dismisses it and sets it back to null.
     */
    private ProgressDialog progressDialog;

    private AlertDialog updateDialog;
    
    private String changelog;
    
    /**
     * Set by onCompleted and read when the user taps the update button, so startDownload does
     * nothing until a check has completed.
     */
    private ClientUpdateInfo updateInfo;
    
    /**
     * Created on the thread that constructs the fragment, so posted runnables run on that thread's
     * Looper; the listener uses it for toasts and the update dialog.
     */
    private Handler handler = new Handler();

    public UpdateFragment() {
    }
    
    /**
     * Instances built with the no-argument constructor, including ones the framework re-creates,
     * keep the defaults: automatic and non-OWS.
     */
    public UpdateFragment(boolean isAuto, boolean isOws) {
        this.isAuto = isAuto;
        this.isOws = isOws;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives the activity and serves toasts, resources and
        // preferences; dialogs still need getActivity().
        this.context = getActivity().getApplicationContext();
        Logger.logDebug(TAG, "mIsAuto: " + isAuto + ", mIsOws:" + isOws);
        if (!isOws) {
            clientUpdater = ClientUpdater.getInstance(context);
            // Query parameters must be set before checkUpdate; the date is today's year-month-day
            // string from getCurrentDate.
            clientUpdater.setDate(getCurrentDate());
            clientUpdater.setType("0");
            clientUpdater.setProductName("duwear");
            
            Logger.logDebug(TAG, "ChannelId: " + WearApplication.getChannel());
            clientUpdater.setChannelId(WearApplication.getChannel());
            
            //get version info
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo;
            try {
                // If the package lookup fails, only the trace is printed and the check still runs
                // without a version code or name set.
                packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                Logger.logDebug(TAG, "DuWear versionCode:" + packInfo.versionCode + ", versionName:" + packInfo.versionName);
                clientUpdater.setVersionCode(packInfo.versionCode + "");
                clientUpdater.setVersionName(packInfo.versionName); 
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            
            // Automatic checks show no progress dialog and are skipped entirely when UpdateUtil
            // reports that a check is not yet due.
            if (isAuto) {
                if (UpdateUtil.isUpdateDue(context)) {
                    clientUpdater.checkUpdate(updateCallback);
                }
            } else {
                // Not cancelable, so the user waits until the listener dismisses it on a result,
                // exception or error.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getResources().getString(R.string.str_settings_about_updating_toast)); 
                progressDialog.show();
              clientUpdater.checkUpdate(updateCallback);
            }
        } else {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.str_settings_about_updating_toast)); 
            progressDialog.show();
            // OWS checks report through the same listener as ClientUpdater checks.
            UpdateDownloader.checkUpdate(context, updateCallback);
        }
    }

    private ClientUpdateListener updateCallback = new ClientUpdateListener() {
        @Override
        public void onCompleted(ClientUpdateInfo info, RecommandAppInfo suggestAppInfo, AppSearchInfo aSearchInfo) {
            Logger.logDebug(TAG, "manager callback:" + info.toString());
            UpdateFragment.this.updateInfo = info;
            // A version code equal to the ignored one suppresses the offer: ignored 25 and
            // mVercode "25" lead here, while with no stored value (-1) a code such as "25" goes on
            // to the status check.
            boolean shouldIgnore = !isUpdateNeeded(UpdateFragment.this.updateInfo, context);
            if (shouldIgnore) {
                Logger.logDebug(TAG, "ignore this version");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (!isAuto) {
                            Toast.makeText(context, R.string.str_settings_about_no_update_toast, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (updateInfo != null) {
                            // Status "1" offers the update and "0" means none; any other status
                            // only dismisses the progress dialog.
                            if (!TextUtils.isEmpty(updateInfo.mStatus) && Integer.valueOf(updateInfo.mStatus) == 1) {
                                Logger.logDebug(TAG, "ClientUpdateInfo:" + updateInfo.toString());
                                // An empty changelog is replaced by a localized placeholder so the
                                // dialog body is not blank.
                                if (TextUtils.isEmpty(updateInfo.mChangelog)) {
                                    changelog = context.getResources().getString(R.string.str_settings_about_dialog_no_change_log);
                                } else {
                                    changelog = updateInfo.mChangelog;
                                }
                                showUpdateDialog();
                            } else if (!TextUtils.isEmpty(updateInfo.mStatus) && Integer.valueOf(updateInfo.mStatus) == 0) {
                                Logger.logDebug(TAG, "ClientUpdateInfo:" + updateInfo.toString());
                                if (!isAuto) {
                                    Toast.makeText(context, R.string.str_settings_about_no_update_toast, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onException(final JSONObject cause) {
            Logger.logDebug(TAG, "onException: " + cause.toString());
            // Unlike onCompleted, this dismissal runs directly on the callback's thread rather
            // than through handler.
            dismissProgressDialog();
            // Automatic checks show nothing here; in manual mode msgId 3 shows the
            // server-disconnected toast and any other code shows nothing.
            if (!isAuto) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (cause != null) {
                                int msgId = cause.getInt("msgId");
                                if (msgId == 3) {
                                    Toast.makeText(context, R.string.str_settings_about_server_disconnection, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onError(final JSONObject cause) {
            Logger.logDebug(TAG, "onError: " + cause.toString());
            dismissProgressDialog();
            // msgId 2 maps to the network-disconnected toast and 3 to the server-disconnected one;
            // other codes, a missing msgId (JSONException) or automatic mode show nothing.
            if (!isAuto) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (cause != null) {
                                int msgId = cause.getInt("msgId");
                                if (msgId == 2) {
                                    Toast.makeText(context, R.string.str_settings_about_net_disconnection, Toast.LENGTH_LONG).show();
                                } else if (msgId == 3) {
                                    Toast.makeText(context, R.string.str_settings_about_server_disconnection, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onFetched(JSONObject cause) {
            Logger.logDebug(TAG, "onFetched: " + cause.toString());
            dismissProgressDialog();
        }
        
        // Clearing the field makes repeat calls no-ops; in automatic non-OWS mode the dialog is
        // never created, so this does nothing.
        private void dismissProgressDialog() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    };

    private void showUpdateDialog() {
        // The check can finish after the activity has gone, so the offer is dropped rather than
        // built on a detached or finishing activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View updateDialogLayout = layoutInflater.inflate(R.layout.about_dialog_update, null);
        TextView chlogTxtView = (TextView) updateDialogLayout.findViewById(R.id.update_chlog);
        chlogTxtView.setText(changelog);
        // The cancel button set here is replaced by the later setNegativeButton call, whose empty
        // listener just lets the dialog close.
        builder.setTitle(R.string.str_settings_about_dialog_title).setNegativeButton(android.R.string.cancel,null).setOnDismissListener(null);
        builder.setPositiveButton(R.string.str_settings_about_dialog_update_button_txt,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // startDownload posts its work to handler and checks connectivity before
                        // downloading.
                        startDownload();
                    }
                })
                .setNegativeButton(R.string.str_settings_about_dialog_cancel_button_txt,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
        builder.setView(updateDialogLayout);
        updateDialog = builder.create();
        updateDialog.show();
    }
    
    /**
     * False when there is no ConnectivityManager or no active network; otherwise the active
     * network's connected flag.
     */
    private boolean isNetworkAvailable(Context contextorg) {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) contextorg
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
                connected = ni.isConnected();
            }
        }
        return connected;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs on handler's thread. Without a network it only shows a toast, and with no updateInfo it
     * does nothing. An empty mPatchDownUrl takes the full download through UpdateDownloader;
     * otherwise the patch goes through ClientUpdater.
     */
    public void startDownload(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean isAvailable = isNetworkAvailable(context);
                if (!isAvailable) {
                    String errorMsg = context.getResources().getString(R.string.str_settings_about_net_disconnection);
                    Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                } else {
                    if (updateInfo != null) {
                        if (TextUtils.isEmpty(updateInfo.mPatchDownUrl)) {
                            Logger.logDebug(TAG, "Normal Download");
                            UpdateDownloader.startDownload(context, updateInfo);
                        } else {
                            Logger.logDebug(TAG, "Patch Download");
                            ClientUpdater.getInstance(context).download(updateInfo, null, null);
                        }
                        
                        // UpdateService is started only for non-OWS updates, after either download
                        // path has been triggered.
                        if (!isOws) {
                            Intent intent = new Intent(context, UpdateService.class);
                            context.startService(intent);
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Compares for equality only, so any code other than the ignored one, older ones included,
     * counts as needed; null inputs or an empty mVercode return false, which onCompleted treats as
     * ignore.
     */
    private boolean isUpdateNeeded(ClientUpdateInfo updateInfo, Context context) {
        boolean isUpdateNeeded = false;
        Logger.logDebug(TAG, "isUpdateNeededByVersion");
        if (context == null || updateInfo == null) {
            Logger.logDebug(TAG, "context or info null");
        } else {
            String newVer = updateInfo.mVercode;
            if (TextUtils.isEmpty(newVer)) {
                Logger.logDebug(TAG, "mVercode empty");
            } else {
                int currentVer = Integer.valueOf(updateInfo.mVercode);
                int ignVer = -1;
                if (!isOws) {
                    ignVer = getIgnoredVersion(context);
                } else {
                    // Uses the fragment's application context field rather than the parameter.
                    ignVer = OwsVersionInfo.getInstance(this.context).ignoredVersion;
                }

                Logger.logDebug(TAG, "ignVer: " + ignVer + " newVer: " + currentVer);
                isUpdateNeeded = (currentVer != ignVer);
            }
        }
        return isUpdateNeeded;
    }

    /**
     * Reads the ignored_version int from default shared preferences; -1 when it is unset or the
     * context is null.
     */
    private int getIgnoredVersion(Context context) {
        if (context == null) {
            return -1;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("ignored_version", -1);
    }
    
    private String getCurrentDate() {
        Date now = new Date();
        // Month and day are zero-padded, and the date is formatted in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String nowStr = sdf.format(now);
        return nowStr;
    }
    
}
