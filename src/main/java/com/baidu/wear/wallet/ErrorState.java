package com.baidu.wear.wallet;

/**
 * State 106 accepts refresh requests. Processing only logs. The same holds for the error states
 * with their own codes: 108 pay-code service not opened, 109 login error, 110 pay-result timeout.
 */
class ErrorState extends WalletState {

    public ErrorState(WalletTask task) {
        super(task);
        this.stateCode = 106;
    }

    public ErrorState(WalletTask task, int stateCode) {
        super(task);
        this.stateCode = stateCode;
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
