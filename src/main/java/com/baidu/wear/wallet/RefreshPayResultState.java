/*
 * State 107, whose canProcess cancels pay-result polling and moves the task to the scan-ready
 * state before approving the refresh; scan-code requests are only logged.
 */
package com.baidu.wear.wallet;

class RefreshPayResultState extends WalletState {

    public RefreshPayResultState(WalletTask task) {
        super(task);
        this.stateCode = 107;
    }

    @Override
    protected void processScanCode() {
        WalletLog.logInfo("RefreshPayResultState", "not support getScanCodeProcess: " + stateCode);
    }

    @Override
    protected boolean canProcess() {
        task.cancelTask();
        task.changeState(task.getScanReadyState());
        return true;
    }
}
