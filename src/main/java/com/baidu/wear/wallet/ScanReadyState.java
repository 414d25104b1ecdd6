/*
 * State 101, the state RefreshPayResultState moves to; accepts refreshes and starts the scan on a
 * scan-code request.
 */
package com.baidu.wear.wallet;

class ScanReadyState extends WalletState {

    public ScanReadyState(WalletTask task) {
        super(task);
        this.stateCode = 101;
    }

    @Override
    protected void processScanCode() {
        task.startTask();
    }

    @Override
    protected boolean canProcess() {
        return true;
    }

}
