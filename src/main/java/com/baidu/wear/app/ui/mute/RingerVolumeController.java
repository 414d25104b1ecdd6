/*
 * Silences the phone ringer while a watch peer is connected and the feature is enabled, and
 * restores it otherwise. Peer connect and disconnect events update connected, data items update
 * disabled, and each change calls scheduleApply. scheduleApply posts a single delayed message to a
 * background handler thread, which then picks silenceRinger or revertToOriginalRinger from the
 * values at that moment. disabled is kept in shared preferences with a default of true when
 * changed through setDisabled. A static block chooses the ringer strategy once, by SDK level.
 */
package com.baidu.wear.app.ui.mute;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.baidu.wear.common.mobileclient.DataChangeListener;
import com.baidu.wear.common.mobileclient.DataResultCallback;
import com.baidu.wear.common.mobileclient.ResultSupplier;
import com.baidu.wear.common.mobileclient.WearableException;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.common.stream.NotificationCollectorService;
import com.baidu.wear.common.util.Logger;

import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.DataMapItem;
import org.norreria.wear.ows.Node;
import org.norreria.wear.ows.NodeApi;

public class RingerVolumeController implements DataChangeListener, NodeApi.NodeListener {

    private final Handler handler;
    /**
     * Loaded from dynamic_ringer_disabled in the constructor. It is then overwritten by
     * setDisabled, which also saves it, or by onDataItemAdded, which does not.
     */
    private boolean disabled = true;
    private boolean connected;
    private Node peer;
    private Context context;
    private boolean ringerSilenced;

    /**
     * Private so that callers go through getInstance. It starts a dedicated HandlerThread whose
     * looper runs every apply step off the caller's thread.
     */
    private RingerVolumeController(Context context) {
        this.context = context;
        HandlerThread ht = new HandlerThread("DynRingVolController");
        ht.start();
        handler = new RingerHandler(ht.getLooper());
        disabled = PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("dynamic_ringer_disabled", true);
    }

    private class RingerHandler extends Handler {

        public RingerHandler(Looper looper) {
            super(looper);
        }

        /**
         * Message 0 silences the ringer only when the feature is enabled and a peer is connected.
         * Being disabled, or disconnected while enabled, restores the ringer, and so does any
         * other message code.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Logger.logDebug("MuteVolume", "handle message mIsDissabled:" + disabled + ", mIsConnected:" + connected);
                    if (disabled) {
                        revertToOriginalRinger();
                    } else {
                        if (connected) {
                            silenceRinger();
                        } else {
                            revertToOriginalRinger();
                        }
                    }
                    break;
                default:
                    revertToOriginalRinger();
                    break;
            }
        }
    }

    /**
     * Fetches /dynamic_ringer/status asynchronously and treats the result like a newly added item.
     * Without a peer it returns early. On a RemoteException or WearableException statusItem stays
     * null and only an error is logged.
     */
    private void requestRingerStatus() {
        if (peer == null) {
            Log.e("MuteVolume", "peer is empty!");
            return;
        }
        WearableManager.getInstance(context).getDataManager().getDataItemAsync("/dynamic_ringer/status", new DataResultCallback<DataItem>() {
            @Override
            public void onResult(ResultSupplier<DataItem> resultSupplier) {
                DataItem statusItem = null;
                try {
                    statusItem = resultSupplier.get();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (WearableException e) {
                    e.printStackTrace();
                }
                if (statusItem != null) {
                    onDataItemAdded(statusItem);
                } else {
                    Log.e("MuteVolume", "couldn't talk to clockwork");
                }
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls create one instance. Only the context from the
     * first call is kept; later contexts are ignored.
     */
    public static synchronized RingerVolumeController getInstance(Context context) {
        if (instance == null) {
            instance = new RingerVolumeController(context);
        }
        return instance;
    }

    public void revertToOriginalRinger() {
        Logger.logVerbose("MuteVolume", "revertToOriginalRinger");
        ringerStrategy.restoreRinger(context);
        ringerSilenced = false;
    }

    public boolean isDisabled() {
        return disabled;
    }

    /**
     * commit writes the preference synchronously before the apply is scheduled.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean("dynamic_ringer_disabled", disabled).commit();
        scheduleApply();
    }

    public void silenceRinger() {
        Logger.logVerbose("MuteVolume", "silenceRinger");
        ringerStrategy.silenceRinger(context);
        ringerSilenced = true;
    }

    /**
     * Coalesces requests. While a message is pending, further calls add nothing. For example, a
     * peer connect followed within 750 ms by a status item gives one apply that reads both new
     * values.
     */
    private void scheduleApply() {
        if (!handler.hasMessages(0)) {
            handler.sendEmptyMessageDelayed(0, 750);
        }
    }

    @Override
    public void onPeerConnected(Node node) {
        Logger.logDebug("MuteVolume", "onPeerConnected");
        connected = true;
        // peer must be set before requestRingerStatus, which returns early when peer is null.
        peer = node;
        requestRingerStatus();
        scheduleApply();
    }

    @Override
    public void onPeerDisconnected(Node node) {
        Logger.logDebug("MuteVolume", "onPeerDisconnected");
        connected = false;
        peer = null;
        scheduleApply();
    }

    @Override
    public void onDataItemAdded(DataItem dataItem) {
        disabled = DataMapItem.fromDataItem(dataItem).getDataMap().getBoolean("disabled");
        scheduleApply();
    }

    @Override
    public void onDataItemDeleted(DataItem dataItem) {

    }

    private interface RingerStrategy {
        void restoreRinger(Context context);

        void silenceRinger(Context context);
    }

    /**
     * Used below API 21. The muted flag makes repeated calls harmless: after NORMAL is saved and
     * the ringer set to silent, a second silence does not overwrite the saved mode with SILENT.
     * Restore then sets NORMAL again. A saved mode of -1 means nothing was saved and no mode is
     * set.
     */
    private static class SystemRingerStrategy implements RingerStrategy {
        private boolean muted;
        private int savedRingerMode = -1;

        private int getRingerMode(Context context) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            return audioManager.getRingerMode();
        }

        private void setRingerMode(Context context, int mode) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setRingerMode(mode);
        }

        public void restoreRinger(Context context) {
            if (muted) {
                if (savedRingerMode > -1) {
                    setRingerMode(context, savedRingerMode);
                }
                muted = false;
            }
        }

        public void silenceRinger(Context context) {
            if (!muted) {
                savedRingerMode = getRingerMode(context);
                setRingerMode(context, AudioManager.RINGER_MODE_SILENT);
                muted = true;
            }
        }
    }

    /**
     * Used from API 21. Instead of changing the ringer mode, it turns notification effects off or
     * on through NotificationCollectorService.
     */
    private static class NotificationRingerStrategy implements RingerStrategy {

        @Override
        public void restoreRinger(Context context) {
            NotificationCollectorService.enableNotificationEffects(context, true);
        }

        @Override
        public void silenceRinger(Context context) {
            NotificationCollectorService.enableNotificationEffects(context, false);
        }
    }

    private static RingerVolumeController instance;
    private static RingerStrategy ringerStrategy;

    static {
        if (Build.VERSION.SDK_INT >= 21) {
            ringerStrategy = new NotificationRingerStrategy();
        } else {
            ringerStrategy = new SystemRingerStrategy();
        }
    }
}
