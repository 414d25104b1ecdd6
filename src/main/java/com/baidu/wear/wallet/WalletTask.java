/*
 * Runs the wallet payment flow for one remote device through a WalletStateMachine that starts in
 * the idle state. requestRefreshCode and runTask hand work to the machine, and subclasses supply
 * the abstract operations. Each state object is created on first request and then reused, and each
 * holds a reference back to this task. A transition made through changeState first sends a message
 * chosen by the new state code, then switches the machine, all under stateLock. The pay details,
 * pay result and message are stored through the protected setters before a transition and read
 * when that message is built.
 */
package com.baidu.wear.wallet;

import android.content.Context;

import com.baidu.wear.wallet.api.FailureListener;
import com.baidu.wear.wallet.api.LoginStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the abstraction of the wallet business
 */
abstract class WalletTask {
    /**
     * Guards changeState so one transition's notification and switch cannot interleave with
     * another's.
     */
    private final Object stateLock = new Object();

    private WalletState idleState;

    private WalletState payStartState;

    private WalletState scanReadyState;

    private WalletState payProcessState;

    private WalletState scanCodeState;

    private WalletState payResultState;

    private WalletState payFailState;

    private WalletState errorState;

    private WalletState refreshPayResultState;

    /**
     * This and the next two states are ErrorState instances built with codes 108, 109 and 110,
     * separate from the instance getErrorState returns.
     */
    private WalletState retryState;

    private WalletState loginErrorState;

    private WalletState timeoutState;

    private WalletStateMachine stateMachine;

    /**
     * isTransactionFinal reads trans_status from this field, so a result must be set before a
     * transition to code 104 or 105 while wearPayExit is true.
     */
    protected BaiduWalletPayResultModel.PayResultInfo payResult;

    /**
     * Every access locks on the list itself, and notifyStateChange copies it to an array under
     * that same lock.
     */
    protected List<BaiduWalletRefreshCodeModel.PayDetailInfo> payDetails = new ArrayList<BaiduWalletRefreshCodeModel.PayDetailInfo>();

    public String orderId;

    public String payType;

    /**
     * This is not cleared after it is sent, so a later transition to a forwarding code resends the
     * same text unless setMessage replaces it.
     */
    private String message;

    public String cardNo;

    protected Context context;

    /**
     * For codes 104 and 105, chooses between sending the refresh state and showing a notification.
     */
    protected boolean wearPayExit = false;

    public String deviceId;

    private FailureListener errorListener;

    /**
     * @param context
     *            the application context instance
     * @param deviceId
     *            unique id of the remote device
     * @param errorListener
     *            a error listener, it can notify some error message happen
     */
    public WalletTask(Context context, String deviceId, FailureListener errorListener) {
        // Keeping only the application context means the task does not hold on to the caller's
        // Activity for its whole lifetime.
        this.context = context.getApplicationContext();
        this.deviceId = deviceId;
        this.errorListener = errorListener;

        // Must run only once, because setStateMachine throws if a machine is already present.
        initStateMachine();
    }

    private void initStateMachine() {
        setStateMachine(new WalletStateMachine(getIdleState()));
    }

    /**
     * Accepts one machine per task, so a second call fails instead of silently replacing the
     * current state.
     */
    private void setStateMachine(WalletStateMachine stateMachine) {
        if (this.stateMachine != null) {
            throw new IllegalArgumentException("wallet state machine is set already");
        }
        this.stateMachine = stateMachine;
    }

    /**
     * get current state code @ WalletState
     * 
     * @return state code
     */
    public int getCurrentState() {
        return stateMachine.getState().getStateCode();
    }

    /**
     * Get idle state
     */
    public WalletState getIdleState() {
        // Built on first call and then reused, so repeated transitions to idle share one object.
        if (idleState == null) {
            idleState = new IdleState(this);
        }

        return idleState;
    }

    /**
     * Get pay start state
     */
    public WalletState getPayStartState() {
        if (payStartState == null) {
            payStartState = new PayStartState(this);
        }

        return payStartState;
    }

    /**
     * Get scan ready state
     */
    public WalletState getScanReadyState() {
        if (scanReadyState == null) {
            scanReadyState = new ScanReadyState(this);
        }

        return scanReadyState;
    }

    /**
     * Get pay process state
     */
    public WalletState getPayProcessState() {
        if (payProcessState == null) {
            payProcessState = new PayProcessState(this);
        }

        return payProcessState;
    }

    /**
     * Get error state
     */
    public WalletState getErrorState() {
        if (errorState == null) {
            errorState = new ErrorState(this);
        }

        return errorState;
    }

    /**
     * Get scan code state
     */
    public WalletState getScanCodeState() {
        if (scanCodeState == null) {
            scanCodeState = new ScanCodeState(this);
        }

        return scanCodeState;
    }

    /**
     * Get pay result state
     */
    public WalletState getPayResultState() {
        if (payResultState == null) {
            payResultState = new PayResultState(this);
        }

        return payResultState;
    }

    /**
     * Get pay fail state
     */
    public WalletState getPayFailState() {
        if (payFailState == null) {
            payFailState = new PayFailState(this);
        }

        return payFailState;
    }

    public WalletState getRefreshPayResultState() {
        if (refreshPayResultState == null) {
            refreshPayResultState = new RefreshPayResultState(this);
        }

        return refreshPayResultState;
    }

    public WalletState getRetryState() {
        if (retryState == null) {
            // The argument is the code given to this ErrorState, and notifyStateChange forwards
            // the message for it.
            retryState = new ErrorState(this, 108);
        }
        return retryState;
    }

    public WalletState getLoginErrorState() {
        if (loginErrorState == null) {
            loginErrorState = new ErrorState(this, 109);
        }
        return loginErrorState;
    }

    public WalletState getTimeoutState() {
        if (timeoutState == null) {
            timeoutState = new ErrorState(this, 110);
        }
        return timeoutState;
    }

    /**
     * request a refresh code, wearpay will scan this code for a consume
     */
    public void requestRefreshCode(String cardNo, String payType, String orderId) {
        if (stateMachine == null) {
            throw new NullPointerException("wallet statemachine shoud be set");
        }

        stateMachine.requestRefresh(cardNo, payType, orderId);
    }

    /**
     * go on to pay process
     */
    public void runTask() {
        if (stateMachine == null) {
            throw new NullPointerException("wallet statemachine shoud be set");
        }

        stateMachine.processState();
    }

    /**
     * Runs before the machine switches, so getCurrentState still reports oldCode here. Codes 100,
     * 101, 102, 106 and 108-110 forward the text last given to setMessage. Code 107 sends JSON built from
     * the collected pay details. Any other code sends nothing.
     */
    private void notifyStateChange(int oldCode, int newCode) {
        // The log records the transition before any message is sent, so it appears even if sending
        // fails.
        WalletLog.logInfo("WalletTask", " old State: " + oldCode + " => new State: " + newCode);
        switch (newCode) {
        case 100:
        case 101:
        case 102:
        case 106:
        case 108:
        case 109:
        case 110:
            // Sends whatever setMessage last stored, which is null if it was never called.
            WalletMessageHandler.sendRefreshState(context, newCode, message);
            break;
        case 107:
            BaiduWalletRefreshCodeModel.PayDetailInfo[] details;
            // The copy is taken under the lock so that a concurrent addPayDetail cannot change the
            // list during toArray, and the JSON is then built from the stable array outside the
            // lock.
            synchronized (payDetails) {
                details = payDetails.toArray(new BaiduWalletRefreshCodeModel.PayDetailInfo[] {});
            }
            String payinfo = WalletUtil.buildPayInfoJson(context, orderId, details);

            WalletMessageHandler.sendRefreshState(context, newCode, payinfo);
            break;
        case 104:
        case 105:
            String payResultMsg = WalletUtil.getPayResultMessage(context, payResult);
            // With wearPayExit false, the result is always sent. With it true, a notification is
            // shown only for a final status. For example, wearPayExit true with trans_status 65235
            // sends nothing.
            if(!wearPayExit) {
                WalletMessageHandler.sendRefreshState(context, newCode, payResultMsg);
            } else if(isTransactionFinal()){
                WalletMessageHandler.showPayNotification(context, newCode, payResultMsg);
            }
            break;
        default:
            break;
        }
    }
    
    private boolean isTransactionFinal() {
        int transStatus = payResult.trans_status;
        // Returns false only for the two listed status values and true for any other value.
        return transStatus != 65235 && transStatus != 69511;
    }

    protected void addPayDetail(BaiduWalletRefreshCodeModel.PayDetailInfo payDetail) {
        // The list field is protected and not final, so the null check skips the add if a subclass
        // has cleared the reference.
        if (payDetails != null) {
            synchronized (payDetails) {
                payDetails.add(payDetail);
            }
        }
    }

    protected void clearPayDetails() {
        // The same lock as addPayDetail, so a clear cannot interleave with an add or with the
        // snapshot.
        if (payDetails != null) {
            synchronized (payDetails) {
                payDetails.clear();
            }
        }
    }

    protected void setPayResult(BaiduWalletPayResultModel.PayResultInfo payResult) {
        this.payResult = payResult;
    }

    protected void setMessage(String message) {
        this.message = message;
    }
    
    /*
     * when wear pay is in exit mode or normal mode
     */
    public void setWearPayExit(boolean wearPayExit) {
        this.wearPayExit = wearPayExit;
    }

    public void changeState(WalletState newState) {
        synchronized (stateLock) {
            // The notification runs first with the old code. If it throws, the exception
            // propagates and switchState is never reached, so the machine stays in the old state.
            notifyStateChange(getCurrentState(), newState.getStateCode());
            stateMachine.switchState(newState);
        }
    }

    protected abstract void startTask();

    protected abstract void checkPayState(LoginStateListener listener);

    /**
     * The callback reports status codes back to the caller as the refresh progresses.
     */
    protected abstract void refreshScanCode(String cardNo, String payType, String orderId, StatusCallback callback);

    protected abstract void handleExit(boolean wearPayExit);

    protected abstract boolean isWorking();

    protected abstract void cancelTask();

    /**
     * report that there is not authorize for use the BaiduWallet
     */
    public void reportNoAuthor() {
        // Reports the missing listener as an error rather than dropping the authorization failure
        // silently.
        if (errorListener == null) {
            // no error listener was passed in when the task was created
            throw new IllegalStateException(
                    " no WalletErrorListener set, you need to initialize in WalletTaskManagerWrapper th handle NO_AUTHOR_ERROR");
        }

        // Code 20001 is the value that DefaultErrorListener checks before it opens its settings
        // screen.
        errorListener.onFailure(20001, " device is not authorize");
    }

    /**
     * Refresh code callback interface
     */
    public interface StatusCallback {

        /**
         * Called when a status change
         * 
         * @param statusCode
         *            the new status code
         */
        public void onStatusChanged(int statusCode);
    }
}
