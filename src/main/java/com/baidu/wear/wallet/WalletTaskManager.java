package com.baidu.wear.wallet;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.wallet.api.BaiduWallet;
import com.baidu.wear.app.passport.PassportManager;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.wallet.api.DefaultErrorListener;
import com.baidu.wear.wallet.api.FailureListener;
import com.baidu.wear.wallet.api.LoginStateListener;
import com.baidu.wear.wallet.api.TextProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * This class is the manager for the the tasks of BaiduWallet, each BaiduWallet
 * operation will make a task and handle by this class. This class is a wrapper
 * of the BaiduWallet SDK
 * 
 */
public class WalletTaskManager {
    /**
     * Created on first getInstance. Only that first caller's context is kept; contexts passed
     * later are ignored.
     */
    private static volatile WalletTaskManager instance;

    private Context context;

    // active tasks map, it will holds each wearable device a
    // corresponding wallet task
    private Map<String, WalletTask> taskMap = new HashMap<String, WalletTask>();

    // avoid a thread un-safe access of the map
    private Object lock = new Object();

    private FailureListener errorListener;

    // unique device id for a remote device
    private String remoteDeviceId;

    private TextProvider remoteDeviceIdGenerator;

    private WalletTaskManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static WalletTaskManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WalletTaskManager.class) {
                if (instance == null) {
                    instance = new WalletTaskManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * initialize the BaiduWallet and related data in advance the operations of
     * BaiduWallet, for example, before refresh code, you should initialize the
     * BaiduWallet
     * 
     * @param remoteDeviceIdGenerator
     *            generate a unique id for the remote wearable device
     * @param errorListener
     *            a custom callback to handle the no authors etc
     */
    public void initialize(TextProvider remoteDeviceIdGenerator, FailureListener errorListener) {
        // init BaiduWallet instance
        BaiduWallet.getInstance().initWallet(new WalletLoginAdapter(context, PassportManager.getCurrentInstance()));

        // bind holding wallet instance
        WalletMessageHandler handler = new WalletMessageHandler(context);
        // Runs before the generator check below. A null generator still leaves the wallet
        // initialised and the handler registered when the exception is thrown.
        WearableManager.getInstance(this.context).getMessageManager().addMessageHandler("baiduwalletclient", handler);

        // ensure the remote device id
        if (remoteDeviceIdGenerator == null) {
            throw new IllegalArgumentException(
                    " please set a remoteDeviceIdGenerator to generate a unqiue id for remote device");
        }
        this.remoteDeviceIdGenerator = remoteDeviceIdGenerator;

        // ensure the error listener
        if (errorListener != null) {
            this.errorListener = errorListener;
        } else {
            // Tasks are only created once ensureRemoteDeviceId passes, which needs initialize to
            // have run. So no task ever receives a null listener.
            this.errorListener = new DefaultErrorListener(context);
        }

        ensureRemoteDeviceId();
    }

    /**
     * The first non-empty label is cached and reused for good. An empty label is not cached, so
     * the generator is asked again on the next call. Throws only when initialize has not set a
     * generator; otherwise returns false on an empty id.
     */
    private boolean ensureRemoteDeviceId() {
        if (TextUtils.isEmpty(remoteDeviceId)) {
            if (remoteDeviceIdGenerator == null) {
                throw new IllegalArgumentException(
                        " no remoteDeviceIdGenerator set, do you initialize a generator in initialize() method? ");
            }

            remoteDeviceId = remoteDeviceIdGenerator.getLabel();
            if (TextUtils.isEmpty(remoteDeviceId)) {
                WalletLog.logInfo("WalletTaskManager", " get remote device id null");
                return false;
            }
        }

        return true;
    }

    public boolean hasRemoteDeviceId() {
        return ensureRemoteDeviceId();
    }

    /**
     * request a refresh code, and than wearpay may scan this code for a payment
     */
    void refreshCode(String cardNo, String payType, String orderId) {
        // With no device id the request is dropped without any callback.
        if (!ensureRemoteDeviceId()) {
            return;
        }

        WalletTask task = null;
        synchronized (lock) {
            // One task per device id, created on first use here and in payTask, isPaying and
            // checkPayState.
            task = taskMap.get(remoteDeviceId);
            if (task == null) {
                task = new ScanCodeTask(context, remoteDeviceId, errorListener);
                taskMap.put(remoteDeviceId, task);
            }
        }
        
        // Leaving exit mode makes pay results go to the wearable again instead of to a
        // notification.
        task.setWearPayExit(false);
        WalletLog.logInfo("WalletTaskManager", " refresh code cardNo: "+task.cardNo + " paytype: "+task.payType);
        task.requestRefreshCode(cardNo, payType, orderId);
    }

    /**
     * start to pay process
     */
    void payTask() {
        if (!ensureRemoteDeviceId()) {
            return;
        }

        synchronized (lock) {
            WalletTask task = taskMap.get(remoteDeviceId);
            if (task == null) {
                task = new ScanCodeTask(context, remoteDeviceId, errorListener);
                taskMap.put(remoteDeviceId, task);
            }

            // Unlike the other entry points, the task runs while the map lock is held, so
            // concurrent payTask calls never overlap.
            task.runTask();
        }
    }
    
    /**
     * marks whether the wear pay app has exited, for an existing wallet task
     * @param wearPayExit
     */
    void setWearPayExit(boolean wearPayExit) {
        if (!ensureRemoteDeviceId()) {
            return;
        }
        
        WalletTask task = null;
        synchronized (lock) {
            task = taskMap.get(remoteDeviceId);
            // Only an existing task is updated; no task is created here.
            if(task == null) {
                WalletLog.logInfo("WalletTaskManager", "this wallet task is not exist, setWearPayExit fail");
            }
        }
        
        if(task != null) {
            task.setWearPayExit(wearPayExit);
        }
    }

    /**
     * Check if the client is paying
     * 
     * @return true if paying else false
     */
    public boolean isPaying() {
        if (!ensureRemoteDeviceId()) {
            return false;
        }
        WalletTask task = null;
        synchronized (lock) {
            task = taskMap.get(remoteDeviceId);
            if (task == null) {
                task = new ScanCodeTask(context, remoteDeviceId, errorListener);
                taskMap.put(remoteDeviceId, task);
            }
        }

        return task.isWorking();
    }

    /**
     * check if this device has authorized successfully
     */
    public void checkPayState(LoginStateListener listener) {
        if (!ensureRemoteDeviceId()) {
            // The listener may be null. Without a device id it is told false and no task is
            // created.
            if (listener != null) {
                listener.onResult(false);
            }
            return;
        }
        WalletTask task = null;
        synchronized (lock) {
            task = taskMap.get(remoteDeviceId);
            if (task == null) {
                task = new ScanCodeTask(context, remoteDeviceId, errorListener);
                taskMap.put(remoteDeviceId, task);
            }
        }

        task.checkPayState(listener);
    }
}
