/*
 * State 103, whose canProcess returns false, so the machine drops refresh requests while it is
 * current; scan-code requests are only logged.
 */
package com.baidu.wear.wallet;

class ScanCodeState extends WalletState {

    public ScanCodeState(WalletTask task) {
        super(task);
        this.stateCode = 103;
    }

    @Override
    protected void processScanCode() {
        WalletLog.logInfo("ScanCodeState", "not support getScanCodeProcess: " + stateCode);
    }

    @Override
    protected boolean canProcess() {
        return false;
    }

}
