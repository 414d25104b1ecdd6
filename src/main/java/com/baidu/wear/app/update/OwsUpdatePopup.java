/*
 * Shows a full-screen popup over the current activity when the ows package is not installed, and
 * drives its button, progress bar and message text through a Handler. checkInstalled opens the
 * popup, and a button tap sends retryMessage, which relabels the button and calls fetchUpdateInfo.
 * The fetch callbacks, showError and showServerError send errorMessage, which relabels the button
 * again and makes the next tap retry. setProgress and onInstallSuccess are entry points for
 * outside callers. dismissPopup clears the window and view fields so the next showPopup inflates
 * fresh ones, and getInstanceWithActivity must set the static activity before showPopup runs.
 */
package com.baidu.wear.app.update;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.wear.api.UpdateInfoCallback;
import com.baidu.wear.ows.UpdateDownloader;
import com.baidu.wear.app.R;
import com.baidu.wear.common.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class OwsUpdatePopup {

    /**
     * Codes for the two handler states; as final fields set from constants they are constant
     * variables, which is what lets them serve as case labels.
     */
    private final int retryMessage = 1;
    private final int errorMessage = 2;
    private static volatile OwsUpdatePopup instance;
    /**
     * Static so the activity passed to getInstanceWithActivity stays available to showPopup, which
     * takes its inflater and anchor view from it; it must be set before checkInstalled shows the
     * popup.
     */
    private static Activity currentActivity;
    private Context context;
    private ProgressBar progressBar;
    private Button button;
    private TextView toastView;
    private PopupWindow popupWindow;
    private ClientUpdateInfo updateInfo;
    /**
     * A Handler made with no Looper argument binds to the looper of the thread that builds the
     * singleton, so fetch callbacks reach the views there; each case checks button because
     * dismissPopup nulls it while messages may still be queued.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Retry: the button is relabelled and its listener removed, so further taps do
                // nothing while a fetch is in flight; then the message text is hidden and a new
                // fetch starts.
                case retryMessage:
                    if (button != null) {
                        button.setText(context.getString(R.string.ows_popup_btn_second));
                        button.setOnClickListener(null);
                        toastView.setVisibility(View.GONE);
                        fetchUpdateInfo();
                    }
                    break;
                // Error: the button gets the third label and a listener that sends retryMessage,
                // so the popup cycles between error and retry until it is dismissed.
                case errorMessage:
                    if (button != null) {
                        button.setText(context.getString(R.string.ows_popup_btn_three));
                        toastView.setVisibility(View.GONE);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handler.sendEmptyMessage(retryMessage);
                            }
                        });
                    }
                    break;
            }
        }
    };

    private OwsUpdatePopup(Context context) {
        this.context = context;
    }
    
    /**
     * Double-checked creation: the first caller's context is kept for the life of the singleton,
     * and contexts passed later are ignored.
     */
    public static OwsUpdatePopup getInstance(Context context) {
        if (instance == null) {
            synchronized (OwsUpdatePopup.class) {
                if (instance == null) {
                    instance = new OwsUpdatePopup(context);
                }
            }
        }
        return instance;
    }
    
    /**
     * Records the activity on every call, even when the instance already exists, so a later
     * showPopup attaches to the latest activity passed in; a new instance stores the application
     * context, not the activity.
     */
    public static OwsUpdatePopup getInstanceWithActivity(Activity activity) {
        currentActivity = activity;
        if (instance == null) {
            instance = new OwsUpdatePopup(activity.getApplicationContext());
        }
        return instance;
    }
    
    /**
     * Opens the popup only when the ows package is missing; when it is installed, nothing is
     * dismissed here.
     */
    public void checkInstalled() {
        boolean isOwsInstalled = UpdateDownloader.isOwsInstalled(context);
        Logger.logDebug("OwsUpdate", "ows is installed:" + isOwsInstalled);
        if (!isOwsInstalled) {
            showPopup();
        }
    }
    
    /**
     * No-op until showPopup has created the bar, and again after dismissPopup.
     */
    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }
    
    /**
     * showError and showServerError both send errorMessage and so have the same visible effect;
     * neither sets the message text.
     */
    public void showError() {
        handler.sendEmptyMessage(errorMessage);
    }

    public void showServerError() {
        handler.sendEmptyMessage(errorMessage);
    }
    
    /**
     * Dismisses before showing the toast; the toast uses the singleton's stored context.
     */
    public void onInstallSuccess() {
        dismissPopup();
        Toast.makeText(context, R.string.ows_toast_install_success, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * The popupWindow check stops repeated calls from stacking windows while one is up. The window
     * fills its parent and is anchored to activity_status_layout in currentActivity, so that view
     * must exist in the current layout.
     */
    private void showPopup() {
        if (popupWindow == null) {
            Logger.logDebug("OwsUpdate", "create a new ows popup");
            LayoutInflater inflater = currentActivity.getLayoutInflater();
            View contentView = inflater.inflate(R.layout.ows_popupwindow, null);
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(R.style.owsPopupWindowAnim);
            popupWindow.showAtLocation((View) currentActivity.findViewById(R.id.activity_status_layout), Gravity.CENTER_HORIZONTAL, 0, 0);
            // The first tap starts a fetch through the same retryMessage path that the error state
            // uses.
            button = (Button) contentView.findViewById(R.id.popupwindow_ows_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(retryMessage);
                }
            });
            progressBar = (ProgressBar) contentView.findViewById(R.id.popupwindow_ows_progress);
            toastView = (TextView) contentView.findViewById(R.id.popupwindow_ows_toast);
        }
    }
    
    /**
     * Callbacks may arrive off the handler's thread, so UI changes go through handler. Each
     * failure path first sends errorMessage and then posts a Runnable that sets the text. Both are
     * queued on the same handler in that order, so the Runnable runs after errorMessage has hidden
     * the text, and the message stays visible.
     */
    private void fetchUpdateInfo() {
        UpdateDownloader.fetchUpdateInfo(context, new UpdateInfoCallback() {
            
            @Override
            public void onUpdateInfo(ClientUpdateInfo updateInfo) {
                OwsUpdatePopup.this.updateInfo = updateInfo;
                if (OwsUpdatePopup.this.updateInfo != null) {
                    // mStatus 1 only logs the info and leaves the popup as it is. mStatus 0
                    // switches to the error state with the server message. An empty status or any
                    // other value leaves the popup untouched.
                    if (!TextUtils.isEmpty(OwsUpdatePopup.this.updateInfo.mStatus) && Integer.valueOf(OwsUpdatePopup.this.updateInfo.mStatus) == 1) {
                        Logger.logDebug("OwsUpdate", "ClientUpdateInfo:" + OwsUpdatePopup.this.updateInfo.toString());
                    } else if (!TextUtils.isEmpty(OwsUpdatePopup.this.updateInfo.mStatus) && Integer.valueOf(OwsUpdatePopup.this.updateInfo.mStatus) == 0) {
                        handler.sendEmptyMessage(errorMessage);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // dismissPopup may have nulled toastView before this Runnable
                                // runs.
                                if (toastView == null) return;
                                toastView.setVisibility(View.VISIBLE);
                                toastView.setText(R.string.str_settings_about_server_disconnection);
                            }
                        });
                    }
                }
            }
            
            @Override
            public void onSuccess(final JSONObject object) {
                // This callback also switches the popup to the error state. msgId 2 shows the
                // network message and 3 the server message; any other id leaves the text hidden.
                handler.sendEmptyMessage(errorMessage);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (object != null && toastView != null) {
                                // getInt throws JSONException when msgId is missing or not
                                // numeric; that is caught below, and the text stays hidden.
                                int msgId = object.getInt("msgId");
                                if (msgId == 2) {
                                    toastView.setVisibility(View.VISIBLE);
                                    toastView.setText(R.string.str_settings_about_net_disconnection);
                                } else if (msgId == 3) {
                                    toastView.setVisibility(View.VISIBLE);
                                    toastView.setText(R.string.str_settings_about_server_disconnection);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            
            @Override
            public void onError(final JSONObject object) {
                // Only msgId 3 sets a message here; any other id leaves just the relabelled error
                // button.
                handler.sendEmptyMessage(errorMessage);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (object != null && toastView != null) {
                                int msgId = object.getInt("msgId");
                                if (msgId == 3) {
                                    toastView.setVisibility(View.VISIBLE);
                                    toastView.setText(R.string.str_settings_about_server_disconnection);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
    
    /**
     * Nulling the view fields turns setProgress and both handler cases into no-ops, and makes the
     * next showPopup rebuild the window.
     */
    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            progressBar = null;
            button = null;
            toastView = null;
        }
    }
    
}
