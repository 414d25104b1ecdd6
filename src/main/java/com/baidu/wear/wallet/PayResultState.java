/*
 * State 104, entered when a polled pay result has trans_status 65215; accepts refreshes, only logs
 * scan-code requests.
 */
package com.baidu.wear.wallet;

class PayResultState extends WalletState {

    public PayResultState(WalletTask task) {
        super(task);
        this.stateCode = 104;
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
