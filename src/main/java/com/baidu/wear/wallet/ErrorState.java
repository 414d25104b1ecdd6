package com.baidu.wear.wallet;

/**
 * State 106 accepts refresh requests. Processing only logs.
 */
class ErrorState extends WalletState {

    public ErrorState(WalletTask task) {
        super(task);
        this.stateCode = 106;
    }

    @Override
    protected void processScanCode() {
        WalletLog.logInfo("ErrorState", "not support getScanCodeProcess: " + stateCode);
    }

    @Override
    protected boolean canProcess() {
        return true;
    }

}
