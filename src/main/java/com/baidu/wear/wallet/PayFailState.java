/*
 * State 105, entered when a polled pay result has a trans_status other than 0 or 65215; accepts
 * refreshes, only logs scan-code requests.
 */
package com.baidu.wear.wallet;

class PayFailState extends WalletState {

    public PayFailState(WalletTask task) {
        super(task);
        this.stateCode = 105;
    }

    @Override
    protected void processScanCode() {
        WalletLog.logInfo("PayFailState", "not support getScanCodeProcess: " + stateCode);
    }

    @Override
    protected boolean canProcess() {
        return true;
    }
}
