/*
 * Runs one scan-to-pay cycle against BaiduWalletForScancode. refreshScanCode fetches a new pay
 * code, records the order id and selected pay method, and reports the status to its callback;
 * WalletState then calls handleExit(true) to start polling the pay result. While the result is
 * pending, a RefreshTimer is re-posted on the main looper every five seconds; a cycle ends in the
 * pay-result, pay-fail, error or login-error state, or in the timeout state after one minute. The
 * stopped flag, cleared only by a new refresh and set by cancelTask or by the first final outcome,
 * keeps late callbacks from changing state a second time.
 */
package com.baidu.wear.wallet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.scancode.BaiduWalletForScancode;
import com.baidu.scancode.BaiduWalletForScancodeInterface;
import com.baidu.wear.app.R;
import com.baidu.wear.wallet.api.FailureListener;
import com.baidu.wear.wallet.api.LoginStateListener;
import com.google.gson.Gson;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

class ScanCodeTask extends WalletTask {

    /**
     * Milliseconds spent polling in the current cycle, raised by 5000 per timer tick and reset to
     * 0 by a new refresh, cancelTask, the timeout, or a schedule skipped while stopped.
     */
    private int refreshCounter = 0;
    private RefreshTimer refreshRunnable;
    /**
     * Bound to the main looper, so RefreshTimer and the polls it starts run on the main thread.
     */
    private Handler handler;
    /**
     * Set once a cycle ends; compareAndSet(false, true) lets only the first final outcome change
     * state, and scheduleRefresh posts nothing while it is true.
     */
    private AtomicBoolean stopped = new AtomicBoolean(false);

    public ScanCodeTask(Context context, String deviceId, FailureListener listener) {
        super(context, deviceId, listener);
        this.cardNo = null;
        this.orderId = null;
        this.payType = "0";

        handler = new Handler(Looper.getMainLooper());
        refreshRunnable = new RefreshTimer();
    }

    /**
     * Requests a new pay code and rebuilds the pay-detail list from the reply; the callback
     * updates orderId, payType and cardNo and passes the raw status to cb on success and failure
     * alike, so WalletState can pick the next state from it.
     */
    @Override
    protected synchronized void refreshScanCode(String payType, final String cardNo, String payCode, final StatusCallback cb) {
        // Cleared before the request, so after a failed or empty reply the list stays empty rather
        // than holding the previous code's methods.
        clearPayDetails();

        WalletLog.logInfo("BaiduWalletTask", "deviceId: " + deviceId + " paytype: " + payType + " currentPaytype: " + this.payType
                + "cardNo: " + cardNo + " currentCardNo: " + this.cardNo + " paycode: " + payCode + " currentPayCode: " + orderId);
        BaiduWalletForScancode.getInstance().refreshScanCode(context,
                deviceId, payType, cardNo, payCode, new BaiduWalletForScancodeInterface.IRefreshScancodeCallback() {

                    @Override
                    public void onRefreshResult(int status, String refreshDes) {
                        WalletLog.logInfo("BaiduWalletTask", "status: " + status + " refreshDes: " + refreshDes);

                        if(status == 0){
                            Gson gson = new Gson();
                            BaiduWalletRefreshCodeModel refreshModel = gson.fromJson(refreshDes, BaiduWalletRefreshCodeModel.class);

                            // A status-0 reply without content.pay leaves orderId, payType and
                            // cardNo at their previous values.
                            if(refreshModel != null && refreshModel.content != null && refreshModel.content.pay != null) {
                                orderId = refreshModel.content.pay_code;
                                BaiduWalletRefreshCodeModel.RefreshCodePayInfo refreshCodePayInfo = refreshModel.content.pay;

                                // The balance entry is added before the easypay entries, so it
                                // comes first in the list; when several entries have selected "1"
                                // the last one wins, e.g. a selected balance followed by a
                                // selected second card leaves that card's pay_type and card_no.
                                if(refreshCodePayInfo.balance != null){
                                    if(refreshCodePayInfo.balance.selected.equals("1")) {
                                        ScanCodeTask.this.payType = refreshCodePayInfo.balance.pay_type;
                                        ScanCodeTask.this.cardNo = refreshCodePayInfo.balance.card_no;
                                    }

                                    addPayDetail(refreshCodePayInfo.balance);
                                }

                                if(refreshCodePayInfo.easypay != null && refreshCodePayInfo.easypay.length > 0) {
                                    for (int i = 0; i < refreshCodePayInfo.easypay.length; i++) {
                                        if(refreshCodePayInfo.easypay[i].selected.equals("1")) {
                                            ScanCodeTask.this.payType = refreshCodePayInfo.easypay[i].pay_type;
                                            ScanCodeTask.this.cardNo = refreshCodePayInfo.easypay[i].card_no;
                                        }
                                        addPayDetail(refreshCodePayInfo.easypay[i]);
                                    }
                                }
                            }
                        } else {
                            // On any nonzero status the message is taken from the reply and order
                            // id, pay type and card are cleared, so a later pay-result poll runs
                            // with a null orderId.
                            handleErrorResponse(refreshDes, status);
                            ScanCodeTask.this.cardNo = null;
                            orderId = null;
                            ScanCodeTask.this.payType = null;
                        }

                        // cb may be null; then the status is only logged.
                        if(cb != null) {
                            cb.onStatusChanged(status);
                        }
                    }
                });
    }

    /**
     * Hands the scan to BaiduWalletForScancode; its outcome is not reported back through this
     * method.
     */
    @Override
    protected void startTask() {
        BaiduWalletForScancode.getInstance().doWalletScanCode(context, deviceId);
    }

    /**
     * Keeps at most one pending RefreshTimer: any earlier post is removed before re-posting with a
     * 5000 ms delay. When stopped, nothing is posted and the counter is reset instead.
     */
    private void scheduleRefresh(){
        if(handler != null && !stopped.get()){
            if(refreshRunnable != null){
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, 5000l);
            }
        } else {
            refreshCounter = 0;
        }
    }

    /**
     * Polls the pay result for the current orderId. A new refresh (true) reopens the cycle by
     * clearing stopped and the counter; a timer tick (false) keeps both, so the one-minute limit
     * counts across ticks.
     */
    @Override
    protected void handleExit(boolean isNewRefresh) {
        if(isNewRefresh){
            stopped.set(false);
            refreshCounter = 0;
        }

        WalletLog.logInfo("BaiduWalletTask", "refresh pay Result payCode: " + orderId + " is New Refresh: " + isNewRefresh);
        BaiduWalletForScancode.getInstance().requestScanCodePayResult(context,
                orderId, new BaiduWalletForScancodeInterface.IRequestPayResultCallback() {

                    @Override
                    public void onRequestPayResult(int status, String paystatusDes) {
                        WalletLog.logInfo("BaiduWalletTask", "pay result: " + paystatusDes);

                        if(status == 0){
                            Gson gson = new Gson();
                            BaiduWalletPayResultModel payResultModel = gson.fromJson(paystatusDes, BaiduWalletPayResultModel.class);
                            if(payResultModel != null && payResultModel.content != null) {
                                BaiduWalletPayResultModel.PayResultInfo payResultInfo = payResultModel.content;

                                // 65215 leads to the pay-result state and every other nonzero
                                // value to the pay-fail state; setPayResult runs first so the
                                // result is stored before the state changes.
                                switch (payResultInfo.trans_status) {
                                    case 0:
                                        // no result yet, poll again later
                                        scheduleRefresh();
                                        break;
                                    case 65215:
                                        // Fails if cancelTask or an earlier callback already ended
                                        // this cycle, and then the result is dropped.
                                        if(stopped.compareAndSet(false, true)) {
                                            setPayResult(payResultInfo);
                                            changeState(getPayResultState());
                                        }
                                        break;
                                    default:
                                        if(stopped.compareAndSet(false, true)) {
                                            setPayResult(payResultInfo);
                                            changeState(getPayFailState());
                                        }
                                        break;
                                }
                            }
                        } else {
                            // A failed request ends the cycle: status 5003 goes to the login-error
                            // state, anything else to the error state, again at most once per
                            // cycle through compareAndSet.
                            handleErrorResponse(paystatusDes, status);

                            if(stopped.compareAndSet(false, true)){
                                switch (status) {
                                    case 5003:
                                        changeState(getLoginErrorState());
                                        break;
                                    default:
                                        changeState(getErrorState());
                                        break;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Reads the "msg" field of an error reply into the task message, using the network-error
     * string instead when the code is -8. If the reply is not JSON or has no "msg", the exception
     * is printed and the message is left unchanged.
     */
    private void handleErrorResponse(String data, int errorCode) {
        try {
            JSONObject dataJson = new JSONObject(data);
            String errorMsg = dataJson.getString("msg");
            setMessage((errorCode == -8)?context.getString(R.string.wallet_net_error):errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the watch authorization for deviceId through BaiduWalletForScancode and hands the
     * resulting isWorking flag to listener when one is given.
     */
    @Override
    protected void checkPayState(final LoginStateListener listener) {
        BaiduWalletForScancode.getInstance().setAuthorizeForWatch(context,
                deviceId, new BaiduWalletForScancodeInterface.ISetAuthorizeCallback() {

                    @Override
                    public void onSetAuthorize(boolean isWorking) {
                        WalletLog.logInfo("BaiduWalletTask", "doToggleAuthorizeForWatch result: " + isWorking);

                        if(listener != null){
                            listener.onResult(isWorking);
                        }
                    }
                });
    }


    /**
     * Reads the authorization state for this deviceId synchronously from BaiduWalletForScancode.
     */
    @Override
    protected boolean isWorking() {
        return BaiduWalletForScancode.getInstance().getAuthorizeForWatch(context,
                deviceId);
    }

    /**
     * Ends polling: setting stopped first makes an in-flight pay-result callback fail its
     * compareAndSet and stops scheduleRefresh from re-posting; the pending timer is then removed.
     */
    @Override
    protected void cancelTask(){
        WalletLog.logInfo("BaiduWalletTask", "stop refresh pay result");
        stopped.set(true);
        refreshCounter = 0;

        if(handler != null){
            handler.removeCallbacks(refreshRunnable);
        }
    }

    /**
     * One polling tick, run 5000 ms after scheduleRefresh posts it.
     */
    private class RefreshTimer implements Runnable {

        @Override
        public void run() {
            // After tick n the counter is n × 5000, so ticks 1 to 11 (5000 to 55000) poll again
            // and tick 12 reaches 60000 and times out instead of polling.
            refreshCounter = refreshCounter + 5000;

            // give up polling the pay result after one minute
            if(refreshCounter == 1 * 60 * 1000){
                WalletLog.logInfo("BaiduWalletTask", "refresh pay couter is already out: " + refreshCounter);
                refreshCounter = 0;
                changeState(getTimeoutState());
            } else {
                // Passing false keeps this cycle's counter and stopped flag.
                handleExit(false);
            }
        }
    }

}
