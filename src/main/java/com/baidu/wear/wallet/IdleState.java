/*
 * State 200: refresh requests are accepted, while a scan-code request is only logged.
 */
package com.baidu.wear.wallet;

class IdleState extends WalletState {

    public IdleState(WalletTask task) {
        super(task);
        this.stateCode = 200;
    }

    @Override
    protected void processScanCode() {
        WalletLog.logInfo("IdleState", "not support getScanCodeProcess: " + stateCode);
    }

    @Override
    protected boolean canProcess() {
        return true;
    }
}
